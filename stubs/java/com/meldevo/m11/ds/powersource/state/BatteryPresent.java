// Stand-in for the M11 host's data dictionary: the id powersource.state.BatteryPresent.
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class BatteryPresent {
	public static final ObjectId kOid = new ObjectId("powersource.state.BatteryPresent");
}
