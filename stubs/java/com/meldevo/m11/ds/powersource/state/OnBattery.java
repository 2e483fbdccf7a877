// Stand-in for the M11 host's data dictionary: the id powersource.state.OnBattery.
package com.meldevo.m11.ds.powersource.state;

import com.meldevo.m11.arch.ObjectId;

public class OnBattery {
	public static final ObjectId kOid = new ObjectId("powersource.state.OnBattery");
}
