// Stand-in for the M11 host's data dictionary: the id powersource.diagnostics.runtimeCalibration.CancelCalibration.
package com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration;

import com.meldevo.m11.arch.ObjectId;

public class CancelCalibration {
	public static final ObjectId kOid = new ObjectId("powersource.diagnostics.runtimeCalibration.CancelCalibration");
}
