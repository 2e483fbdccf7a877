/*
 * Extends the device identity with per-ObjectId values, allowed values, access masks and
 * formatters, plus flags telling whether the UPS, the EM UPS or its sub-device changed.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;

public interface IPublicDataCache extends IDeviceIdentity
{
	IDeviceIdentity getDeviceIdentity();
	boolean isUPSChanged();
	boolean isEMUPSChanged();
	boolean isEMUPSSubDeviceChanged();
	Object getValue(ObjectId anOid);
	IAllowedValues getAllowedValues(ObjectId anOid);
	Integer getAccessMask(ObjectId anOid);
	IFormatter getValueFormatter(ObjectId anOid);
}
