// Stand-in for the M11 host's data dictionary: the id powersource.microlink.ShutdownOutlets.
package com.meldevo.m11.ds.powersource.microlink;

import com.meldevo.m11.arch.ObjectId;

public class ShutdownOutlets {
	public static final ObjectId kOid = new ObjectId("powersource.microlink.ShutdownOutlets");
}
