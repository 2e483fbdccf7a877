// Stand-in for the M11 host API: GetResult.
package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.CommunicationException;

/** The value of a get (or, by get type, its Availability, allowed values or IFormatter), or an error. */
public class GetResult {

	private Object theValue;
	private boolean theErrorFlag;

	public void setValue(Object aValue) {
		theValue = aValue;
	}

	public Object getValue() throws CommunicationException {
		return theValue;
	}

	public void setError() {
		theErrorFlag = true;
	}

	public boolean hasError() {
		return theErrorFlag;
	}

	@Override
	public String toString() {
		return theErrorFlag ? "error" : String.valueOf(theValue);
	}
}
