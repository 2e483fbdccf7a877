// Stand-in for the M11 host API: ComponentID.
package com.meldevo.m11.arch.component;

public class ComponentID {

	private final String theName;

	public ComponentID(String aComponentName) {
		theName = aComponentName;
	}

	public String getID() {
		return theName;
	}

	@Override
	public boolean equals(Object anOther) {
		return anOther instanceof ComponentID && theName.equals(((ComponentID) anOther).theName);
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
