// Stand-in for the M11 host's data dictionary: the id powersource.configuration.DelayBeforeReboot.
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class DelayBeforeReboot {
	public static final ObjectId kOid = new ObjectId("powersource.configuration.DelayBeforeReboot");
}
