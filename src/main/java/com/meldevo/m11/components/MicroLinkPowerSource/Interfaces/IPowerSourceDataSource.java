/*
 * Extends IDataSource with one extra read, getNonCached, returning a GetResult for an ObjectId and
 * declaring exceptions for invalid ids, invalid values and communication failure.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;

public interface IPowerSourceDataSource extends IDataSource
{
	public GetResult getNonCached(ObjectId oid) throws InvalidObjectIdException, CommunicationException, InvalidValueException;
}
