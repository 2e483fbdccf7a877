// Stand-in for the M11 host's data dictionary: the id events.internalEvents.powerSource.XSleepInitialized.
package com.meldevo.m11.ds.events.internalEvents.powerSource;

import com.meldevo.m11.arch.ObjectId;

public class XSleepInitialized {
	public static final ObjectId kOid = new ObjectId("events.internalEvents.powerSource.XSleepInitialized");
}
