// Stand-in for the M11 host's data dictionary: the id powersource.diagnostics.selfTest.PerformSelfTest.
package com.meldevo.m11.ds.powersource.diagnostics.selfTest;

import com.meldevo.m11.arch.ObjectId;

public class PerformSelfTest {
	public static final ObjectId kOid = new ObjectId("powersource.diagnostics.selfTest.PerformSelfTest");
}
