package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

/**
 * Receives the source id and the device name both when a device is found and when contact with it
 * is lost.
 */
public interface IDetectCallback
{
    /**
     * Method invoked when the specified device is detected.
     * @param sourceid
     * @param deviceName
     */
	void deviceDetected(String sourceid, String deviceName);

    /**
     * Method invoked when communications are lost between the newly detected device and the source component.
     */
	void deviceCommsLost(String sourceid, String deviceName);
	
}
