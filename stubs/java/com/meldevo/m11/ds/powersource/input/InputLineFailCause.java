// Stand-in for the M11 host's data dictionary: the id powersource.input.InputLineFailCause.
package com.meldevo.m11.ds.powersource.input;

import com.meldevo.m11.arch.ObjectId;

public class InputLineFailCause {
	public static final ObjectId kOid = new ObjectId("powersource.input.InputLineFailCause");
}
