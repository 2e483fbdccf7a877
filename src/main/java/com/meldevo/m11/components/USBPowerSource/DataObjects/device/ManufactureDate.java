package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.DateFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Date;
import java.util.Vector;

/**
 * This data object implements the manufactureDate datapoint.
 * 
 */
public class ManufactureDate extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject 
{
	/**
	 * Holds the manufacture date as a java.util.Date. Unlike the load objects, it is marked
	 * non-dynamic with setDynamic(false).
	 */
	public ManufactureDate(IDeviceTranslator aDeviceTranslator)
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
			DEBUG.Trace( "ManufactureDate invalid oid exception" );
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

		// Hands out a DateFormatter where the numeric objects use NumberFormatter.
		case 3:
			result.setValue( new DateFormatter( this ) );
			break;

		// An unknown get type, including 2, is flagged on the result rather than thrown.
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
			DEBUG.Trace( "ManufactureDate invalid oid exception" );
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

		// A null reply fails this test, so only a real Date is accepted.
		if( newValue instanceof Date )
		{
			result.setValue( newValue );
		}
		else
		{
			DEBUG.Trace( "ManufactureDate invalid type " + newValue );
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
		// The cast holds because getNonCachedData only stores Date values.
		Date newValue = (Date)result.getValue();
		
		// newValue cannot be null here, since only a Date instance gets past getNonCachedData.
		DEBUG.Trace("USBPowerSource MANUFACTURE DATE "+newValue.toString());
		
		// Check for new vs. old value.
		if( null == theCachedValue || ! theCachedValue.equals( newValue ) )
		{
			// Date.equals compares millisecond timestamps, so a different Date object for the same
			// instant counts as unchanged.
			theCachedValue = newValue;
			
			changes = new Vector();
			changes.addElement( new DataChange( kObjectId, theCachedValue ) );
		}
		
		// Null when the date is unchanged.
		return changes;
	}
	
	/////////////////////////////////////
	// PRIVATE INSTANCE VARIABLES
	/////////////////////////////////////
	
	private IDeviceTranslator theDeviceTranslator;
	private Date theCachedValue;
	
	private static final String kDataObjectName = "ManufactureDate";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.identification.ManufactureDate.kOid;
}
