// Stand-in for the M11 host API: the checked ComponentFailureException.
package com.meldevo.m11.arch.component;

public class ComponentFailureException extends Exception {

	public ComponentFailureException(String aMessage) {
		super(aMessage);
	}
}
