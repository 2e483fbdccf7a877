// Stand-in for the M11 host's data dictionary: the id environment.humidity.HiHumidityThresholdProbe1.
package com.meldevo.m11.ds.environment.humidity;

import com.meldevo.m11.arch.ObjectId;

public class HiHumidityThresholdProbe1 {
	public static final ObjectId kOid = new ObjectId("environment.humidity.HiHumidityThresholdProbe1");
}
