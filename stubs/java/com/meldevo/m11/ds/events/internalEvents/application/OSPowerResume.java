// Stand-in for the M11 host's data dictionary: the id events.internalEvents.application.OSPowerResume.
package com.meldevo.m11.ds.events.internalEvents.application;

import com.meldevo.m11.arch.ObjectId;

public class OSPowerResume {
	public static final ObjectId kOid = new ObjectId("events.internalEvents.application.OSPowerResume");
}
