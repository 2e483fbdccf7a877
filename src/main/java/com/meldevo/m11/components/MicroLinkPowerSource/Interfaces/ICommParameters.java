/*
 * Declares the settings a translator opens a device with: a numeric protocol id plus string
 * properties read and written by name.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

/**
 * A communication bundle: the protocol id and the named properties (for example "SerialPort") a
 * protocol translator opens its device with.
 */
public interface ICommParameters
{
    int getProtocolId();

    /**
     * @return the property's value, or null if it was never set
     */
    String getCommProperty(String aPropertyName);

    void setCommProperty(String aPropertyName, String aValue);
}
