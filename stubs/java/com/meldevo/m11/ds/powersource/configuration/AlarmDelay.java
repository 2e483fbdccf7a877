// Stand-in for the M11 host's data dictionary: the id powersource.configuration.AlarmDelay.
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class AlarmDelay {
	public static final ObjectId kOid = new ObjectId("powersource.configuration.AlarmDelay");
}
