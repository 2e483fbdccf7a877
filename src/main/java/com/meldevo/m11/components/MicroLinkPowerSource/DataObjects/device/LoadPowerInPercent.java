/*
 * Exposes the battery load as a percentage: the device is queried and validated under the
 * LoadPowerPercent oid, but the value is published under the battery LoadPower oid. The flow
 * matches the other device data objects here. updateData calls getNonCachedData, which queries,
 * converts and validates. A new value is stored in the cache and reported as a single change, and
 * getData serves only from that cache.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatValidator;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.LoadPowerPercent;

import java.util.Vector;

public class LoadPowerInPercent extends BaseDataObject implements
		IReadableDataObject, IUpdatableDataObject 
{
	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Null until the first successful updateData; getData type 0 throws NotInitializedException
	 * while it is null.
	 */
	private Float theCachedValue;
	private IConverter theConverter;
	private IValidator theValidator;
	
	private static final String kDataObjectName = "LoadPowerInPercent";
	/**
	 * This is the oid callers use and the one change notifications carry. It is the same oid the
	 * LoadPower data object registers.
	 */
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.LoadPower.kOid;
	private static final ObjectId kDeviceObjectId = LoadPowerPercent.kOid;

	public LoadPowerInPercent( IDeviceTranslator aDeviceTranslator ) 
	{
		theDeviceTranslator = aDeviceTranslator;
		
        // initialize the data object
		setDataObjectName( kDataObjectName );
		setDynamic( true );

		// set the supported Oids
		addSupportedOid( kObjectId );

		// create specification & converter
		theValidator = new FloatValidator( theDeviceTranslator, kDeviceObjectId );
		theConverter = new FloatConverter( new Integer(-1)); 
	}

	public GetResult getData( ObjectId anObjectId, int aGetType ) 
		throws InvalidObjectIdException, NotInitializedException 
	{
		if( !supportsOid( anObjectId )) 
		{
			DEBUG.Trace("LoadPowerInPercent invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		switch( aGetType ) 
		{
		// Answers from the cache only, without any device traffic.
		case 0: // cached value
			if ( null == theCachedValue ) 
			{
				throw new NotInitializedException();
			}
			result.setValue( theCachedValue );
			break;

		case 1: // cached value available
			result.setValue( null == theCachedValue ? kNotAvailable
					: kAvailable );
			break;

		case 3: // custom formatter
			result.setValue( new NumberFormatter( this ));
			break;

		// Unhandled get types, including 2, produce an error result, not an exception.
		default:
			result.setError();
		}
		return result;
	}

	// IReadableDataObject abstract method Implementation
	@Override
	public GetResult getNonCachedData( ObjectId anObjectId ) 
	throws InvalidObjectIdException, CommunicationException,
			InvalidValueException 
	{
		if ( !supportsOid( anObjectId ))
		{
			DEBUG.Trace("LoadPowerInPercent invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		IUsageData newValue = null;

		try 
		{
			// The query uses the percent oid, even though supportsOid above checked kObjectId.
			newValue = theDeviceTranslator.queryDevice( kDeviceObjectId.toString() );
					
		} 
		catch ( Exception e ) 
		{
			// These rethrown exceptions keep the original exception as their cause. Other failures
			// become a CommunicationException.
			if ( e instanceof InvalidValueException ) 
			{
				throw new InvalidValueException( e );
			} 
			else if ( e instanceof InvalidObjectIdException ) 
			{
				throw new InvalidObjectIdException( e );
			} 
			else 
			{
				throw new CommunicationException( e );
			}
		}

		// Both a missing reading and a reading the validator rejects throw InvalidValueException,
		// so a successful return always holds a value.
		if ( null != newValue && newValue.isDataPresent() ) 
		{
			Object convertedValue = theConverter.convertToComponentFormat( newValue );
			if ( theValidator.validateValue( convertedValue )) 
			{
				result.setValue( convertedValue );
			} 
			else 
			{
				if ( M11Debug.Development )
				{
					M11Debug.log("LoadPowerInPercent validate failed "
								+ newValue);
				}
				throw new InvalidValueException();
			}
		} 
		else 
		{
			if ( M11Debug.Development ) 
			{
				M11Debug.log("LoadPowerInPercent not present " + newValue);
			}
			throw new InvalidValueException();
		}
		return result;
	}

	// IUpdatableDataObject abstract method Implementation
	public Vector updateData() 
	throws InvalidValueException, CommunicationException 
	{
		GetResult result = null;
		Vector changes = null;
		try
		{
			result = getNonCachedData( kObjectId );
			if ( result.hasError() ) 
			{
				throw new InvalidValueException();
			}
		} 
		catch ( InvalidObjectIdException wontHappen ) 
		{
			// won't happen, only supported oid.
		}

		// The cast relies on the converter producing a Float.
		Float new_value = (Float) result.getValue();

		// Returns null when the reading equals the cache. When it differs, the cache is replaced
		// and one DataChange is returned.
		if ( null == theCachedValue || !theCachedValue.equals( new_value )) 
		{
			theCachedValue = new_value;
			changes = new Vector();
			changes.addElement( new DataChange( kObjectId, theCachedValue ));
		}
		return changes;
	}

}
