// Stand-in for the M11 host API: the checked FormatterException.
package com.meldevo.m11.arch;

public class FormatterException extends Exception {

	public FormatterException() {
	}

	public FormatterException(int anErrorCode) {
		super("error " + anErrorCode);
	}
}
