// Stand-in for the M11 host's data dictionary: the id powersource.battery.EnergyUsage.
package com.meldevo.m11.ds.powersource.battery;

import com.meldevo.m11.arch.ObjectId;

public class EnergyUsage {
	public static final ObjectId kOid = new ObjectId("powersource.battery.EnergyUsage");
}
