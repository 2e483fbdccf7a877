// Stand-in for the M11 host's data dictionary: the id powersource.communication.CommunicationState.
package com.meldevo.m11.ds.powersource.communication;

import com.meldevo.m11.arch.ObjectId;

public class CommunicationState {
	public static final ObjectId kOid = new ObjectId("powersource.communication.CommunicationState");
}
