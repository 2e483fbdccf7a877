// Stand-in for the M11 host's data dictionary: the id powersource.bypass.PutInBypass.
package com.meldevo.m11.ds.powersource.bypass;

import com.meldevo.m11.arch.ObjectId;

public class PutInBypass {
	public static final ObjectId kOid = new ObjectId("powersource.bypass.PutInBypass");
}
