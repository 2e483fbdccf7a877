/*
 * Declares the USB device access used by the poll data objects: pick a device address, reset, list
 * the devices, and query a value by ObjectId string, which may fail in several typed ways.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.DeviceLockException;

import java.util.Vector;

/**
 * Translates OID based requests into accesses to a USB UPS device.
 */
public interface IUSBDeviceTranslator
{
	void setDeviceAddress( String aDeviceAddr );

	void reset( );

	Vector enumerateDevices( );

	Object queryDevice( String anOID ) throws DeviceClosedException, DeviceLockException, InvalidValueException,
		InvalidObjectIdException, CommunicationException;
}
