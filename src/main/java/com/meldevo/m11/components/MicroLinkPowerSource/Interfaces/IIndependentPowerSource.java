/*
 * Declares the power source that data objects report to: device detection and loss, data changes,
 * commands and events, plus registration of data objects and events.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;

import java.util.Vector;

public interface IIndependentPowerSource
{
	void addDataObjects(Vector aDataObjectVector);
	void deviceDetected();
	void deviceNotResponding();
	void dataChangeNotify(ObjectId anObjectId, Object aValue);
	void executeCommand(ICommand aCommand);
	void sendEvent(Event anEvent);
	void addEvent(Vector anEventVector);
}
