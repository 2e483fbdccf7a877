// Stand-in for the M11 host's data dictionary: the id powersource.output.OutputLoadThreshold.
package com.meldevo.m11.ds.powersource.output;

import com.meldevo.m11.arch.ObjectId;

public class OutputLoadThreshold {
	public static final ObjectId kOid = new ObjectId("powersource.output.OutputLoadThreshold");
}
