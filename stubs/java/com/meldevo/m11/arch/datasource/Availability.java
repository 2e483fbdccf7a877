// Stand-in for the M11 host API: Availability.
package com.meldevo.m11.arch.datasource;

public class Availability {

	private final boolean theAvailableFlag;

	public Availability(boolean isAvailable) {
		theAvailableFlag = isAvailable;
	}

	public boolean isAvailable() {
		return theAvailableFlag;
	}

	@Override
	public String toString() {
		return "Availability(" + theAvailableFlag + ")";
	}
}
