// Stand-in for the M11 host's data dictionary: the id powersource.state.usb.Overload.
package com.meldevo.m11.ds.powersource.state.usb;

import com.meldevo.m11.arch.ObjectId;

public class Overload {
	public static final ObjectId kOid = new ObjectId("powersource.state.usb.Overload");
}
