// Stand-in for the M11 host's data dictionary: the id powersource.identification.FirmwareRevision.
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

public class FirmwareRevision {
	public static final ObjectId kOid = new ObjectId("powersource.identification.FirmwareRevision");
}
