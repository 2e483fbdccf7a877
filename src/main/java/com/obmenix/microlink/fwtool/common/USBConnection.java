package com.obmenix.microlink.fwtool.common;

/**
 * The UPS connection over USB. Firmware upgrade over USB is not written in this project: no USB
 * device is reachable here and AdapterFactory makes only the serial connection, so the wizard
 * never holds one of these. The members are those that the wizard's USB branches call.
 */
public class USBConnection extends UPSConnection {

	protected USBConnection() {
	}

	private static UnsupportedOperationException notWritten() {
		return new UnsupportedOperationException("USB firmware upgrade is not written");
	}

	public void closeUSBDevice() {
		throw notWritten();
	}

	public boolean doesUsbSupportFileTranfer() {
		throw notWritten();
	}

	public void resetUSBDevice() {
		throw notWritten();
	}

	public Object getUSBUsage(String usage, int index) {
		throw notWritten();
	}

	public String getModelString() {
		throw notWritten();
	}

	public void reInitUSBDeviceafterclosing() {
		throw notWritten();
	}

	public void reInitUSBDevice() {
		throw notWritten();
	}
}
