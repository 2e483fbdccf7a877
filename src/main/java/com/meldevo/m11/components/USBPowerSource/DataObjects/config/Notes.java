/*
 * Holds a free-text note for the power source as a String of at most 255 characters, kept in
 * permanent storage under kConfigurationKey and cached in memory. getData answers value,
 * availability and simple formatter requests for the registered object id, loading through
 * getNonCachedData on the first value request. getNonCachedData replaces a missing, null or
 * over-long stored entry with kDefaultValue. setData validates, always rewrites storage, updates
 * the cache and emits a DataChange only when the text differs from what was cached.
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
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

/**
 * Power Source Notes data object implementation - contains data object
 * registration and set/get logic
 */
public class Notes extends BaseDataObject implements IReadableDataObject,
		IWritableDataObject {
	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * Null until the first value load or accepted write; availability depends only on this.
	 */
	private String theCachedValue;
	private static final String kDataObjectName = "Notes";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.identification.Notes.kOid;
	private final static String kConfigurationKey = "Notes";
	private static final String kDefaultValue = "";

	/**
	 * Constructor
	 * 
	 * @param aConfiguration
	 *            configuration object fo power source component
	 */
	public Notes(IConfiguration aConfiguration) {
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
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace(kDataObjectName + " invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();

		switch (aGetType) {

		case 1: // availability
			ret_value
					.setValue((null == theCachedValue) ? kNotAvailable
							: kAvailable);
			break;

		case 3: // formatter
			ret_value.setValue(new SimpleFormatter(this));
			break;
			
		case 0: // value
			// If getNonCachedData throws, the swallowed exception leaves the cache null, and the
			// reply carries a null value with no error flag.
			if (theCachedValue == null) {
				try {
					ret_value = getNonCachedData(kObjectId);
					theCachedValue = (String) ret_value.getValue();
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

		String new_value = kDefaultValue;
		try {
			new_value = (String) thePermanentStorage.readData(theComponentId,kConfigurationKey);
			// A null entry fails validateResponse and is replaced by kDefaultValue, as is any text
			// longer than 255 characters.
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
		// Rejects a null SetResult, a null or non-String value, and text over 255 characters
		// before storage is touched: a 255-character note passes, while 256 characters fail.
		if (null == aResult || null == aValue || !(aValue instanceof String)
				|| !validateResponse((String) aValue)) {
			DEBUG.Trace(kDataObjectName + " Verification failed");

			throw new InvalidValueException();
		}

		String new_value = (String) aValue;
		DataChange aDataChange = null;
		// compare against the previous value before it is overwritten
		boolean is_changed = (theCachedValue == null || !new_value.equals(theCachedValue));

		// Storage is written even when the text equals the cached value, so a repeated set still
		// rewrites the entry but returns a null DataChange.
		try {
			//saving the value
			thePermanentStorage.writeData(theComponentId,kConfigurationKey, new_value);
			// The cache is updated only after the write succeeds.
			theCachedValue = new_value;

		} catch (StorageEntryException e) {
			DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
			// A write failure marks the result unsuccessful and rethrows as
			// CommunicationException; no DataChange is produced, and the cache keeps its old text.
			aResult.setSuccessful(false);
			throw new CommunicationException(e);
		} 
		
		//generate data change only for changed values
		if (is_changed) {
			// Relies on is_changed, computed before the cache was overwritten; a comparison made
			// at this point would always find the values equal.
			aDataChange = new DataChange(anObjectId, theCachedValue);
		}
		aResult.setSuccessful(true);

		return aDataChange;

	}

	/**
	 * Validates new value of Notes object
	 * 
	 * @param aValue
	 *            value to validate
	 * @return true if value is OK, false other wise
	 */
	private boolean validateResponse(String aValue) {
		// Null is rejected, and the length limit is inclusive.
		return ((aValue != null) && (aValue.length() <= 255));
	}

}
