// Stand-in for the M11 host's data dictionary: the id arch.interfaces.M11Component.
package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

public class M11Component {
	public static final ObjectId kOid = new ObjectId("arch.interfaces.M11Component");
}
