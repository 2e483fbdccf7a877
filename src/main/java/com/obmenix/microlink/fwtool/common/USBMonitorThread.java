package com.obmenix.microlink.fwtool.common;

/**
 * Watches a USB connection while a file is sent over it. USB firmware upgrade is not written (see
 * USBConnection), so there is nothing to watch and the thread ends at once.
 */
public class USBMonitorThread extends Thread {

	public USBMonitorThread(USBConnection connection) {
		super("USB Monitor " + connection);
	}

	public void end() {
		interrupt();
	}
}
