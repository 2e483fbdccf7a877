/*
 * Connects to a USB UPS in two ways at once. One is the inherited engine connection over protocol
 * 4; the other is a device handle from the ApcUsb library, used for usages and raw byte transfers.
 * The constructor finds and opens the handle, and it can be reset and found anew, since the UPS
 * comes back as a new device after a transfer or restart. getFileXferMechanism chooses between
 * XMODEM over USB and usage updates, based on the UPS's own setting.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.meldevo.m11.components.USBPowerSource.ApcUsb;
import com.meldevo.m11.components.USBPowerSource.UsbUps;

import java.io.IOException;

/**
 * The UPS connection over USB. The MicroLink engine reaches the UPS through its USB protocol
 * (ProtocolId 4), which finds the first USB UPS itself; "USB" stands for the port in the wizard's
 * texts. This connection also holds the USB UPS that the ApcUsb library finds first, open, for its
 * USB usages and for the bytes of an XMODEM transfer.
 */
public class USBConnection extends UPSConnection {

	/**
	 * The bit of the file transfer source setting (2:4.8.3:D1) that lets a file in over USB.
	 */
	private static final int kUSBTransferBit = 0x02;

	/**
	 * The USB usage of the UPS's model (the product string).
	 */
	private static final String kModelUsage = "0x84:0x04:0x84:0xFE";

	/**
	 * One library instance serves the connection's whole life; resetPowerDeviceList clears its
	 * device list before each new search.
	 */
	private final ApcUsb theApcUsb = new ApcUsb();

	/**
	 * The USB UPS this connection holds, or null if none was found.
	 */
	private UsbUps theUps;

	protected USBConnection() {
		// The engine's USB protocol; the UPS is held open from the start.
		kProtocolID = "4";
		setkSerialPort("USB");
		// Opens the first USB UPS now, so usages and writes work without a further call.
		reInitUSBDevice();
	}

	/**
	 * A file goes by XMODEM through the UPS's MicroLink over USB when its file transfer source
	 * setting lets a file in over USB; else only its USB usages can update it.
	 */
	@Override
	public FileXferMechanism getFileXferMechanism() {
		// For example, a setting of 0x06 has the 0x02 bit and gives UL_OVER_USB, while 0x05 gives
		// USB_UPDATE_USAGES.
		return (getFileTransferSourceSetting() & kUSBTransferBit) != 0 ? FileXferMechanism.UL_OVER_USB
				: FileXferMechanism.USB_UPDATE_USAGES;
	}

	/**
	 * Closes the USB UPS; it stays known until reset or found again.
	 */
	public void closeUSBDevice() {
		// With no UPS found, this does nothing.
		if (theUps != null) {
			theUps.closePowerDevice();
		}
	}

	public boolean doesUsbSupportFileTranfer() {
		return getFileXferMechanism() == FileXferMechanism.UL_OVER_USB;
	}

	/**
	 * Closes the USB UPS and releases the library's device objects, so that the next
	 * re-initialisation finds the UPS anew.
	 */
	public void resetUSBDevice() {
		closeUSBDevice();
		// Dropping both the library's list and theUps leaves no handle to the old device.
		theApcUsb.resetPowerDeviceList();
		theUps = null;
	}

	/**
	 * @return the value of the USB usage at the path, of the type (UsbUps.kValType*), or null when
	 *         the UPS is not open or does not answer
	 */
	public Object getUSBUsage(String aUsage, int aType) {
		return theUps == null ? null : theUps.get(aUsage, aType);
	}

	/**
	 * @return the UPS's model as its USB usage gives it, or null when the UPS does not answer
	 */
	public String getModelString() {
		return (String) getUSBUsage(kModelUsage, UsbUps.kValTypeStr);
	}

	public void reInitUSBDeviceafterclosing() {
		closeUSBDevice();
		reInitUSBDevice();
	}

	/**
	 * Finds the USB UPS again through the library (after a transfer command or a restart it comes
	 * back as a new device) and opens it.
	 */
	public void reInitUSBDevice() {
		// Starts from a clean state, so any earlier handle is closed before the search.
		resetUSBDevice();
		if (theApcUsb.enumPowerDevices() > 0) {
			// Only the first device found is used when several are attached. theUps is kept even
			// if opening fails, and writeBytes and readByte then refuse it.
			theUps = (UsbUps) theApcUsb.getAllDevices().firstElement();
			boolean opened = theUps.openPowerDevice();
			FWToolApp.theLogger.debugMsg("USB UPS " + theUps.getSerialNumber() + " open: " + opened);
		} else {
			FWToolApp.theLogger.debugMsg("No USB UPS found");
		}
	}

	/**
	 * Sends the bytes to the UPS as they are.
	 */
	public void writeBytes(byte[] aBytes) throws IOException {
		// Fails in the same way whether no UPS is held, the UPS is closed or the write is not
		// taken.
		if (theUps == null || !theUps.isPowerDeviceOpen() || !theUps.writeMultiByteMessage(aBytes)) {
			throw new IOException("The USB UPS did not take " + aBytes.length + " bytes");
		}
	}

	/**
	 * @return the next byte that the UPS sends within aMillis, or -1 if none came
	 * @throws IOException
	 *             when the USB UPS is closed
	 */
	public int readByte(long aMillis) throws IOException {
		if (theUps == null || !theUps.isPowerDeviceOpen()) {
			throw new IOException("The USB UPS is closed");
		}
		// The wait is passed to the library as an int.
		return theUps.readByte((int) aMillis);
	}
}
