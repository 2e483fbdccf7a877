// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.diagnostics.selfTest.SelfTestFailed.
package com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest;

import com.meldevo.m11.arch.ObjectId;

public class SelfTestFailed {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.diagnostics.selfTest.SelfTestFailed");
}
