package com.obmenix.microlink.fwtool.common;

/**
 * Hands out the one connection to the UPS that the whole wizard shares.
 */
public class AdapterFactory {

	private static UPSConnection theSerialAdapter;

	private AdapterFactory() {
	}

	/**
	 * @return the shared UPS connection over a serial port, made on the first call.
	 */
	public static synchronized UPSConnection getSerialAdapter() {
		if (theSerialAdapter == null) {
			theSerialAdapter = new UPSConnection();
		}
		return theSerialAdapter;
	}
}
