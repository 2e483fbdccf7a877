/*
 * Keeps the date of the last self test as a Date in permanent storage, under the component id and
 * a fixed key, with an in-memory cache. There is no default value: when storage yields no date,
 * getNonCachedData returns an error result instead of a value. setData accepts any non-null Date,
 * writes it only when it differs from the cache, and returns a DataChange for the new value.
 * validateResponse accepts every date, so a stored date is never discarded.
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
import com.meldevo.m11.components.USBPowerSource.Formatters.DateFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestDate;

import java.util.Date;

public class SelfTestDate extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * Filled only by getData type 0 or by a successful setData. getData type 1 reports
	 * availability from this field.
	 */
	private Date theCachedValue;

	private static final String kDataObjectName = "SelfTestDate";
	private static final ObjectId kObjectId = LastSelfTestDate.kOid;
	private static final String kConfigurationKey = "SelfTestDate";


	public SelfTestDate(IConfiguration aConfiguration) {

		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		this.setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException  {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("SelfTestDate invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();
		
		

		switch (aGetType) {
			// Exceptions from the uncached read, including a stored entry that is not a Date, are
			// swallowed and leave the cache null.
			case 0 : {
				if (theCachedValue == null) {
					try {
						ret_value = getNonCachedData(kObjectId);
						theCachedValue = (Date) ret_value.getValue();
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
			// Type 3 returns a DateFormatter bound to this object rather than the date itself.
			case 3 : {
				ret_value.setValue(new DateFormatter(this));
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
			DEBUG.Trace("SelfTestDate invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		// Starts null, so a StorageEntryException from the read, or a stored null, ends on the
		// error branch below.
		Date new_value = null;

		try {
			new_value = (Date) thePermanentStorage.readData(theComponentId, kConfigurationKey);
			if (!validateResponse(new_value)) {
				new_value = null;
			}
		}
		catch (StorageEntryException useDefault) {
		}
		// Callers get an error result rather than a value when no date is available.
		if (null != new_value) {
			result.setValue(new_value);
		} else {
			result.setError();
		}
		return result;
	}

	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws
			InvalidObjectIdException, CommunicationException, InvalidValueException {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("SelfTestDate invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// A null aResult, a null value or a non-Date value throws InvalidValueException.
		// validateResponse rejects nothing.
		if (null != aResult 
			&& null != aValue 
			&& aValue instanceof Date && validateResponse((Date)aValue)) {

			Date new_value = (Date)aValue;
			DataChange aDataChange = null;

			try {
				// Date objects compare by their millisecond time, so resending an equal date skips
				// the write, returns null and still marks aResult successful.
				if (null == theCachedValue || !new_value.equals(theCachedValue)) {
					thePermanentStorage.writeData(theComponentId, kConfigurationKey, new_value);
					theCachedValue = new_value;
					aDataChange = new DataChange(anObjectId, theCachedValue);
				}
				aResult.setSuccessful(true);
			}
			catch (StorageEntryException e) {
				DEBUG.Trace("SelfTestDate Storage Entry Exception");
				aResult.setSuccessful(false);
			}
			return aDataChange;
		}
		DEBUG.Trace("SelfTestDate Verification failed");
		throw new InvalidValueException();
	}


	/**
	 * Returns true for every argument, including null, without reading it.
	 */
	private boolean validateResponse(Date aValue) {

		boolean ret_value = true;

		return ret_value;
	}
}
