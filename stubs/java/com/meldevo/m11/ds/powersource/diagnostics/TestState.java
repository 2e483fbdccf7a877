// Stand-in for the M11 host's data dictionary: the id powersource.diagnostics.TestState.
package com.meldevo.m11.ds.powersource.diagnostics;

import com.meldevo.m11.arch.ObjectId;

public class TestState {
	public static final ObjectId kOid = new ObjectId("powersource.diagnostics.TestState");
}
