// Stand-in for the M11 host's data dictionary: the id services.shutdownGroup.MaximumApplicationShutdownTime.
package com.meldevo.m11.ds.services.shutdownGroup;

import com.meldevo.m11.arch.ObjectId;

public class MaximumApplicationShutdownTime {
	public static final ObjectId kOid = new ObjectId("services.shutdownGroup.MaximumApplicationShutdownTime");
}
