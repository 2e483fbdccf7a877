/*
 * Keeps the last self-test result as a String in permanent storage, under the component id and a
 * fixed key, with a cache filled by the first type-0 read or by a successful write.
 * getNonCachedData returns the stored string, or "NO" when the read throws StorageEntryException.
 * setData accepts any non-null String with no further check, writes it only when it differs from
 * the cache, and reports the change as a DataChange. Type-3 reads return a TranslatingFormatter
 * bound to this object.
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
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestResult;

public class SelfTestResult extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	/**
	 * Null until getData type 0 or setData fills it. getData type 1 reports availability from this
	 * field alone.
	 */
	private String theCachedValue;
		
	private static final String kDataObjectName = "SelfTestResult";
	private static final ObjectId kObjectId = LastSelfTestResult.kOid;
	private static final String kConfigurationKey = "SelfTestResult";
	/**
	 * Returned only when the storage read throws StorageEntryException. Whatever the read returns
	 * otherwise replaces it unchecked.
	 */
	private static final String kDefaultValue = "NO";


	public SelfTestResult(IConfiguration aConfiguration) {

		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		this.setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException  {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("SelfTestResult invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();

		switch (aGetType) {
			// A stored entry that is not a String makes the cast fail. The catch below swallows
			// that, leaving the cache null and returning a null value.
			case 0 : {
				if (theCachedValue == null) {
					try {
						ret_value = getNonCachedData(kObjectId);
						theCachedValue = (String) ret_value.getValue();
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
			case 3 : {
				ret_value.setValue(new TranslatingFormatter(this));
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
			DEBUG.Trace("SelfTestResult invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		String new_value = kDefaultValue;

		try {
			new_value = (String) thePermanentStorage.readData(theComponentId, kConfigurationKey);
		}
		catch (StorageEntryException useDefault) {
		}
		result.setValue(new_value);
		return result;
	}

	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws
			InvalidObjectIdException, CommunicationException, InvalidValueException {

		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("SelfTestResult invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// Any non-null String passes, including an empty one. No content check is made.
		if (null != aResult 
			&& null != aValue 
			&& aValue instanceof String) {

			String new_value = (String)aValue;
			DataChange aDataChange = null;

			try {
				// String.equals compares content, so resending "NO" while "NO" is cached skips the
				// write, returns null and still reports success. If the write throws, the cache
				// keeps its old value.
				if (null == theCachedValue || !new_value.equals(theCachedValue)) {
					thePermanentStorage.writeData(theComponentId, kConfigurationKey, new_value);
					theCachedValue = new_value;
					aDataChange = new DataChange(anObjectId, theCachedValue);
				}
				aResult.setSuccessful(true);
			}
			catch (StorageEntryException e) {
				DEBUG.Trace("SelfTestResult Storage Entry Exception");
				aResult.setSuccessful(false);
			}
			return aDataChange;
		}
		DEBUG.Trace("SelfTestResult Verification failed");
		throw new InvalidValueException();
	}

}
