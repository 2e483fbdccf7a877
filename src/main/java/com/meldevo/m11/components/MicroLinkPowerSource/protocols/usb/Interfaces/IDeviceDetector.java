/*
 * Declares detection of a USB device from a communication bundle and a device id, giving back its
 * identity.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.USBDeviceIdentity;

/**
 * Detects the connected USB devices.
 */
public interface IDeviceDetector
{
	USBDeviceIdentity detect( ICommParameters aCommParameterBundle, String aDeviceID );
}
