/*
 * Writes one data object value. The outcome goes into the caller's SetResult, the returned
 * DataChange is a single change rather than updateData's Vector, and setData can also throw for a
 * bad id, a bad value or a failed link.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.DataChange;

/**
 * setData marks aResult and returns the change to broadcast, or null.
 */
public interface IWritableDataObject extends IDataObject
{
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException;
}
