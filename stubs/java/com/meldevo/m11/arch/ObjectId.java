// Stand-in for the M11 host API: ObjectId.
package com.meldevo.m11.arch;

/** Names a data point, event type or interface; equal by name. */
public class ObjectId {

	private final String theName;

	public ObjectId(String aName) {
		theName = aName;
	}

	public boolean isLessThan(ObjectId anOther) {
		return theName.compareTo(anOther.theName) < 0;
	}

	@Override
	public boolean equals(Object anOther) {
		return anOther instanceof ObjectId && theName.equals(((ObjectId) anOther).theName);
	}

	@Override
	public int hashCode() {
		return theName.hashCode();
	}

	@Override
	public String toString() {
		return theName;
	}
}
