// Stand-in for the M11 host API: the checked RegistrationException.
package com.meldevo.m11.arch;

public class RegistrationException extends Exception {

	public RegistrationException(String aMessage) {
		super(aMessage);
	}
}
