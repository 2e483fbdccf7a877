package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;

import java.util.Vector;

/**
 * Enumerates the USB UPS devices through the native ApcUsb library, which calls addPowerDevice
 * once for each device found.
 */
public class ApcUsb
{
	static boolean theLibraryIsLoaded;

	private Vector theUpsDevices = new Vector( );

	static
	{
		try
		{
			System.loadLibrary( "ApcUsb" );
			theLibraryIsLoaded = true;
		}
		catch ( UnsatisfiedLinkError ule )
		{
			// Without the library no device is found.
			theLibraryIsLoaded = false;
		}
	}

	/**
	 * The loader has no members; the library is found on java.library.path.
	 */
	public ApcUsb( IProtocolResourceLoader aResourceLoader )
	{
	}

	public int enumPowerDevices( )
	{
		return theLibraryIsLoaded ? enumPowerDevicesNative( ) : 0;
	}

	private native int enumPowerDevicesNative( );

	public void addPowerDevice( String aDevicePath, String aSerialNumber )
	{
		theUpsDevices.add( new UsbUps( aDevicePath, aSerialNumber ) );
	}

	public void resetPowerDeviceList( )
	{
		for ( int i = 0; i < theUpsDevices.size( ); i++ )
		{
			( ( UsbUps ) theUpsDevices.elementAt( i ) ).destroy( );
		}
		theUpsDevices = new Vector( );
	}

	public UsbUps getPowerDevice( String aSerialNumber ) throws DeviceDoesNotExistException
	{
		for ( int i = 0; i < theUpsDevices.size( ); i++ )
		{
			UsbUps ups = ( UsbUps ) theUpsDevices.elementAt( i );
			if ( aSerialNumber.equals( ups.getSerialNumber( ) ) )
			{
				return ups;
			}
		}
		throw new DeviceDoesNotExistException( "Device " + aSerialNumber + " cannot be found" );
	}

	public Vector getAllDevices( )
	{
		return theUpsDevices;
	}
}
