// Stand-in for the M11 host's data dictionary: the id powersource.dependentDevices.ConnectedDevice1.
package com.meldevo.m11.ds.powersource.dependentDevices;

import com.meldevo.m11.arch.ObjectId;

public class ConnectedDevice1 {
	public static final ObjectId kOid = new ObjectId("powersource.dependentDevices.ConnectedDevice1");
}
