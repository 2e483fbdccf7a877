// Stand-in for the M11 host's data dictionary: the id events.flexEvents.powerSource.diagnostics.calibration.CalibrationStarted.
package com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration;

import com.meldevo.m11.arch.ObjectId;

public class CalibrationStarted {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.powerSource.diagnostics.calibration.CalibrationStarted");
}
