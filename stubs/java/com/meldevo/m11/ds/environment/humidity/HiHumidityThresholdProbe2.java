// Stand-in for the M11 host's data dictionary: the id environment.humidity.HiHumidityThresholdProbe2.
package com.meldevo.m11.ds.environment.humidity;

import com.meldevo.m11.arch.ObjectId;

public class HiHumidityThresholdProbe2 {
	public static final ObjectId kOid = new ObjectId("environment.humidity.HiHumidityThresholdProbe2");
}
