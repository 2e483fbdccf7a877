// Stand-in for the M11 host's data dictionary: the id services.shutdownGroup.shutdownerletGroup.DelayBeforeExecuting.
package com.meldevo.m11.ds.services.shutdownGroup.shutdownerletGroup;

import com.meldevo.m11.arch.ObjectId;

public class DelayBeforeExecuting {
	public static final ObjectId kOid = new ObjectId("services.shutdownGroup.shutdownerletGroup.DelayBeforeExecuting");
}
