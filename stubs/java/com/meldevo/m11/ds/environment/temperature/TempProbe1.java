// Stand-in for the M11 host's data dictionary: the id environment.temperature.TempProbe1.
package com.meldevo.m11.ds.environment.temperature;

import com.meldevo.m11.arch.ObjectId;

public class TempProbe1 {
	public static final ObjectId kOid = new ObjectId("environment.temperature.TempProbe1");
}
