// Stand-in for the M11 host's data dictionary: the id powersource.battery.LoadPower.
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

public class LoadPower {
	public static final ObjectId kOid = new ObjectId("powersource.battery.LoadPower");
}
