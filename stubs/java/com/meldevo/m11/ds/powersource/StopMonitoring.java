// Stand-in for the M11 host's data dictionary: the id powersource.StopMonitoring.
package com.meldevo.m11.ds.powersource;

import com.meldevo.m11.arch.ObjectId;

public class StopMonitoring {
	public static final ObjectId kOid = new ObjectId("powersource.StopMonitoring");
}
