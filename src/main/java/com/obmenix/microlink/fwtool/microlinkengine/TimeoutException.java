/*
 * Checked exception thrown when a character read polls past its time limit, with an optional
 * message.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

public class TimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public TimeoutException() {

	}

	public TimeoutException(String aMessageString) {
		super(aMessageString);
	}

}
