/*
 * Lets a data object react to any data change with Events, returned in a Vector of the type that
 * IIndependentPowerSource.addEvent takes.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

import java.util.Vector;

/**
 * Told of every data change; returns the Events the change raises, or null.
 */
public interface IStateDataObject extends IDataObject
{
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue);
}
