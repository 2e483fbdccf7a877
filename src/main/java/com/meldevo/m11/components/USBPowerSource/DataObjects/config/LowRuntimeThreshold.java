/*
 * Holds the battery low runtime threshold as an Integer, kept in permanent storage under
 * kConfigurationKey and cached in memory. getData answers value, availability and formatter
 * requests for the object id registered in the constructor, loading the value through
 * getNonCachedData on the first value request. On load, a missing entry or a stored number outside
 * 0 to kMaxValue is replaced by the default of 5. setData validates, persists only real changes
 * and refreshes the cache; a storage failure is reported through the SetResult rather than thrown.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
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
 * Low Runtime Threshold data object implementation - contains data object
 * registration and set/get logic
 * 
 */
public class LowRuntimeThreshold extends BaseDataObject implements
		IReadableDataObject, IWritableDataObject {

	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * Null until the first value read or accepted write; both the availability and the value
	 * replies depend on it.
	 */
	private Integer theCachedValue;
	private static final String kDataObjectName = "LowRuntimeThreshold";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.LowRuntimeThreshold.kOid;
	private static final String kConfigurationKey = "LowRuntimeThreshold";
	/**
	 * Used when the entry is missing or holds an out-of-range number, so a fresh unit reads 5.
	 */
	private static final Integer kDefaultValue = new Integer(5);
	private static final int kMaxValue = 70;

	/**
	 * Constructor
	 * 
	 * @param aConfiguration
	 *            configuration object fo power source component
	 */
	public LowRuntimeThreshold(IConfiguration aConfiguration) {
		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}

	/**
	 * GetData implementation
	 * 
	 * @param anObjectId
	 * @param aGetType
	 * @throws com.meldevo.m11.arch.InvalidObjectIdException
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		// The constructor registers kObjectId through addSupportedOid, and this check relies on
		// that registration.
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();

		switch (aGetType) {

		case 1: // availability
			// Reflects only whether the cache is filled and never reads storage, so it reports not
			// available before the first value request.
			ret_value
					.setValue((null == theCachedValue) ? kNotAvailable
							: kAvailable);
			break;

		case 3: // formatter
			ret_value.setValue(new NumberFormatter(this));
			break;
			
		case 0: // value
			// If getNonCachedData throws, ret_value is still the fresh GetResult and the cache
			// stays null, so the reply carries a null value without an error flag.
			if (theCachedValue == null) {
				try {
					ret_value = getNonCachedData(kObjectId);
					theCachedValue = (Integer) ret_value.getValue();
				} catch (Exception wontHappen) {
				}
			}
			ret_value.setValue(theCachedValue);
			break;

		default:
			ret_value.setError();
			break;

		}
		return ret_value;
	}

	/**
	 * get non cached value
	 * 
	 * @throws com.meldevo.m11.arch.CommunicationException
	 *             , InvalidValueException
	 * @throws com.meldevo.m11.arch.InvalidObjectIdException
	 */
	public GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException,
			InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		GetResult result = new GetResult();

		// Starts from the default, so a StorageEntryException, swallowed below, still yields 5.
		Integer new_value = kDefaultValue;
		try {
			new_value = (Integer) thePermanentStorage.readData(theComponentId,kConfigurationKey);
			
			// A stored value outside 0..70, for example 90, is replaced by 5 rather than rejected;
			// the stored entry itself is not rewritten.
			if (!validateResponse(new_value)) {
				new_value = kDefaultValue;
			}
		} catch (StorageEntryException useDefault) {
		}

		result.setValue(new_value);
		return result;
	}

	/**
	 * setData method
	 * 
	 * @param anObjectId
	 *            object id
	 * @param aValue
	 *            new value
	 * @param aResult
	 *            where to store the results
	 * @throws com.meldevo.m11.arch.InvalidObjectIdException
	 */
	public DataChange setData(ObjectId anObjectId, Object aValue,
			SetResult aResult) throws InvalidObjectIdException,
			CommunicationException, InvalidValueException {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}
		// A null SetResult, a null or non-Integer value, or a value outside 0..70 all raise
		// InvalidValueException before storage is touched.
		if (null == aResult || null == aValue || !(aValue instanceof Integer)
				|| !validateResponse((Integer) aValue)) {
			DEBUG.Trace(kDataObjectName + " Verification failed");

			throw new InvalidValueException();
		}

		Integer new_value = (Integer) aValue;
		DataChange aDataChange = null;

		try {
			// An unchanged value skips the write and returns a null DataChange, yet is still
			// marked successful.
			if (null == theCachedValue || !new_value.equals(theCachedValue)) {
				// Written before the cache is updated, so a failed write keeps the old cached
				// value.
				thePermanentStorage.writeData(theComponentId,kConfigurationKey, new_value);
				theCachedValue = new_value;
				aDataChange = new DataChange(anObjectId, theCachedValue);
			}
			aResult.setSuccessful(true);

		} catch (StorageEntryException e) {
			// A storage failure is not thrown: the caller sees setSuccessful(false) and a null
			// DataChange.
			DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
			aResult.setSuccessful(false);
		}

		return aDataChange;
	}

	/**
	 * Validates new value of the low runtime threshold
	 * 
	 * @param aValue
	 *            value to validate
	 * @return true if value is OK, false other wise
	 */
	private boolean validateResponse(Integer aValue) {
		boolean ret_value = true;

		// Inclusive bounds: 0 and 70 pass, while -1 and 71 fail.
		if ((aValue.intValue() < 0) || (aValue.intValue() > kMaxValue)) {
			ret_value = false;
		}

		return ret_value;
	}

}
