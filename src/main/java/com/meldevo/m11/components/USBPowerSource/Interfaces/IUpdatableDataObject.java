/*
 * Lets the data object queue poll an object; updateData can throw CommunicationException or
 * InvalidValueException, so a poll may end without any changes.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidValueException;

import java.util.Vector;

/**
 * Polled by the data object queue; updateData returns a Vector of DataChange, or null when nothing
 * changed.
 */
public interface IUpdatableDataObject extends IDataObject
{
    public Vector updateData() throws InvalidValueException, CommunicationException;

    public boolean isDynamic();
}
