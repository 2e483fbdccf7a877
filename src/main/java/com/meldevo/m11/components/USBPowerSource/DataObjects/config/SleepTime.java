/*
 * Keeps the sleep time as an Integer in permanent storage, under the component id and a fixed key,
 * with a cache filled by the first type-0 read or by a successful write. getNonCachedData returns
 * the stored value, falling back to 0 when the read throws StorageEntryException. setData accepts
 * any Integer, writes it to storage only when it differs from the cache, and returns a DataChange
 * for the new value, or null when nothing changed. validateResponse accepts every value, so only a
 * storage exception produces the fallback.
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

public class SleepTime extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * Null until getData type 0 or setData fills it. getData type 1 reports availability from this
	 * field alone.
	 */
	private Integer theCachedValue;

	private static final String kDataObjectName = "SleepTime";
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.SleepTime.kOid;
	private static final String kConfigurationKey = "SleepTime";
	/**
	 * Returned when the storage read throws StorageEntryException. No range check replaces a
	 * stored value with it.
	 */
	private static final Integer kDefaultValue = new Integer(0);

//******************************************************************************
// PUBLIC FUNCTIONS
//******************************************************************************

	public SleepTime(IConfiguration aConfiguration) {

		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		this.setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException  {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("SleepTime invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();

		switch (aGetType) {
			case 0 : {
				if (theCachedValue == null) {
					try {
						// Exceptions from the uncached read, such as a stored entry that is not an
						// Integer, are swallowed. They leave the cache null and the returned value
						// null.
						ret_value = getNonCachedData(kObjectId);
						theCachedValue = (Integer) ret_value.getValue();
					}
					catch (Exception wontHappen) {
						;
					}
				}
				ret_value.setValue(theCachedValue);
				break;
			}
			case 1 : {
				ret_value.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
				// Test me for definition of a cached value.
				break;
			}
			// Type 3 returns a NumberFormatter bound to this object rather than the value itself.
			case 3 : {
				ret_value.setValue(new NumberFormatter(this));
				break;
			}
			default : {
				ret_value.setError();
				break;
			}
		}
		return ret_value;
	}

	public GetResult getNonCachedData(ObjectId anObjectId) throws
			InvalidObjectIdException, CommunicationException, InvalidValueException {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("SleepTime invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		Integer new_value = kDefaultValue;

		try {
			new_value = (Integer) thePermanentStorage.readData(theComponentId, kConfigurationKey);
			// validateResponse returns true for every value, so any stored Integer, negative ones
			// included, is returned as it is.
			if (!validateResponse(new_value)) {
				new_value = kDefaultValue;
			}
		}
		catch (StorageEntryException useDefault) {
		}
		result.setValue(new_value);
		return result;
	}

	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws
			InvalidObjectIdException, CommunicationException, InvalidValueException {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("SleepTime invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// A null aResult, a null value or a non-Integer value throws InvalidValueException. Every
		// Integer passes the range check.
		if (null != aResult
			&& null != aValue
			&& aValue instanceof Integer && validateResponse((Integer)aValue)) {

			Integer new_value = (Integer)aValue;
			DataChange aDataChange = null;

			try {
				// Storage is written before the cache, so a failed write leaves the old cached
				// value, marks aResult unsuccessful and returns null. A value equal to the cache
				// skips the write and returns null with success.
				if (null == theCachedValue || !new_value.equals(theCachedValue)) {
					thePermanentStorage.writeData(theComponentId, kConfigurationKey, new_value);
					theCachedValue = new_value;
					aDataChange = new DataChange(anObjectId, theCachedValue);
				}
				aResult.setSuccessful(true);
			}
			catch (StorageEntryException e) {
				DEBUG.Trace("SleepTime Storage Entry Exception");
				aResult.setSuccessful(false);
			}
			return aDataChange;
		}
		DEBUG.Trace("SleepTime Verification failed");
		throw new InvalidValueException();
	}

//******************************************************************************
// PRIVATE FUNCTIONS
//******************************************************************************

	private boolean validateResponse(Integer aValue) {

		// Returns true for every value, including null, without reading it.
		boolean ret_value = true;

		return ret_value;
	}
}
