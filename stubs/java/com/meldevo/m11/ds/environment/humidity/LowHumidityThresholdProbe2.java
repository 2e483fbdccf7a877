// Stand-in for the M11 host's data dictionary: the id environment.humidity.LowHumidityThresholdProbe2.
package com.meldevo.m11.ds.environment.humidity;

import com.meldevo.m11.arch.ObjectId;

public class LowHumidityThresholdProbe2 {
	public static final ObjectId kOid = new ObjectId("environment.humidity.LowHumidityThresholdProbe2");
}
