/*
 * Reads and writes the low battery runtime setting. The device works in seconds and the component
 * in minutes, stored as decimal strings. getNonCachedData divides the device value by 60 and
 * forces it into the validator's allowed values. setData multiplies by 60, writes, then refreshes
 * the cache through updateData with up to three attempts. getData answers from that cache, or
 * lists the allowed values.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.DelayStringValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.StringValidatorConverter;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

public class LowBatteryRuntime extends BaseDataObject implements
		IReadableDataObject, IWritableDataObject, IUpdatableDataObject {
	private IDeviceTranslator theDeviceTranslator; 
	/**
	 * Written only by updateData, so after setData it holds what the device reported back, not the
	 * value that was requested.
	 */
	private String theCachedValue = null; // minutes
	/*
	 * The device reports Low Battery Runtime in seconds,
	 * the component uses minutes.
	 */
	private static final String kDataObjectName = "LowBatteryRuntime";	

	private static final ObjectId kObjectId = 
		com.meldevo.m11.ds.powersource.configuration.LowBatteryRuntime.kOid;

	private StringValidatorConverter theValidatorConverter;
	private DelayStringValidator theValidator;
	private static final int kSecInMinutes = 60; // mlp device data returned in secs
	
	/**
	 * constructor  
	 * @param aDeviceTranslator
	 */
	public LowBatteryRuntime(IDeviceTranslator aDeviceTranslator)
	{
		theDeviceTranslator = aDeviceTranslator;
		
        // initialize the data object
		setDataObjectName( kDataObjectName );
		setDynamic( true );
				
		addSupportedOid( kObjectId );

		// The validator checks minute strings, lists the allowed values for getData type 2, and
		// supplies a substitute for out-of-range readings.
		theValidator = new DelayStringValidator(2, 23, 3);
	}

	/**
	 * getData
	 * @param anObjectId
	 * @param aGetType
	 * @return
	 * @throws InvalidObjectIdException
	 * @throws NotInitializedException 
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
		throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			if (M11Debug.Development){
				M11Debug.log("LowBatteryRuntime invalid oid exception for ");
	        }
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		switch (aGetType) {
			case 0: // cached value
				if( null==theCachedValue ) {
					throw new NotInitializedException();
				}
				result.setValue(theCachedValue);
				break;
			case 1: // cached value available
				result.setValue( null == theCachedValue ? 
				                 kNotAvailable : kAvailable ); 
				break;
			// Allowed values come straight from the validator and do not need a cached reading.
			case 2: // allowed values
				result.setValue( theValidator.getAllowedValues() );
				break;
			case 3: // custom formatter
				result.setValue( new NumberFormatter( this ));
				break;
				
			default:
				result.setError();	
		}			
		return result;
	}


	// IReadableDataObject abstract method Implementation
	@Override
	public GetResult getNonCachedData(ObjectId anObjectId)
		throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		if( ! supportsOid( anObjectId )) {
			if (M11Debug.Development){
				M11Debug.log("LowBatteryRuntime invalid oid exception");
			}
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();
		IUsageData newValue = null;

		try{
			newValue = theDeviceTranslator.queryDevice( kObjectId.toString() );
		} catch( Exception any){
			// Checked exceptions are rethrown as the same instance; every other failure is wrapped
			// in a CommunicationException.
			if ( any instanceof InvalidValueException ) {
				throw (InvalidValueException) any; 
			} else if ( any instanceof InvalidObjectIdException ) {
				throw (InvalidObjectIdException) any;
			} else {
				throw new CommunicationException(any);
			}
		}
		if( null != newValue && newValue.isDataPresent() ){ //data present
			if (newValue.toString()!=null) {
				// Received data in seconds, convert it to minutes by dividing by 60
				String minutes = String.valueOf(newValue.toLong().intValue() / kSecInMinutes);
				// A reading outside the allowed values is not an error here. It is replaced by the
				// validator's getLargeAllowedValue result, and that value is returned and later
				// cached.
				if (theValidator.validateValue(minutes)){
					result.setValue( minutes );
				}
				else{
					String tmp = theValidator.getLargeAllowedValue(minutes);
					if ( M11Debug.Development ){
						M11Debug.log("LowBatteryRuntime validate failed "
				                     + minutes + " min, changed " + tmp);
					}
					result.setValue( tmp );
				}
			}
			else{
				if ( M11Debug.Development ){
					M11Debug.log("LowBatteryRuntime null " + newValue);
				}
				throw new InvalidValueException();
			}
		} else {
			if ( M11Debug.Development ){
				M11Debug.log("LowBatteryRuntime not present " + newValue);
			}
			throw new InvalidValueException();
		}
		return result;
	}
	

	// IWritableDataObject abstract method Implementation
	public DataChange setData( ObjectId anObjectId, Object aValue, SetResult aResult)
	throws InvalidObjectIdException, CommunicationException, InvalidValueException{
		DataChange data_change = null;
		if( ! supportsOid( anObjectId )) {
			if (M11Debug.Development){
				M11Debug.log("LowBatteryRuntime invalid oid exception");
			}
			throw new InvalidObjectIdException();
		}
		// aResult is required because its success flag is set after the write. Non-String values
		// are rejected, since the minutes are parsed from the string.
		if (aResult == null || aValue == null || !(aValue instanceof java.lang.String) ){
			throw new InvalidValueException();
		}
		else {
			Integer seconds;
			try{
			 
				// set value is in minutes, multiply by 60 to get seconds as the unit
				seconds = (Integer.parseInt(aValue.toString()) * kSecInMinutes);  
				if (M11Debug.Development){
					M11Debug.log(">> seconds: " + seconds);
					}
				
				theDeviceTranslator.writeToDevice( kObjectId.toString(), seconds );				
			} catch ( Exception any ) {
				if ( any instanceof InvalidValueException ) {
					throw (InvalidValueException)any; 
				} else 
				if ( any instanceof InvalidObjectIdException ) {
					throw (InvalidObjectIdException)any;
				}else {
					throw new CommunicationException(any);
				}
			}
		}
		// This check only feeds a development log and does not change the outcome.
		if (!isUPSDataCurrent( kObjectId, aValue )){ 
			if (M11Debug.Development){
			M11Debug.log("Expected value not yet written to UPS: " 
			                           + aValue.toString());
				}
		}

	
		// Get PV data from UPS to keep the cache in sync,
		// updateData() provides appropriate change notification.
		synchronized (this){
			for (int i = 0; i < 3; i++){
				try{
					this.updateData();
					aResult.setSuccessful(true);
				}
				catch (Exception e){
					try{
						Thread.sleep(50);
					}
					catch (Exception ignored){
					}
					aResult.setSuccessful(false);
					if ((i == 2) && (OEMDebug.OEM)){
						OEMDebug.log( "Failed to updateData()" );
					}
					continue;
				}
				break;
			}
		}
		// Always returns a change. If all three attempts failed, it carries the previously cached
		// value, or null if none was ever cached.
		data_change = new DataChange(kObjectId, theCachedValue);
		return data_change;	
	}
	
	
	// IUpdatableDataObject abstract method Implementation
	public Vector updateData()
	throws InvalidValueException, CommunicationException
	{
		GetResult result = null;
		Vector changes = null;
		try {
			result = getNonCachedData( kObjectId );
			if ( result.hasError() ) {
				throw new InvalidValueException();
			}
		} catch ( InvalidObjectIdException wontHappen ) {
			// won't happen, only supported oid.
		}

		String newValue = (String) result.getValue();
		if (M11Debug.Development){
			M11Debug.log(">> UPSValue: " + newValue + " theCachedValue: " + theCachedValue);
			}
				
		// Returns null when the reading equals the cache, otherwise a Vector with one DataChange.
		// Because of this, setData's refresh sends notification only when the value actually
		// changed.
		if( null == theCachedValue || !theCachedValue.equals( newValue )){
			theCachedValue = newValue;
			changes = new Vector();
			changes.addElement( new DataChange( kObjectId, theCachedValue ));			
		}
		return changes;
	}
}
