/*
 * Keeps the output load threshold as an Integer in permanent storage, under the component id and a
 * fixed key, and caches it after the first read or write. getNonCachedData reads storage and falls
 * back to 100 when the read fails or the value is outside 20 to 100. getData type 0 fills the
 * cache from it once. setData checks the type and the range, writes storage only when the value
 * differs from the cache, and reports the change as a DataChange.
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

public class OutputLoadThreshold extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * Null until a type-0 read or a successful setData. getData type 1 reports availability from
	 * this field alone.
	 */
	private Integer theCachedValue;

	private static final String kDataObjectName = "OutputLoadThreshold";
	private static final ObjectId kObjectId = 
		com.meldevo.m11.ds.powersource.output.OutputLoadThreshold.kOid;
	private static final String kConfigurationKey = "OutputLoadThreshold";
	/**
	 * Used both when the storage read fails and when the stored value fails the 20 to 100 range
	 * check.
	 */
	private static final Integer kDefaultValue = new Integer(100);
	private static final int kMinValue = 20;
	private static final int kMaxValue = 100;


	public OutputLoadThreshold(IConfiguration aConfiguration) {

		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		this.setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException  {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("OutputLoadThreshold invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();

		switch (aGetType) {
			// A stored entry that is not an Integer makes the cast in getNonCachedData throw. The
			// catch below swallows that, which leaves the cache null and puts a null value in the
			// result.
			case 0 : {
				if (theCachedValue == null) {
					try {
						ret_value = getNonCachedData(kObjectId);
						theCachedValue = (Integer)ret_value.getValue();
					}
					catch (Exception wontHappen) {
						; // Ignore all exceptions.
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
			DEBUG.Trace("OutputLoadThreshold invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		// Example: a stored 150 or 5 is replaced by 100, while a stored 20 is kept. A
		// StorageEntryException from the read leaves this default in place.
		Integer new_value = kDefaultValue;

		try {
			new_value = (Integer)thePermanentStorage.readData(theComponentId, kConfigurationKey);
			if (!validateResponse(new_value)) {
				new_value = kDefaultValue;
			}
		}
		catch (StorageEntryException useDefault) {
		}
		result.setValue(new_value);
		return result;
	}

	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) 
			throws InvalidObjectIdException, CommunicationException, InvalidValueException {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("OutputLoadThreshold invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// A null aResult, a non-Integer or an out-of-range value such as 10 all fall through to
		// the InvalidValueException at the end, so nothing is written.
		if (null != aResult 
			&& null != aValue 
			&& aValue instanceof Integer && validateResponse((Integer)aValue)) {

			Integer new_value = (Integer)aValue;
			DataChange aDataChange = null;

			try {
				// Storage is written before the cache, so a failed write keeps the old cached
				// value and returns null with aResult marked unsuccessful. Sending the cached
				// value again skips storage, returns null and still reports success.
				if (null == theCachedValue || !new_value.equals(theCachedValue)) {
					thePermanentStorage.writeData(theComponentId, kConfigurationKey, new_value);
					theCachedValue = new_value;
					aDataChange = new DataChange(anObjectId, theCachedValue);
				}
				aResult.setSuccessful(true);
			}
			catch (StorageEntryException e) {
				DEBUG.Trace("OutputLoadThreshold Storage Entry Exception");
				aResult.setSuccessful(false);
			}
			return aDataChange;
		}
		DEBUG.Trace("OutputLoadThreshold Verification failed");
		throw new InvalidValueException();
	}

	private boolean validateResponse(Integer aValue) {

		// Accepts 20 through 100 inclusive. For example, 20 and 100 pass, while 19 and 101 fail.
		boolean ret_value = true;

		// Pick appropriate ranges.
		if (aValue.intValue() > kMaxValue || aValue.intValue() < kMinValue) {
			ret_value = false;
		}
		return ret_value;
	}
}
