/*
 * Adds a getData that takes an arbitrary object argument instead of an int get type, with the same
 * id and initialization failures.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;

public interface IReadableDataObjectParam extends IReadableDataObject
{
	GetResult getData(ObjectId anObjectId, Object anObject) throws InvalidObjectIdException, NotInitializedException;
}
