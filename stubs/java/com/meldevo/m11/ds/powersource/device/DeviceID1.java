// Stand-in for the M11 host's data dictionary: the id powersource.device.DeviceID1.
package com.meldevo.m11.ds.powersource.device;

import com.meldevo.m11.arch.ObjectId;

public class DeviceID1 {
	public static final ObjectId kOid = new ObjectId("powersource.device.DeviceID1");
}
