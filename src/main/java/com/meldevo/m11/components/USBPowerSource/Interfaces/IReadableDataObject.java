/*
 * Reads a data object's values in two ways. getData answers from what the object holds and can
 * throw NotInitializedException, while getNonCachedData declares CommunicationException and
 * InvalidValueException instead; both return a GetResult.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;

/**
 * getData answers get types 0 cached value, 1 availability, 2 allowed values, 3 formatter;
 * getNonCachedData reads the device.
 */
public interface IReadableDataObject extends IDataObject
{
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException;

    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException;
}
