// Stand-in for the M11 host's data dictionary: the id powersource.identification.SerialNumber.
package com.meldevo.m11.ds.powersource.identification;

import com.meldevo.m11.arch.ObjectId;

public class SerialNumber {
	public static final ObjectId kOid = new ObjectId("powersource.identification.SerialNumber");
}
