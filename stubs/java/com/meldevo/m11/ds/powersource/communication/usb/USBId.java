// Stand-in for the M11 host's data dictionary: the id powersource.communication.usb.USBId.
package com.meldevo.m11.ds.powersource.communication.usb;

import com.meldevo.m11.arch.ObjectId;

public class USBId {
	public static final ObjectId kOid = new ObjectId("powersource.communication.usb.USBId");
}
