/*
 * Carries rows and commands between the engine and a USB UPS through a USB device translator. The
 * constructor builds that translator from the stored configuration and hands the same object to
 * the detector, so openDevice first detects a UPS and then opens that translator. Reads turn the
 * received bytes into unsigned chars and wrap them as Row or Row0. Writes narrow chars back to
 * bytes, and they do nothing and return false unless the device is open.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.DeviceURL;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Configuration;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceDetector;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.USBDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.USBDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.DeviceOpenException;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * USB translator: the MicroLink rows of a USB UPS, carried by the component's USB device
 * translator (protocols/usb). Opening detects the UPS, the one whose serial number the stored
 * "DeviceURL" names first, else the first one found, and opens it.
 */
public final class USBTranslator implements IDeviceTranslator {

	private static final Logger logger = Logger.getLogger(USBTranslator.class);

	private final ICommParameters theCommParameters;
	private final IPermanentStorage thePermanentStorage;
	private final ComponentID theComponentId;
	private final USBDeviceTranslator theDevice;
	private final DeviceDetector theDetector;

	public USBTranslator(ICommParameters aCommParameters, IPermanentStorage aPS, ComponentID aCID,
			IProtocolResourceLoader aResourceLoader) {
		theCommParameters = aCommParameters;
		thePermanentStorage = aPS;
		theComponentId = aCID;
		theDevice = new USBDeviceTranslator(new Configuration(aPS, aCID), aResourceLoader);
		theDetector = new DeviceDetector(theDevice);
	}

	public boolean isMicrolinkSupported() {
		return true;
	}

	public void openDevice() {
		// getStoredSerialNumber gives null when nothing usable is stored; a null result from
		// detect skips the open altogether.
		USBDeviceIdentity ups = theDetector.detect(theCommParameters, getStoredSerialNumber());
		if (ups != null) {
			try {
				theDevice.openDevice();
			} catch (DeviceOpenException e) {
				// An open failure is only logged; callers learn the outcome from isDeviceOpen,
				// which the next log line also reads.
				logger.debug("USB UPS " + ups + ": " + e.getMessage());
			}
		}
		logger.debug("Opening USB UPS " + ups + (isDeviceOpen() ? " Succeeded" : " Failed"));
	}

	public void closeDevice() {
		theDevice.closeDevice();
	}

	public boolean isDeviceOpen() {
		return theDevice.isDeviceOpen();
	}

	/**
	 * A row that starts with its number 0 is row 0.
	 */
	public Row readRow() throws IOException, TimeoutException {
		char[] row = toChars(theDevice.readMicrolinkRow());
		// An empty read has no row number, so the length test sends it to a plain Row instead of
		// indexing element 0.
		return row.length > 0 && row[0] == 0 ? new Row0(row) : new Row(row);
	}

	public boolean writeSingleByteCommand(char aCommand) {
		try {
			// A closed device skips the write and falls through to return false; a
			// CommunicationException is logged and also ends in false.
			if (isDeviceOpen()) {
				// The cast keeps only the low 8 bits, so char 0x141 goes out as 0x41.
				theDevice.writeSingleByteCommand((byte) aCommand);
				return true;
			}
		} catch (CommunicationException e) {
			logger.debug("writeSingleByteCommand(" + MicroLinkTranslator.getPrintableChar(aCommand) + ") failed");
		}
		return false;
	}

	public boolean writeMultiByteMessage(char[] aMessage) {
		// Narrowed before the open check, each char losing all but its low 8 bits.
		byte[] message = new byte[aMessage.length];
		for (int i = 0; i < message.length; i++) {
			message[i] = (byte) aMessage[i];
		}
		try {
			if (isDeviceOpen()) {
				theDevice.writeMultiByteMessage(message);
				return true;
			}
		} catch (CommunicationException e) {
			logger.debug("writeMultiByteMessage(\"" + MicroLinkTranslator.getPrintableRow(aMessage) + "\") failed");
		}
		return false;
	}

	private static char[] toChars(byte[] aBytes) {
		char[] chars = new char[aBytes.length];
		for (int i = 0; i < chars.length; i++) {
			// Masking with 0xFF keeps each value in 0..255: byte 0xF0 (-16) becomes char 240, not
			// 0xFFF0.
			chars[i] = (char) (aBytes[i] & 0xFF);
		}
		return chars;
	}

	/**
	 * @return the USB id of the stored "DeviceURL" (USB://localhost:SERIAL), or null if none is stored
	 */
	private String getStoredSerialNumber() {
		try {
			// Any exception, including a ClassCastException for a stored value that is not a
			// String, is caught and turns into null.
			return DeviceURL.getUSBId((String) thePermanentStorage.readData(theComponentId, "DeviceURL"));
		} catch (Exception e) {
			return null;
		}
	}
}
