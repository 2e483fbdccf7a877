// Stand-in for the M11 host API: the checked InvalidObjectIdException.
package com.meldevo.m11.arch;

public class InvalidObjectIdException extends Exception {

	public InvalidObjectIdException() {
	}

	public InvalidObjectIdException(String aMessage) {
		super(aMessage);
	}

	public InvalidObjectIdException(Throwable aCause) {
		super(aCause);
	}

	public InvalidObjectIdException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
