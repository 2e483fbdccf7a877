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

import java.util.Vector;

/**
 * This data object implements load power.
 * 
 *
 */
public class LoadPower extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject 
{
	
	/**
	 * Holds the device's load power reading as a Float. The value is cached by updateData and
	 * served from that cache by getData.
	 */
	public LoadPower(IDeviceTranslator aDeviceTranslator)
	{
		theDeviceTranslator = aDeviceTranslator;
		
		setDataObjectName(kDataObjectName);
		
		setDynamic(true);
		
		// This is the only oid the object answers to. Both getters reject any other oid with
		// InvalidObjectIdException.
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
			DEBUG.Trace( "LoadPower invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch( aGetType )
		{
		// Returns the cached reading. Until an updateData call has stored a value, this throws
		// NotInitializedException.
		case 0:
			if( null == theCachedValue )
			{
				throw new NotInitializedException();
			}
			result.setValue( theCachedValue );
			break;

		// Reports only whether a value is cached, so a caller can check first instead of catching
		// NotInitializedException.
		case 1:
			result.setValue( (null == theCachedValue? kNotAvailable : kAvailable) );
			break;

		case 3:
			result.setValue( new NumberFormatter( this ) );
			break;

		// An unknown get type is marked as an error on the result; nothing is thrown.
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
			DEBUG.Trace( "LoadPower invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();
		Object new_value = null;
		
		try
		{
			// Always asks the device; the cache is neither read nor written here.
			new_value = theDeviceTranslator.queryDevice( kObjectId.toString() );
		}
		catch ( Exception e )
		{
			// Translator failures are narrowed to the declared exceptions with the original kept
			// as cause. Any other exception becomes a CommunicationException.
			if( e instanceof InvalidValueException ) throw new InvalidValueException( e );
			else if( e instanceof InvalidObjectIdException ) throw new InvalidObjectIdException( e );
			else throw new CommunicationException( e );
		}

		// A null reply fails this test as well, so only a non-null Float ever reaches the result.
		if( new_value instanceof Float )
		{
			result.setValue( new_value );
		}
		else
		{
			DEBUG.Trace( "LoadPower invalid type " + new_value );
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
		// The cast holds because getNonCachedData stores nothing but Float values.
		Float new_value = (Float)result.getValue();
		
		// Check for new vs. old value.
		if( null == theCachedValue || ! theCachedValue.equals( new_value ) )
		{
			// Float.equals compares bit patterns. NaN therefore equals NaN, but 0.0f and -0.0f
			// differ, so a zero that changes sign is reported as a change.
			theCachedValue = new_value;
			
			changes = new Vector();
			changes.addElement( new DataChange( kObjectId, theCachedValue ) );
		}
		
		// Returns null rather than an empty Vector when the reading is unchanged.
		return changes;
	}
	
	/////////////////////////////////////
	// PRIVATE INSTANCE VARIABLES
	/////////////////////////////////////
	
	private IDeviceTranslator theDeviceTranslator;
	private Float theCachedValue;
	
	private static final String kDataObjectName = "LoadPower";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.LoadPower.kOid;
}
