// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.config.InvalidShutdownDelay.
package com.meldevo.m11.ds.events.flexEvents.powerSource.config;

import com.meldevo.m11.arch.ObjectId;

public class InvalidShutdownDelay {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.config.InvalidShutdownDelay");
}
