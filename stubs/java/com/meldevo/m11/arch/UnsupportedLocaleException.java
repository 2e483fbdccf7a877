// Stand-in for the M11 host API: the checked UnsupportedLocaleException.
package com.meldevo.m11.arch;

public class UnsupportedLocaleException extends Exception {

	public UnsupportedLocaleException() {
	}
}
