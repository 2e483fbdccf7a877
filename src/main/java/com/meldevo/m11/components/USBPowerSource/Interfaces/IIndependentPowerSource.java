/*
 * Collects the callbacks that other parts of the component make: commands to run, data changes, a
 * device found or no longer answering, and new data objects and events, which are handed over as
 * Vectors.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;

import java.util.Vector;

/**
 * What the queues, the detector and the data objects call back on the power source.
 */
public interface IIndependentPowerSource
{
    public void executeCommand(ICommand aCommand);

    public void dataChangeNotify(ObjectId anObjectId, Object aValue);

    public void deviceNotResponding();

    public void deviceDetected();

    public void addDataObjects(Vector aDataObjectVector);

    public void addEvent(Vector anEventVector);

    public void sendEvent(Event anEvent);
}
