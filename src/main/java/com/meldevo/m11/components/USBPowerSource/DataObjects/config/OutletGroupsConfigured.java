/*
 * Exposes one read-only setting under a single object id, and it always reads as the string "1".
 * getData serves requests by type: type 0 fills the cache once from getNonCachedData and returns
 * it, type 1 reports whether the cache is filled, type 3 returns a SimpleFormatter bound to this
 * object, and any other type gives an error result. setData only checks the object id. All three
 * methods are synchronized on the instance, so the cache check and fill in getData cannot
 * interleave with another caller.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.M11Debug;

public class OutletGroupsConfigured extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

	/**
	 * Null until the first type-0 read. Nothing else assigns it, so from then on it always holds
	 * "1".
	 */
	private String theCachedValue;

	private static final String kDataObjectName = "OutletGroupsConfigured";
	private static final ObjectId kObjectId = 
		com.meldevo.m11.ds.powersource.microlink.OutletGroupsConfigured.kOid;
	private static final String kTrue = "1";


	public OutletGroupsConfigured() {

		this.setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);

	}

	public synchronized GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException  {

		if (!supportsOid(anObjectId)) {
			if(M11Debug.Development)
				M11Debug.log("OutletGroupsConfigured invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();

		switch (aGetType) {
			// The first call replaces ret_value with the uncached result and keeps its value.
			// Later calls skip the lookup and return the cached "1".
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
			// Reports kNotAvailable until a type-0 read has filled the cache.
			case 1 : {
				ret_value.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
				// Test me for definition of a cached value.
				break;
			}
			case 3 : {
				ret_value.setValue(new SimpleFormatter(this));
				break;
			}
			default : {
				ret_value.setError();
				break;
			}
		}
		return ret_value;
	}

	public synchronized GetResult getNonCachedData(ObjectId anObjectId) throws 
				InvalidObjectIdException, CommunicationException, InvalidValueException {

		if (!supportsOid(anObjectId)) {
			if(M11Debug.Development)
				M11Debug.log("OutletGroupsConfigured invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		result.setValue(kTrue);
		return result;
	}

	/**
	 * Rejects a foreign id, then returns null without storing the value, touching the cache or
	 * setting aResult.
	 */
	public synchronized DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) 
				throws InvalidObjectIdException, CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)) {
            if(M11Debug.Development)
                M11Debug.log("OutletGroupsConfigured invalid oid exception");
            throw new InvalidObjectIdException();
        }

		DataChange aDataChange = null;
		return aDataChange;
	}

}
