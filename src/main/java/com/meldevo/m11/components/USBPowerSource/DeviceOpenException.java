/*
 * Checked exception for a failure to open a device, so callers must catch or declare it.
 */
package com.meldevo.m11.components.USBPowerSource;

/**
 * Checked exception; the constructor only passes the message through to Exception.
 */
public class DeviceOpenException extends Exception {
	public DeviceOpenException( String aMessageString ) {
		super(aMessageString);
	}
}
