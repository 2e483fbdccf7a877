/*
 * Keeps the wizard's one UPSConnection. chooseUSB may make it a USBConnection; otherwise
 * getSerialAdapter makes a serial one on first use. Both methods are synchronized and set the
 * field only while it is null, so only one connection is ever made.
 */
package com.obmenix.microlink.fwtool.common;

import com.meldevo.m11.components.USBPowerSource.ApcUsb;

/**
 * Hands out the one connection to the UPS that the whole wizard shares.
 */
public class AdapterFactory {

	private static UPSConnection theSerialAdapter;

	private AdapterFactory() {
	}

	/**
	 * Makes the shared connection one over USB when the ApcUsb library finds a USB UPS; with none
	 * found, or no library, it is made over a serial port on the first getSerialAdapter call.
	 * 
	 * @return true when the shared connection is over USB.
	 */
	public static synchronized boolean chooseUSB() {
		// Call this before getSerialAdapter: once a connection exists, no USB search runs.
		if (theSerialAdapter == null && new ApcUsb().enumPowerDevices() > 0) {
			theSerialAdapter = new USBConnection();
		}
		return theSerialAdapter instanceof USBConnection;
	}

	/**
	 * @return the shared UPS connection, over a serial port unless chooseUSB made it over USB; made
	 *         on the first call.
	 */
	public static synchronized UPSConnection getSerialAdapter() {
		if (theSerialAdapter == null) {
			theSerialAdapter = new UPSConnection();
		}
		return theSerialAdapter;
	}
}
