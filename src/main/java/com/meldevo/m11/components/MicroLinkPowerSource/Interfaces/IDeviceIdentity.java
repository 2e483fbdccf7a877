/*
 * Describes a detected device: which device kinds are present, the UPS serial number, model name
 * and identity ids, the communication settings used, and whether an ObjectId's value is supported.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

public interface IDeviceIdentity
{
	/** The device tag of a UPS, for isDevicePresent. */
	ObjectId kDeviceTypeUPS = new ObjectId("DeviceTypeUPS");

	boolean isUPSPresent();
	boolean isEMUPSPresent();
	boolean isDevicePresent(ObjectId aDeviceTag);
	ICommParameters getCommParameters();
	String getUPSSerialNumber();
	String getUPSModelName();
	boolean isValueSupported(ObjectId anOid);
	long getUPSIdentityUID();
	long getEMUPSIdentityUID();
}
