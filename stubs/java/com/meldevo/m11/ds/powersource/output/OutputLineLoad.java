// Stand-in for the M11 host's data dictionary: the id powersource.output.OutputLineLoad.
package com.meldevo.m11.ds.powersource.output;

import com.meldevo.m11.arch.ObjectId;

public class OutputLineLoad {
	public static final ObjectId kOid = new ObjectId("powersource.output.OutputLineLoad");
}
