/*
 * Carries a numeric reason beside the message; it is unchecked, so callers are not forced to catch
 * it.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * Thrown when the connected UPS cannot be upgraded by this tool. The reason is 1 for firmware
 * that needs a special update, 2 for a UPS id that is not supported, 3 for missing usages, 0 when
 * not given.
 */
public class DeviceNotSupportedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixed at construction; getReasonforexception returns it unchanged.
	 */
	private final int reason;

	public DeviceNotSupportedException(String message) {
		this(message, 0);
	}

	public DeviceNotSupportedException(String message, int reason) {
		super(message);
		this.reason = reason;
	}

	public int getReasonforexception() {
		return reason;
	}
}
