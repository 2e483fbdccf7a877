// Stand-in for the M11 host API: the checked CommunicationException.
package com.meldevo.m11.arch;

public class CommunicationException extends Exception {

	public CommunicationException() {
	}

	public CommunicationException(String aMessage) {
		super(aMessage);
	}

	public CommunicationException(Throwable aCause) {
		super(aCause);
	}

	public CommunicationException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}

	private int theErrorCode;

	public CommunicationException(int anErrorCode, Throwable aCause) {
		super("error " + anErrorCode, aCause);
		theErrorCode = anErrorCode;
	}

	public int getErrorCode() {
		return theErrorCode;
	}
}
