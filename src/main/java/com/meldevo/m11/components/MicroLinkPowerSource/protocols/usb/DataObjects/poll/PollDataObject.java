/*
 * Reads one identification string straight from the USB translator on every request. getData sends
 * the two value get types to getNonCachedData and turns a failed or non-String read into an error
 * result instead of an exception. getNonCachedData checks the ObjectId, queries the device by the
 * ObjectId's string form, and rewraps device-closed and lock failures as CommunicationException.
 * Subclasses only choose the name and the ObjectId.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.DeviceLockException;

/**
 * A data object that reads one String value from the USB device each time it is asked; it keeps
 * no cached value.
 */
public class PollDataObject extends BaseDataObject implements IReadableDataObject
{
	private IUSBDeviceTranslator theDeviceTranslator;

	/**
	 * Each instance supports exactly the one ObjectId given here.
	 */
	protected PollDataObject( IUSBDeviceTranslator aDeviceTranslator, String aDataObjectName, ObjectId anObjectId )
	{
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName( aDataObjectName );
		addSupportedOid( anObjectId );
	}

	/**
	 * The value get types read the device; a failed read or any other get type gives an error result.
	 */
	public GetResult getData( ObjectId anObjectId, int aGetType ) throws InvalidObjectIdException, NotInitializedException
	{
		// An unsupported ObjectId still throws on this path, because the InvalidObjectIdException
		// from getNonCachedData is not caught below.
		if ( aGetType == kCachedValue || aGetType == kNonCachedValue )
		{
			try
			{
				return getNonCachedData( anObjectId );
			}
			catch ( CommunicationException | InvalidValueException x )
			{
			}
		}
		else if ( !supportsOid( anObjectId ) )
			throw new InvalidObjectIdException( );

		// Reached when the read failed or the get type is not a value type; for example
		// kAvailability on a supported ObjectId yields an error rather than an availability.
		GetResult result = new GetResult( );
		result.setError( );
		return result;
	}

	/**
	 * Reads the value from the device. A value that is not a String is invalid.
	 */
	public GetResult getNonCachedData( ObjectId anObjectId ) throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		if ( !supportsOid( anObjectId ) )
			throw new InvalidObjectIdException( );

		Object value;
		try
		{
			// The invalid-value, invalid-id and communication exceptions the translator declares
			// pass through unchanged.
			value = theDeviceTranslator.queryDevice( anObjectId.toString( ) );
		}
		catch ( DeviceClosedException | DeviceLockException x )
		{
			throw new CommunicationException( x );
		}
		// A null reply also fails this check.
		if ( !( value instanceof String ) )
			throw new InvalidValueException( );

		GetResult result = new GetResult( );
		result.setValue( value );
		return result;
	}
}
