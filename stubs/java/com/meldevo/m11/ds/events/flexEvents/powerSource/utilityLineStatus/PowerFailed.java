// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.utilityLineStatus.PowerFailed.
package com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus;

import com.meldevo.m11.arch.ObjectId;

public class PowerFailed {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.utilityLineStatus.PowerFailed");
}
