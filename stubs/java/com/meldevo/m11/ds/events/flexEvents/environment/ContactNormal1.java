// Stand-in for the M11 host's data dictionary: the id events.flexEvents.environment.ContactNormal1.
package com.meldevo.m11.ds.events.flexEvents.environment;

import com.meldevo.m11.arch.ObjectId;

public class ContactNormal1 {
	public static final ObjectId kOid = new ObjectId("events.flexEvents.environment.ContactNormal1");
}
