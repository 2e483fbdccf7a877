// Stand-in for the M11 host's data dictionary: the id environment.temperature.TempViolationProbe1.
package com.meldevo.m11.ds.environment.temperature;

import com.meldevo.m11.arch.ObjectId;

public class TempViolationProbe1 {
	public static final ObjectId kOid = new ObjectId("environment.temperature.TempViolationProbe1");
}
