/*
 * Declares a data object that is told of value changes and may answer with events.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

import java.util.Vector;

public interface IStateDataObject extends IDataObject
{
	/** The Events that the change raises, or null. */
	Vector dataChangeNotify(ObjectId anObjectId, Object aValue);
}
