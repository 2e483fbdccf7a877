package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.LoadPowerPercent;

import java.util.Vector;

/**
 * This data object implements load power (in percent).
 * 
 */
public class LoadPowerInPercent extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject 
{
	
	/**
	 * Holds the device's load reading in percent as a Float, cached by updateData and served by
	 * getData.
	 */
	public LoadPowerInPercent(IDeviceTranslator aDeviceTranslator)
	{
		theDeviceTranslator = aDeviceTranslator;
		
		setDataObjectName(kDataObjectName);
		
		setDynamic(true);
		
		// Registers kObjectId, which is the LoadPower oid. Callers address this object and receive
		// DataChanges under that oid, while the device itself is queried with kDeviceObjectId.
		addSupportedOid(kObjectId);
	}
	
	/********************
	 * IReadableDataObject methods
	 ********************/
	
	/**
	 * Method to return data.
	 * 
	 * @param anObjectId The ObjectId to fetch.
	 * @param aGetType The way by which data is obtained.
	 *
	 * @throws InvalidObjectIdException
	 * @throws NotInitializedException
	 *
	 * @return GetResult
	 */
	public GetResult getData( ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
	{
		if( !supportsOid( anObjectId ) )
		{
			DEBUG.Trace( "LoadPowerInPercent invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch( aGetType )
		{
		// Returns the cached reading, or throws NotInitializedException before the first
		// successful updateData.
		case 0:
			if( null == theCachedValue )
			{
				throw new NotInitializedException();
			}
			result.setValue( theCachedValue );
			break;

		// Reports availability only, without throwing when nothing is cached.
		case 1:
			result.setValue( (null == theCachedValue? kNotAvailable : kAvailable) );
			break;

		case 3:
			result.setValue( new NumberFormatter( this ) );
			break;

		// An unknown get type is flagged on the result rather than thrown.
		default:
			result.setError();
			break;			
		}
		
		return result;
	}
	
	/**
	 * Method to return non-cached data.
	 * 
	 * @param anObjectId The ObjectId to fetch.
	 * 
	 * @throws InvalidObjectIdException
	 * @throws CommunicationException
	 * @throws InvalidValueException
	 * 
	 * @return GetResult
	 */
	public GetResult getNonCachedData( ObjectId anObjectId ) throws InvalidObjectIdException, CommunicationException, InvalidValueException 
	{
		if( !supportsOid( anObjectId ) )
		{
			DEBUG.Trace( "LoadPowerInPercent invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();
		Object new_value = null;
		
		try
		{
			// The name passed to the translator comes from kDeviceObjectId, not from the oid that
			// callers use.
			new_value = theDeviceTranslator.queryDevice( kDeviceObjectId.toString() );
		}
		catch ( Exception e )
		{
			// Anything other than InvalidValueException or InvalidObjectIdException is reported as
			// a CommunicationException, with the original as cause.
			if( e instanceof InvalidValueException ) throw new InvalidValueException( e );
			else if( e instanceof InvalidObjectIdException ) throw new InvalidObjectIdException( e );
			else throw new CommunicationException( e );
		}

		// A null reply fails this test too, so only a non-null Float is accepted.
		if( new_value instanceof Float )
		{
			result.setValue( new_value );
		}
		else
		{
			DEBUG.Trace( "LoadPowerInPercent invalid type " + new_value );
			throw new InvalidValueException();
		}
		
		return result;
	}
	
	/********************
	 * IUpdatableDataObject methods
	 ********************/
	
	/**
	 * Update the data managed by this data object.
	 * 
	 * @return Vector A vector containing 0 or more DataChange objects (may be null).
	 * 
	 * @throws InvalidValueException
	 * @throws CommunicationException
	 */
	public Vector updateData() throws InvalidValueException, CommunicationException 
	{
		GetResult result = null;
		
		try
		{
			// Get the raw value from the device. NOTE: We use an UNCACHED GET so that the actual 
			// value of the device is returned.
			result = getNonCachedData( kObjectId );
			
			if( result.hasError() ) throw new InvalidValueException();
		}
		catch( InvalidObjectIdException wontHappen ) {};

		Vector changes = null;
		// The cast holds because getNonCachedData only stores Float values.
		Float new_value = (Float)result.getValue();
		
		// Check for new vs. old value.
		if( null == theCachedValue || ! theCachedValue.equals( new_value ) )
		{
			// Float.equals compares bit patterns, so a change from 0.0f to -0.0f counts as new and
			// NaN to NaN does not.
			theCachedValue = new_value;
			
			changes = new Vector();
			changes.addElement( new DataChange( kObjectId, theCachedValue ) );
		}
		
		// Null when the value is unchanged.
		return changes;
	}
	
	/////////////////////////////////////
	// PRIVATE INSTANCE VARIABLES
	/////////////////////////////////////
	
	private IDeviceTranslator theDeviceTranslator;
	private Float theCachedValue;
	
	private static final String kDataObjectName = "LoadPowerInPercent";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.LoadPower.kOid;
	/**
	 * The device-side name for this reading, used only when querying the device.
	 */
	private static final ObjectId kDeviceObjectId = LoadPowerPercent.kOid;
}
