package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

/**
 * This data object implements the lowTransferVoltage data point.
 * 
 */
public class LowTransferVoltage extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
	/**
	 * A readable and writable setting kept as a String. setData writes it to the device and then
	 * re-reads it to refresh the cache.
	 */
	public LowTransferVoltage(IDeviceTranslator aDeviceTranslator)
	{
		theDeviceTranslator = aDeviceTranslator;
		
		setDataObjectName(kDataObjectName);
		
		setDynamic(true);
		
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
			DEBUG.Trace( "LowTransferVoltage invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch( aGetType )
		{
		case 0:
			if( null == theCachedValue )
			{
				throw new NotInitializedException();
			}
			result.setValue( theCachedValue );
			break;

		case 1:
			result.setValue( (null == theCachedValue? kNotAvailable : kAvailable) );
			break;

		// Only this object answers get type 2. It asks the translator for the allowed values on
		// every call and does not cache them.
		case 2:
			result.setValue( theDeviceTranslator.getAllowedValues( kObjectId.toString() ) );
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
			DEBUG.Trace( "LowTransferVoltage invalid oid exception" );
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

		// The device reply must be a non-null String; anything else raises InvalidValueException.
		if( newValue instanceof String )
		{
			result.setValue( newValue );
		}
		else
		{
			DEBUG.Trace( "LowTransferVoltage invalid type " + newValue );
			throw new InvalidValueException();
		}
		
		return result;
	}
	
	/********************
	 * IWritableDataObject methods
	 ********************/
	/**
	 * Set the data managed by this object.
	 * 
	 * @param anObjectId The ObjectId that needs the change.
	 * @param aValue The value relative to the ObjectId.
	 * @param aResult The result of the set action.
	 * 
	 * @return A DataChange object corresponding to this action.
	 * 
	 * @throws InvalidObjectIdException
	 * @throws CommunicationException
	 * @throws InvalidValueException
	 */
	public DataChange setData( ObjectId anObjectId, Object aValue, SetResult aResult ) throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		DataChange aChange = null;		// The DataChange we return if successful.
		
		if( !supportsOid( anObjectId ) )
		{
			DEBUG.Trace( "LowTransferVoltage invalid oid exception" );
			throw new InvalidObjectIdException();
		}
		
		// A null result holder, a null value or a non-String value is rejected before anything is
		// written to the device.
		if( (null == aResult) || (null == aValue) || !(aValue instanceof String) )
		{
			DEBUG.Trace("LowTransferVoltage invalid value exception");
			throw new InvalidValueException();
		}

		try
		{
			// The write comes first, and the refresh below follows it, so the returned change
			// reflects what the device reports back.
			theDeviceTranslator.writeToDevice( kObjectId.toString(), aValue );
		}
		catch ( Exception any )
		{
			if( any instanceof InvalidObjectIdException ) throw new InvalidObjectIdException( any );
			else if( any instanceof InvalidValueException ) throw new InvalidValueException( any );
			else throw new CommunicationException( any );
		}		

		// Up to three refresh attempts with a 50 ms sleep after each failure, so this waits at
		// most about 150 ms. Exceptions from updateData stop here and are never passed to the
		// caller.
		int retries = 0;
		while( retries < 3 )
		{
			try
			{
				updateData();
				break;
			}
			catch ( Exception e )
			{
				// Wait 50ms and retry.
				try		{ Thread.sleep(50); } catch ( Exception eat ) {}
				retries++;
			}		
		}
		
		// Built from the cache as it stands after the retries. If no refresh succeeded, this is
		// whatever the cache held before, possibly null.
		aChange = new DataChange( kObjectId, theCachedValue );
		// Set once the write has returned without throwing, whatever happened during the refresh.
		aResult.setSuccessful( true );
		
		// Return what we have done.
		return aChange;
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
		// The cast holds because getNonCachedData only stores String values.
		String newValue = (String)result.getValue();
		
		// Check for new vs. old value.
		if( null == theCachedValue || ! theCachedValue.equals( newValue ) )
		{
			// String.equals is case-sensitive, so a reply that differs only in letter case is
			// reported as a change.
			theCachedValue = newValue;
			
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
	private String theCachedValue;
	
	private static final String kDataObjectName = "LowTransferVoltage";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.LowTransferVoltage.kOid;
}
