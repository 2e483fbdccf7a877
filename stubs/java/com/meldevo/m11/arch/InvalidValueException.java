// Stand-in for the M11 host API: the checked InvalidValueException.
package com.meldevo.m11.arch;

public class InvalidValueException extends Exception {

	public InvalidValueException() {
	}

	public InvalidValueException(String aMessage) {
		super(aMessage);
	}

	public InvalidValueException(Throwable aCause) {
		super(aCause);
	}

	public InvalidValueException(String aMessage, Throwable aCause) {
		super(aMessage, aCause);
	}
}
