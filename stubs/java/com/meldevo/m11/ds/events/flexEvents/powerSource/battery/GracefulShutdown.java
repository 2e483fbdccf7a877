// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.battery.GracefulShutdown.
package com.meldevo.m11.ds.events.flexEvents.powerSource.battery;

import com.meldevo.m11.arch.ObjectId;

public class GracefulShutdown {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.battery.GracefulShutdown");
}
