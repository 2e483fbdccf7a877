/*
 * Polls the USB firmware revision: a PollDataObject named "USBFirmwareRevision" that answers only
 * that ObjectId, reading a fresh String each time.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll;

import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;

/**
 * Reads the UPS USB firmware revision from the USB device.
 */
public class USBFirmwareRevisionDO extends PollDataObject
{
	public USBFirmwareRevisionDO( IUSBDeviceTranslator aDeviceTranslator )
	{
		super( aDeviceTranslator, "USBFirmwareRevision", USBFirmwareRevision.kOid );
	}
}
