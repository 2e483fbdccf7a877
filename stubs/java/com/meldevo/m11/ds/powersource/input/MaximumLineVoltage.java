// Stand-in for the M11 host's data dictionary: the id powersource.input.MaximumLineVoltage.
package com.meldevo.m11.ds.powersource.input;

import com.meldevo.m11.arch.ObjectId;

public class MaximumLineVoltage {
	public static final ObjectId kOid = new ObjectId("powersource.input.MaximumLineVoltage");
}
