// Stand-in for the M11 host's data dictionary: the id powersource.identification.USBFirmwareRevision.
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

public class USBFirmwareRevision {
	public static final ObjectId kOid = new ObjectId("powersource.identification.USBFirmwareRevision");
}
