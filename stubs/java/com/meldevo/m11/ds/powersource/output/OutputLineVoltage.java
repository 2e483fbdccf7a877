// Stand-in for the M11 host's data dictionary: the id powersource.output.OutputLineVoltage.
package com.meldevo.m11.ds.powersource.output;

import com.meldevo.m11.arch.ObjectId;

public class OutputLineVoltage {
	public static final ObjectId kOid = new ObjectId("powersource.output.OutputLineVoltage");
}
