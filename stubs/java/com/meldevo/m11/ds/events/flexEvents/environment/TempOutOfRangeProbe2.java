// Stand-in for the M11 host's data dictionary: the id events.flexEvents.environment.TempOutOfRangeProbe2.
package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class TempOutOfRangeProbe2 {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.environment.TempOutOfRangeProbe2");
}
