// Stand-in for the M11 host's data dictionary: the id environment.humidity.EnvironmentHumidity.
package com.meldevo.m11.ds.environment.humidity;

import com.meldevo.m11.arch.ObjectId;

public class EnvironmentHumidity {
	public static final ObjectId kOid = new ObjectId("environment.humidity.EnvironmentHumidity");
}
