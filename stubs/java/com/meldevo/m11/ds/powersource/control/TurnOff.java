// Stand-in for the M11 host's data dictionary: the id powersource.control.TurnOff.
package com.meldevo.m11.ds.powersource.control;

import com.meldevo.m11.arch.ObjectId;

public class TurnOff {
	public static final ObjectId kOid = new ObjectId("powersource.control.TurnOff");
}
