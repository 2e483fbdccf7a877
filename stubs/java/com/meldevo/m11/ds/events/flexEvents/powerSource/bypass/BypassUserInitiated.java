// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.bypass.BypassUserInitiated.
package com.meldevo.m11.ds.events.flexEvents.powerSource.bypass;

import com.meldevo.m11.arch.ObjectId;

public class BypassUserInitiated {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.bypass.BypassUserInitiated");
}
