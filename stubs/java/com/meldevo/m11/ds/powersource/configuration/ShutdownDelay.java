// Stand-in for the M11 host's data dictionary: the id powersource.configuration.ShutdownDelay.
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class ShutdownDelay {
	public static final ObjectId kOid = new ObjectId("powersource.configuration.ShutdownDelay");
}
