// Stand-in for the M11 host's data dictionary: the id powersource.diagnostics.runtimeCalibration.LastCalibrationDate.
package com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration;

import com.meldevo.m11.arch.ObjectId;

public class LastCalibrationDate {
	public static final ObjectId kOid = new ObjectId("powersource.diagnostics.runtimeCalibration.LastCalibrationDate");
}
