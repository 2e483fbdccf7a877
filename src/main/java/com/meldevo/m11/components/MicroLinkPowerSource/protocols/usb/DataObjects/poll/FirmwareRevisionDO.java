/*
 * Polls the firmware revision: a PollDataObject named "FirmwareRevision" that answers only
 * FirmwareRevision's ObjectId and reads a fresh String on each get.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll;

import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.ds.powersource.identification.FirmwareRevision;

/**
 * Reads the UPS firmware revision from the USB device.
 */
public class FirmwareRevisionDO extends PollDataObject
{
	public FirmwareRevisionDO( IUSBDeviceTranslator aDeviceTranslator )
	{
		super( aDeviceTranslator, "FirmwareRevision", FirmwareRevision.kOid );
	}
}
