// Stand-in for the M11 host's data dictionary: the id services.commandExecution.ListOfCommandObjects.
package com.meldevo.m11.ds.services.commandExecution;

import com.meldevo.m11.arch.ObjectId;

public class ListOfCommandObjects {
	public static final ObjectId kOid = new ObjectId("services.commandExecution.ListOfCommandObjects");
}
