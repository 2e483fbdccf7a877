// Stand-in for the M11 host's data dictionary: the id powersource.configuration.LowTransferVoltage.
package com.meldevo.m11.ds.powersource.configuration;

import com.meldevo.m11.arch.ObjectId;

public class LowTransferVoltage {
	public static final ObjectId kOid = new ObjectId("powersource.configuration.LowTransferVoltage");
}
