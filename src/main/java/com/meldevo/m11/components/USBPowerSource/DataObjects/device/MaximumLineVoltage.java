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
 * This data object implements the max line voltage data point.
 * 
 */
public class MaximumLineVoltage extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject 
{
	
	/**
	 * Holds the maximum line voltage as a Float, marked non-dynamic.
	 */
	public MaximumLineVoltage(IDeviceTranslator aDeviceTranslator)
	{
		theDeviceTranslator = aDeviceTranslator;
		
		setDataObjectName(kDataObjectName);
		
		setDynamic(false);
		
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
			DEBUG.Trace( "MaximumLineVoltage invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch( aGetType )
		{
		case 0:
			// Before the first successful updateData, this throws NotInitializedException.
			if( null == theCachedValue )
			{
				throw new NotInitializedException();
			}
			result.setValue( theCachedValue );
			break;

		case 1:
			result.setValue( (null == theCachedValue? kNotAvailable : kAvailable) );
			break;

		// Get type 2 is not offered here and falls through to the error case.
		case 3:
			result.setValue( new NumberFormatter( this ) );
			break;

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
			DEBUG.Trace( "MaximumLineVoltage invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();
		Object newValue = null;
		
		try
		{
			newValue = theDeviceTranslator.queryDevice( kObjectId.toString() );
		}
		catch ( Exception any )
		{
			// Failures keep their original as cause. Anything other than the two named types
			// becomes a CommunicationException.
			if( any instanceof InvalidValueException ) throw new InvalidValueException( any );
			else if( any instanceof InvalidObjectIdException ) throw new InvalidObjectIdException( any );
			else throw new CommunicationException( any );
		}

		// A null reply fails this test, so only a non-null Float is accepted.
		if( newValue instanceof Float )
		{
			result.setValue( newValue );
		}
		else
		{
			DEBUG.Trace( "MaximumLineVoltage invalid type " + newValue );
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
			// Get the raw value from the device.
			result = getNonCachedData( kObjectId );
			
			if( result.hasError() ) throw new InvalidValueException();

			// The cast holds because getNonCachedData only stores Float values.
			Float newValue = (Float)result.getValue();

			// Check for new vs. old value.
			if( null == theCachedValue || ! theCachedValue.equals( newValue ) )
			{
				// Float.equals compares bit patterns, so 0.0f to -0.0f is a change and NaN to NaN
				// is not. When the value has changed, the change list is returned from inside the
				// try.
				theCachedValue = newValue;
				
				Vector changes = new Vector();
				changes.addElement( new DataChange( kObjectId, theCachedValue ) );
				return changes;
			}
			
		}
		catch( InvalidObjectIdException wontHappen ) {};

		// Reached when the value is unchanged, and also after a swallowed
		// InvalidObjectIdException. Returns null, never an empty Vector.
		return null;
	}
	
	/////////////////////////////////////
	// PRIVATE INSTANCE VARIABLES
	/////////////////////////////////////
	
	private IDeviceTranslator theDeviceTranslator;
	private Float theCachedValue;
	
	private static final String kDataObjectName = "MaximumLineVoltage";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.input.MaximumLineVoltage.kOid;
}
