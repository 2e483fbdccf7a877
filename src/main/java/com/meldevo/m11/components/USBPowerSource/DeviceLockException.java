/*
 * Reports a device lock failure as a checked exception; PollDataObject turns it into a
 * CommunicationException.
 */
package com.meldevo.m11.components.USBPowerSource;

/**
 * Checked exception; the constructor only passes the message through to Exception.
 */
public class DeviceLockException extends Exception {
	public DeviceLockException( String aMessageString ) {
		super(aMessageString);
	}
}
