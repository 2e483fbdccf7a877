/*
 * Keeps one floating-point high temperature threshold for probe 1 in the component's permanent
 * storage under a fixed key, reachable through a single object id. getData answers value,
 * availability and formatter requests. A value request with an empty cache loads through
 * getNonCachedData, which reads storage or falls back to 60, and then keeps the result in the
 * cache. setData range-checks a new value, writes it to storage only when it differs from the
 * cache, then updates the cache and reports the change. The cached value is the only state the
 * read and write paths share.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

/**
 * Data object class for HiTempThresholdProbe1
 * 
 * A data object that manages a hi temperature threshold.
 */

public class HiTempThresholdProbe1 extends BaseDataObject implements IReadableDataObject, IWritableDataObject{

	//-------------------------------------------------------------------------
	// Private Data Members
	//-------------------------------------------------------------------------
	
	// -- Storage --
	private String theCurrentValue = null;
	/**
	 * Storage handle and component id come from the configuration at construction, and every read
	 * and write pairs them with kConfigurationKey.
	 */
	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * Null until a value request loads it or setData stores one. Availability requests look only
	 * at this field, so before the first value read they report unavailable.
	 */
	private Float theCachedValue;
	
	//-------------------------------------------------------------------------
	// Private Static Constants
	//-------------------------------------------------------------------------
	
	private static final ObjectId kObjectId = com.meldevo.m11.ds.environment.temperature.HiTempThresholdProbe1.kOid;
	private static final String kConfigurationKey = "HiTempThresholdProbe1";
	private static final String kDataObjectName = "HiTempThresholdProbe1";
	/**
	 * Returned when storage has no entry for the key: with no entry a value request yields 60.0.
	 */
	private static final int kDefaultValue = 60;
	
	//-------------------------------------------------------------------------
	// Public Methods
	//-------------------------------------------------------------------------
	
	public HiTempThresholdProbe1( IConfiguration aConfiguration ){
		 thePermanentStorage  = aConfiguration.getPermanentStorage();
		 theComponentId = aConfiguration.getComponentId();
		 setDataObjectName(kDataObjectName);
		// The id registered here is the only one the other methods accept; null or any other id
		// raises InvalidObjectIdException.
		addSupportedOid(kObjectId);
	}
	
	//-------------------------------------------------------------------------
	// IReadableDataObject Methods
	//-------------------------------------------------------------------------

	public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
		if ( anObjectId == null || !anObjectId.equals(kObjectId) )
			throw new InvalidObjectIdException();

		GetResult ret_value = new GetResult(); 
		
		// aGetType picks the request: 0 value, 1 availability, 3 formatter. Any other number, 2
		// included, returns a result flagged as an error.
		switch (aGetType) {
		case 0: // value
 			if (theCachedValue == null){
 				try {
 					// Any exception here, such as a stored object that is not a Float, is caught
 					// below and leaves the cache null. The result is then flagged as an error, and
 					// the next value request tries storage again.
 					ret_value = getNonCachedData(kObjectId);
 					theCachedValue = (Float) ret_value.getValue();
 				} catch (Exception wontHappen) {
 					DEBUG.Trace("HiTempThresholdProbe1 Exception");
 				}
			}
			if (theCachedValue != null)
				ret_value.setValue(new Float(theCachedValue.floatValue()));
			else
				ret_value.setError();
			break;
		case 1: // availability
				// Reflects only whether the cache is filled; it never triggers a storage read.
				ret_value.setValue(new Availability( theCachedValue != null ) );
			break;
		case 3: // formatter
			ret_value.setValue(new NumberFormatter(this));
			break;
		default:
			// unknown request, fail
			ret_value.setError();
			break;
		}
		
		return ret_value;
	}

	

	public GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException {

		if ( anObjectId == null || !anObjectId.equals(kObjectId) )
			throw new InvalidObjectIdException();
		
		GetResult result = new GetResult(); 
		// Preset to the default so that a missing entry, signalled by StorageEntryException, still
		// produces a value.
		Float new_value = new Float(kDefaultValue);
		
		// retrieve value from storage
		try {
			// A stored value is returned as it is, without the range check that setData applies.
			new_value = (Float) thePermanentStorage.readData(theComponentId, kConfigurationKey );
		}
		catch( StorageEntryException e ) {
			// ignore, use default value
		} 

		result.setValue(new_value);
		return result;
		
	}

	
	//-------------------------------------------------------------------------
	// IWritableDataObject methods
	//-------------------------------------------------------------------------
	
	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
				throws InvalidObjectIdException, CommunicationException, InvalidValueException {

		if ( anObjectId == null || !anObjectId.equals(kObjectId) ) 
			throw new InvalidObjectIdException();
		
		// The value must be a Float inside verifyValue's range before storage is touched; a null
		// or out-of-range value leaves storage and cache unchanged.
		if ( aValue == null || !verifyValue((Float)aValue) )  
			throw new InvalidValueException();
		
		DataChange aDataChange = null;

		try {
			// has the value changed?
			if ( null == theCachedValue || !aValue.equals(theCachedValue) ) {
				// Storage is written first and the cache updated only after the write returns, so
				// a failed write leaves the cache as it was. With 60.0 cached, setting 60.0 skips
				// the write and returns null; setting 70.0 writes, caches and returns a
				// DataChange.
				thePermanentStorage.writeData( theComponentId, kConfigurationKey, aValue );			
				
				// create a data change
				theCachedValue = (Float)aValue;
				
				// Carries the id and the new value; callers get null instead when nothing changed.
				aDataChange = new DataChange(
						anObjectId,
						theCachedValue
				);
			}

			// always succeed
			aResult.setSuccessful( true );

		}
		catch( StorageEntryException e ) {

			// The caller's SetResult is marked unsuccessful before the failure is rethrown as
			// CommunicationException, so both signals reach the caller.
			DEBUG.Trace("HiTempThresholdProbe1 Storage Entry Exception");

			// clean up 
			aResult.setSuccessful( false );

			// if storage access failed
			throw new CommunicationException(e);		
		}
		
		return aDataChange;
	}
	
	
	/**
	 * Tests the truncated integer part against 0 to 80 inclusive: 80.9 truncates to 80 and passes,
	 * 81.0 fails, and -0.5 truncates to 0 and passes.
	 */
	private boolean verifyValue( Float aValue ) {
		boolean ret_value = true;
		// add any additional validation here
		if ( aValue.intValue() > 80 || aValue.intValue() < 0 ) ret_value = false;
		return ret_value;
	}

}
