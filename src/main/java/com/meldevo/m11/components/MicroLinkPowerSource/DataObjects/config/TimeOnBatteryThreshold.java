/*
 * Keeps a time-on-battery threshold setting in permanent storage under the component id from the
 * configuration, with an in-memory cache. getData loads the cache lazily through getNonCachedData
 * on its first value read. setData checks a new value, writes it through to storage and updates
 * the cache. getNonCachedData falls back to 300 when the entry is missing or out of range, and
 * validateResponse bounds values to 0..3600 on both read and write. getData, getNonCachedData and
 * setData are synchronized, so the lazy load and a concurrent write cannot interleave.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;

public class TimeOnBatteryThreshold extends BaseDataObject implements IReadableDataObject, 
															IWritableDataObject{
	private IPermanentStorage thePermanentStorage; 
	private ComponentID theComponentId;
	/**
	 * Null until the first value read or successful write. getData reports not available while it
	 * is null, and setData uses null to force the first write.
	 */
	private Integer theCachedValue;
	private static final String kDataObjectName = "TimeOnBatteryThreshold";
	private static final ObjectId kObjectId = 
							com.meldevo.m11.ds.powersource.battery.TimeOnBatteryThreshold.kOid;
	private static final String kConfigurationKey = "TimeOnBatteryThreshold";
	/**
	 * Used when the stored entry is absent or fails validateResponse.
	 */
	private static final Integer kDefaultValue = new Integer(300);
	private static final int kMaxValue = 3600;
	
	public TimeOnBatteryThreshold(IConfiguration aConfiguration) {
		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}

	/**
	 * @throws NotInitializedException 
	 */
	public synchronized GetResult getData(ObjectId anObjectId, int aGetType)
								throws InvalidObjectIdException, NotInitializedException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		
		GetResult ret_value = new GetResult();
		
		switch(aGetType) {
		case 0:
			// load the stored value on first access
			if(theCachedValue == null) {
				// If the load throws, the cache stays null and a null value is returned, so the
				// next value read tries the load again.
				try {
					ret_value = getNonCachedData(kObjectId);
					theCachedValue = (Integer)ret_value.getValue();
				} catch (Exception wontHappen){}
			}
			ret_value.setValue(theCachedValue);
			break;
		// Reports only whether a value is cached; this branch never triggers the storage load.
		case 1:
			ret_value.setValue(
					(null == theCachedValue ? kNotAvailable : kAvailable));
			break;
		case 3:
			ret_value.setValue(new NumberFormatter(this));
			break;
		default:
			ret_value.setError();
			break;
		}
		
		return ret_value;
	}

	@Override
	public synchronized GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException,
			InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();
		// Starts at the default, so a StorageEntryException leaves 300 in the result.
		Integer new_value = kDefaultValue;
		try {
			new_value = (Integer)thePermanentStorage.readData(theComponentId, kConfigurationKey);
			// A stored 4000 exceeds kMaxValue, so 300 is returned instead; the stored entry itself
			// is not rewritten.
			if (!validateResponse(new_value))
				new_value = kDefaultValue;
		}
		catch (StorageEntryException useDefault) { }
		result.setValue(new_value); 
		return result;
	}
	
	public synchronized DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
				throws InvalidObjectIdException, CommunicationException,
				InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		
		// Rejects a null result holder, a non-Integer and anything outside 0..3600 before touching
		// storage; for example 3600 passes and 3601 throws InvalidValueException.
		if( null == aResult
			|| null == aValue
			|| !(aValue instanceof Integer)
			|| !validateResponse((Integer)aValue) ) {
			DEBUG.Trace(kDataObjectName + " Verification failed");
			throw new InvalidValueException();
		}
		
		Integer new_value = (Integer)aValue;
		DataChange aDataChange = null;
		
		try {
			// Storage is written only when the value differs from the cache or nothing is cached
			// yet. Setting 600 twice writes once, and the second call returns null with success
			// set.
			if( null == theCachedValue
				|| !new_value.equals(theCachedValue) ) {
				thePermanentStorage.writeData(
					theComponentId, kConfigurationKey, new_value );
				theCachedValue = new_value;
				aDataChange =
					new DataChange( anObjectId, theCachedValue );
			}
			// Success is reported both after a write and on the no-change path.
			aResult.setSuccessful( true );
		} catch (StorageEntryException e) {
			// The cache assignment above is skipped when writeData throws, so the cache keeps its
			// old value and null is returned.
			DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
			aResult.setSuccessful( false );
		}
		return aDataChange;
	}
	
	
	/**
	 * Inclusive range check: 0 and 3600 are valid, -1 and 3601 are not.
	 */
	private boolean validateResponse(Integer aValue) {
		boolean ret_value = true;
		if (aValue.intValue() < 0 || aValue.intValue() > kMaxValue)
			ret_value = false;
		return ret_value;
	}
}
