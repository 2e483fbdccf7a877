// Stand-in for the M11 host's data dictionary: the id environment.EnvironmentFirmwareRevision.
package com.meldevo.m11.ds.environment;

import com.meldevo.m11.arch.ObjectId;

public class EnvironmentFirmwareRevision {
	public static final ObjectId kOid = new ObjectId("environment.EnvironmentFirmwareRevision");
}
