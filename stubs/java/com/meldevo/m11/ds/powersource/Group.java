// Stand-in for the M11 host's data dictionary: the id powersource.Group.
package com.meldevo.m11.ds.powersource;

import com.meldevo.m11.arch.ObjectId;

public class Group {
	public static final ObjectId kOid = new ObjectId("powersource.Group");
}
