/*
 * Declares a protocol translator's life cycle: check support, list and constrain the communication
 * parameters, detect a device with a parameter bundle, then monitor it with that bundle and the
 * detected identity until stopMonitoring.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

public interface IProtocolTranslator
{
	/** The stored "IsSupported" value (lower case) that marks a protocol as unsupported. */
	String kIsSupportedM11CfgValueNo = "no";

	boolean isSupported();
	String[] getCommParameterList();
	ICommParametersAllowedValues getCommParameterAllowedValues();
	IDeviceIdentity detectDevice(ICommParameters aCommParameterBundle);
	int setValue(ObjectId anOid, Object aNewValue);
	void startMonitoring(ICommParameters aCommParameterBundle, IDeviceIdentity anInitialDeviceIdentity);
	void stopMonitoring();
}
