// Stand-in for the M11 host's data dictionary: the id arch.interfaces.EventProducer.
package com.meldevo.m11.ds.arch.interfaces;

import com.meldevo.m11.arch.ObjectId;

public class EventProducer {
	public static final ObjectId kOid = new ObjectId("arch.interfaces.EventProducer");
}
