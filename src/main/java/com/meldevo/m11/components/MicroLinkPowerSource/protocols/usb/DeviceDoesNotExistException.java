package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

/**
 * Indicates that a device does not exist.
 *
 */
public class DeviceDoesNotExistException extends java.lang.Exception
{
	/**
	 * This is a checked exception, so every method that throws it must declare it.
	 */
	public DeviceDoesNotExistException()
	{
		super( );
	}
	/**
	 * @param aMessageString java.lang.String
	 */
	public DeviceDoesNotExistException( String aMessageString )
	{
		super( aMessageString );
	}
}
