// Stand-in for the M11 host's data dictionary: the id environment.contacts.ContactViolationEnable1.
package com.meldevo.m11.ds.environment.contacts;

import com.meldevo.m11.arch.ObjectId;

public class ContactViolationEnable1 {
	public static final ObjectId kOid = new ObjectId("environment.contacts.ContactViolationEnable1");
}
