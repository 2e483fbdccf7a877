/*
 * Polls the model name: a PollDataObject named "ModelName" that answers only ModelName's ObjectId,
 * reading a fresh String each time.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll;

import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.ds.powersource.identification.ModelName;

/**
 * Reads the UPS model name from the USB device.
 */
public class ModelNameDO extends PollDataObject
{
	public ModelNameDO( IUSBDeviceTranslator aDeviceTranslator )
	{
		super( aDeviceTranslator, "ModelName", ModelName.kOid );
	}
}
