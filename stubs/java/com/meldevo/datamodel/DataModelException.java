// Stand-in for the M11 host API: the checked DataModelException.
package com.meldevo.datamodel;

public class DataModelException extends Exception {

	public DataModelException(String aMessage) {
		super(aMessage);
	}

	private String theValidationMessage;

	public void setValidationMessage(String aMessage) {
		theValidationMessage = aMessage;
	}

	public String getValidationMessage() {
		return theValidationMessage;
	}
}
