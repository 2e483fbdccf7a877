// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.device.UPSOnlineHighEfficiency.
package com.meldevo.m11.ds.events.flexEvents.powerSource.device;

import com.meldevo.m11.arch.ObjectId;

public class UPSOnlineHighEfficiency {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.device.UPSOnlineHighEfficiency");
}
