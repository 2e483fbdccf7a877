/*
 * Carries a numeric reason beside the message. Unlike DeviceNotSupportedException it is checked,
 * so callers must catch or declare it.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * Thrown when a file is not a firmware image that this tool can send. The reason (1 to 6) says
 * why; 0 when not given.
 */
public class InvalidImageFileException extends Exception {

	private static final long serialVersionUID = 1L;

	private final int reason;

	public InvalidImageFileException(String message) {
		this(message, 0);
	}

	public InvalidImageFileException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	public int getReasonforexception() {
		return reason;
	}
}
