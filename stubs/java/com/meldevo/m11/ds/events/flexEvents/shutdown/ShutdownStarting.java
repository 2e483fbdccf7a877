// Stand-in for the M11 host's data dictionary: the id events.flexEvents.shutdown.ShutdownStarting.
package com.meldevo.m11.ds.events.flexEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

public class ShutdownStarting {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.shutdown.ShutdownStarting");
}
