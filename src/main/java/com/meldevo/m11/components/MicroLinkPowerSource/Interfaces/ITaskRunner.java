package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.components.MicroLinkPowerSource.protocols.DeviceDetectionException;

public interface ITaskRunner
{
	/*
	 * constants for getMonitoringState 
	 */
	static public final int kMonitoringDevice = 0; // Normal
	static public final int kMonitoringNotStarted = 1; // Waiting for start
	static public final int kMonitoringStopped = 2; // Monitoring has been stopped - exit.
	static public final int kDeviceDetectionFailed = 3; // Device detection has failed or comm check has failed. Keep trying till stopped.

	boolean shouldIRun(long monitorInterval);

	int getMonitoringState();

	IDeviceIdentity taskDetectDevice() throws DeviceDetectionException;
	void taskCommEstablished(IDeviceIdentity deviceIdent);
	/**
	 * notificationMask is a boxed Integer, so it can be passed as null.
	 */
	void taskCommNotEstablished(boolean keepTrying, Integer notificationMask);
}
