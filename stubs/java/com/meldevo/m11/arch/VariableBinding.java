// Stand-in for the M11 host API: VariableBinding.
package com.meldevo.m11.arch;

public class VariableBinding {

	private final ObjectId theObjectId;
	private final Object theValue;

	public VariableBinding(ObjectId anObjectId, Object aValue) {
		theObjectId = anObjectId;
		theValue = aValue;
	}

	public ObjectId getObjectId() {
		return theObjectId;
	}

	public Object getValue() {
		return theValue;
	}

	@Override
	public String toString() {
		return theObjectId + "=" + theValue;
	}
}
