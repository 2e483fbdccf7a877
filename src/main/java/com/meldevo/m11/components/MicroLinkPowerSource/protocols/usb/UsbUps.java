package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import java.nio.ByteBuffer;

/**
 * A UsbUps forwards all communication actions to the native ApcUsb library: usage values by path,
 * and raw MicroLink rows. Without the library every action fails.
 */
public class UsbUps
{
	private String theSerialNumber;
	private String theDevicePath;
	private long theNativeObjPtr;

	public UsbUps( String aDevicePath, String aSerialNumber )
	{
		theDevicePath = aDevicePath;
		theSerialNumber = aSerialNumber;
		if ( ApcUsb.theLibraryIsLoaded )
			theNativeObjPtr = create( theDevicePath, theSerialNumber );
	}

	public String getDevicePath( ) { return theDevicePath; }

	public String getSerialNumber( ) { return theSerialNumber; }

	public void destroy( )
	{
		if ( ApcUsb.theLibraryIsLoaded && theNativeObjPtr != 0L )
			destroy( theNativeObjPtr );
		theNativeObjPtr = 0L;
	}

	public boolean openPowerDevice( )
	{
		return ApcUsb.theLibraryIsLoaded && openPowerDevice( theNativeObjPtr );
	}

	public boolean closePowerDevice( )
	{
		return ApcUsb.theLibraryIsLoaded && closePowerDevice( theNativeObjPtr );
	}

	public Object get( String aPath, int aType )
	{
		return ApcUsb.theLibraryIsLoaded ? get( theNativeObjPtr, aPath, aType ) : null;
	}

	public boolean set( String aPath, String aData, int aType )
	{
		return ApcUsb.theLibraryIsLoaded && set( theNativeObjPtr, aPath, aData, aType );
	}

	public Object getRange( String aPath, int anEndPoint )
	{
		return ApcUsb.theLibraryIsLoaded ? getRange( theNativeObjPtr, aPath, anEndPoint ) : null;
	}

	public boolean writeMultiByteMessage( byte[] aMessage )
	{
		return ApcUsb.theLibraryIsLoaded && writeMultiByteMessage( theNativeObjPtr, aMessage );
	}

	public boolean writeSingleByteCommand( byte aCommand )
	{
		return ApcUsb.theLibraryIsLoaded && writeSingleByteCommand( theNativeObjPtr, aCommand );
	}

	/**
	 * @return the next MicroLink row the device sent, or null
	 */
	public ByteBuffer readMicrolinkRow( )
	{
		return ApcUsb.theLibraryIsLoaded ? readMicrolinkRow( theNativeObjPtr ) : null;
	}

	private native long create( String aDevicePath, String aSerialNumber );
	private native void destroy( long aNativeObjPtr );
	private native boolean openPowerDevice( long aNativeObjPtr );
	private native boolean closePowerDevice( long aNativeObjPtr );
	private native Object get( long aNativeObjPtr, String aPath, int aType );
	private native boolean set( long aNativeObjPtr, String aPath, String aData, int aType );
	private native Object getRange( long aNativeObjPtr, String aPath, int anEndPoint );
	private native boolean writeMultiByteMessage( long aNativeObjPtr, byte[] aMessage );
	private native boolean writeSingleByteCommand( long aNativeObjPtr, byte aCommand );
	private native ByteBuffer readMicrolinkRow( long aNativeObjPtr );
}
