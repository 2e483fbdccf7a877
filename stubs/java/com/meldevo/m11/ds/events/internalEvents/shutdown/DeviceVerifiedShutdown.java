// Stand-in for the M11 host's data dictionary: the id events.internalEvents.shutdown.DeviceVerifiedShutdown.
package com.meldevo.m11.ds.events.internalEvents.shutdown;

import com.meldevo.m11.arch.ObjectId;

public class DeviceVerifiedShutdown {
	public static final ObjectId kOid = new ObjectId("events.internalEvents.shutdown.DeviceVerifiedShutdown");
}
