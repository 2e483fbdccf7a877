// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.comm.MonitoringStarted.
package com.meldevo.m11.ds.events.flexEvents.powerSource.comm;

import com.meldevo.m11.arch.ObjectId;

public class MonitoringStarted {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.comm.MonitoringStarted");
}
