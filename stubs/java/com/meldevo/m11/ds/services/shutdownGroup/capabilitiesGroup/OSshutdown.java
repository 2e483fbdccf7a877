// Stand-in for the M11 host's data dictionary: the id services.shutdownGroup.capabilitiesGroup.OSshutdown.
package com.meldevo.m11.ds.services.shutdownGroup.capabilitiesGroup;

import com.meldevo.m11.arch.ObjectId;

public class OSshutdown {
	public static final ObjectId kOid = new ObjectId("services.shutdownGroup.capabilitiesGroup.OSshutdown");
}
