/*
 * Reads the battery load power from the device through the translator, converts it with a
 * converter that is also given the model name and output voltage selection oids, validates it, and
 * caches it. updateData is the refresh path: it calls getNonCachedData, compares the new reading
 * with the cache, and reports a change only when they differ. getData answers only from that
 * cache, so a type 0 request throws NotInitializedException until updateData has succeeded at
 * least once.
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
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.LoadPowerConverter;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.identification.ModelName;

import java.util.Vector;

public class LoadPower extends BaseDataObject implements IReadableDataObject,
		IUpdatableDataObject {
	/**
	 * The validator and the converter built in the constructor are given this same translator, and
	 * every device read goes through it.
	 */
	private IDeviceTranslator theDeviceTranslator; 
	/**
	 * Last converted and validated reading. It stays null until the first successful updateData,
	 * and until then getData type 1 reports it as not available.
	 */
	private Float theCachedValue;
	private IConverter theConverter;
	private IValidator theValidator;
	
	private static final String kDataObjectName = "LoadPower";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.LoadPower.kOid;
	
	/**
	 * constructor
	 * @param aDeviceTranslator
	 */
	public LoadPower( IDeviceTranslator aDeviceTranslator ) 
	{
		theDeviceTranslator = aDeviceTranslator;
		
        // initialize the data object
		setDataObjectName( kDataObjectName );
		setDynamic( true );

		// set the supported Oids
		addSupportedOid( kObjectId );
		
		// create specification
		theValidator = new FloatValidator(
				theDeviceTranslator, // IDeviceTranslator
				kObjectId );

		// initialize the converter for LoadPower from the model name
		// and the output voltage selection
		theConverter = new LoadPowerConverter( 
        		theDeviceTranslator, 
        		ModelName.kOid,
        		com.meldevo.m11.ds.powersource.configuration.OutputVoltageSelection.kOid );
	}
	
	/**
	 * getData
	 * @param anObjectId
	 * @param aGetType
	 * @return
	 * @throws InvalidObjectIdException
	 * @throws NotInitializedException 
	 */
	public GetResult getData( ObjectId anObjectId, int aGetType )
	throws InvalidObjectIdException, NotInitializedException 
	{
		// Only kObjectId is registered in the constructor, so any other oid is rejected before a
		// result is built.
		if( !supportsOid( anObjectId )) 
		{
			DEBUG.Trace("LoadPower invalid oid exception");
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();
		
		switch( aGetType )
		{
		// This case never touches the device. It throws instead of returning null, so callers
		// should check type 1 first or make sure updateData has run.
		case 0: // cached value
			if( null==theCachedValue )
			{
				throw new NotInitializedException();
			}
			result.setValue( theCachedValue );
			break;
			
		case 1: // cached value available
			result.setValue ( null == theCachedValue ? 
					kNotAvailable : kAvailable ); 
			break;
		
		case 3: // custom formatter
			result.setValue( new NumberFormatter( this ));
			break;
			
		// Unhandled get types, including 2, return an error result instead of throwing.
		default:
			result.setError();	
		}			
		return result;
	}


	// IReadableDataObject abstract method Implementation
	/**
	 * getNonCachedData
	 * @param anObjectId
	 * @return
	 * @throws InvalidObjectIdException
	 * @throws CommunicationException
	 * @throws InvalidValueException
	 */
	@Override
	public GetResult getNonCachedData( ObjectId anObjectId )
	throws InvalidObjectIdException, CommunicationException,
	       InvalidValueException
	{
		if( ! supportsOid( anObjectId )) 
		{
			DEBUG.Trace("LoadPower invalid oid exception");
			throw new InvalidObjectIdException();
		}
			
		GetResult result = new GetResult();
		IUsageData newValue = null;

		try
		{
			newValue = theDeviceTranslator.queryDevice( kObjectId.toString() );
		}
		catch( Exception e) 
		{
			// The two checked exception types are rethrown as new instances without the original
			// cause. Anything else, including runtime exceptions, is wrapped in a
			// CommunicationException.
			if ( e instanceof InvalidValueException ) 
			{
				throw new InvalidValueException(); 
			} 
			else 
			if ( e instanceof InvalidObjectIdException ) 
			{
				throw new InvalidObjectIdException();
			} 
			else 
			{
				throw new CommunicationException( e );
			}
		}
		// Absent data and values the validator rejects both end in InvalidValueException, so a
		// normal return always carries a converted, validated value.
		if( null != newValue && newValue.isDataPresent() )
		{
			Object convertedValue = theConverter.convertToComponentFormat( newValue );
			if( theValidator.validateValue( convertedValue ))
			{
				result.setValue( convertedValue );
			}
			else
			{
		        if ( M11Debug.Development ){
					M11Debug.log("LoadPower validate failed " + newValue);
		        }
				throw new InvalidValueException();
			}
		}
		else
		{
	        if ( M11Debug.Development ){
				M11Debug.log("LoadPower not present " + newValue);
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
			if( result.hasError())
			{
				throw new InvalidValueException();
			}
		}
		catch( InvalidObjectIdException wontHappen )
		{
			// won't happen, only supported oid.
		}

		// The cast relies on the converter producing a Float for this oid.
		Float new_value = (Float) result.getValue();
		
		// Float.equals compares values, so an unchanged reading yields null, not an empty Vector.
		// Otherwise the Vector holds exactly one DataChange with the new value.
		if ( null == theCachedValue || !theCachedValue.equals( new_value ))
		{
			theCachedValue = new_value;
			changes = new Vector();
			changes.addElement( new DataChange( kObjectId, theCachedValue ));
		}
		return changes;
	}
	
}
