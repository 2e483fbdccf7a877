/*
 * Checked exception for a closed device, with or without a message.
 */
package com.meldevo.m11.components.USBPowerSource;

public class DeviceClosedException extends Exception {
	public DeviceClosedException() {
		super();
	}
	public DeviceClosedException( String aMessageString ) {
		super(aMessageString);
	}
}
