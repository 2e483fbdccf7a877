/*
 * Builds a MicroLink device identity for a UPS found on USB from its communication settings,
 * serial number and model name.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.MicroLinkDeviceIdentity;

/**
 * Identity of a MicroLink UPS found on USB.
 */
public class USBDeviceIdentity extends MicroLinkDeviceIdentity
{
	/**
	 * Nothing reads the firmware revisions from an identity, so they are not kept.
	 */
	public USBDeviceIdentity( ICommParameters aCommParameters, String aSerialNumber, String aModelName,
		String aUSBFWRev, String aDecimalFWRev )
	{
		super( aCommParameters, aSerialNumber, aModelName );
	}
}
