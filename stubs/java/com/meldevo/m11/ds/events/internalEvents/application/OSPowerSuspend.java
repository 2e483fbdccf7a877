// Stand-in for the M11 host's data dictionary: the id events.internalEvents.application.OSPowerSuspend.
package com.meldevo.m11.ds.events.internalEvents.application;

import com.meldevo.m11.arch.ObjectId;

public class OSPowerSuspend {
	public static final ObjectId kOid = new ObjectId("events.internalEvents.application.OSPowerSuspend");
}
