// Stand-in for the M11 host's data dictionary: the id powersource.device.InternalBatteryTempWarning.
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class InternalBatteryTempWarning {
	public static final ObjectId kOid = new ObjectId("powersource.device.InternalBatteryTempWarning");
}
