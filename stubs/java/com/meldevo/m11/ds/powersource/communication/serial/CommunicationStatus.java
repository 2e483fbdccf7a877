// Stand-in for the M11 host's data dictionary: the id powersource.communication.serial.CommunicationStatus.
package com.meldevo.m11.ds.powersource.communication.serial;

import com.meldevo.m11.arch.ObjectId;

public class CommunicationStatus {
	public static final ObjectId kOid = new ObjectId("powersource.communication.serial.CommunicationStatus");
}
