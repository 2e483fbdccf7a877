/*
 * Declares reads of a data object: getData answers by get type, and getNonCachedData asks the
 * device and can fail on communication or on an invalid value.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;

public interface IReadableDataObject extends IDataObject
{
	/** Get types: the cached value, its availability, the allowed values, its formatter. */
	int kCachedValue = 0;
	int kAvailability = 1;
	int kFormattedValue = 3;
	/**
	 * Through getData this type asks for a device read, as PollDataObject does.
	 */
	int kNonCachedValue = 4;

	GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException;
	GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException;
}
