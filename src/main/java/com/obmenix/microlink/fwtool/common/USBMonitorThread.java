/*
 * Runs a one-second poll loop that ends either through end() or when the UPS stops giving its
 * model; only in the second case does it log and close the device.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

/**
 * Watches a USB connection while a file is sent over it: once a second it asks the UPS for its
 * model, and when the UPS no longer answers (unplugged or gone) it closes the connection's device,
 * so that the transfer fails at its next byte instead of waiting out its timeouts.
 */
public class USBMonitorThread extends Thread {

	private final USBConnection theConnection;

	/**
	 * Volatile so that end(), called on another thread, stops the loop.
	 */
	private volatile boolean theEndFlag = false;

	public USBMonitorThread(USBConnection aConnection) {
		super("USB Monitor");
		theConnection = aConnection;
	}

	@Override
	public void run() {
		while (!theEndFlag && theConnection.getModelString() != null) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				// end() wakes it.
			}
		}
		// Checked again after the loop, so a stop requested through end() never closes the device.
		if (!theEndFlag) {
			FWToolApp.theLogger.errorMsg("The USB UPS went away during the transfer");
			theConnection.closeUSBDevice();
		}
	}

	/**
	 * Ends the watch; the device is left as it is.
	 */
	public void end() {
		theEndFlag = true;
		interrupt();
	}
}
