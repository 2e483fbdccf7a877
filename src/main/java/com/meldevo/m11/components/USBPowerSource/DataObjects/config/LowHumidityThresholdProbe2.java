/*
 * Holds the low humidity alarm threshold for probe 2 as an Integer. The value is kept in permanent
 * storage under the component id and a fixed name, and is cached in memory after the first read or
 * write. getData serves the value, an availability flag and a number formatter for the one object
 * id registered in the constructor. A value request goes through getNonCachedData only while the
 * cache is empty. setData range-checks through verifyValue, writes storage only when the value
 * differs from the cache, and then updates the cache.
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
 * Humidity threshold for low alarm
 * 
 */
public class LowHumidityThresholdProbe2 extends BaseDataObject implements
		IReadableDataObject, IWritableDataObject {

	private String theCurrentValue = null;
	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	private static final ObjectId kObjectId = com.meldevo.m11.ds.environment.humidity.LowHumidityThresholdProbe2.kOid;
	private final static String kConfigurationKey = "LowHumidityThresholdProbe2";
	private final static String kDataObjectName = "LowHumidityThresholdProbe2";
	private static final int kDefaultValue = 0;
	/**
	 * Null until the first successful value read or accepted write; availability reports false
	 * while it is null.
	 */
	private Integer theCachedValue;

	/**
	 * Constructor
	 * 
	 * @param aConfiguration
	 *            LowHumidityThresholdProbe2 configuration object
	 */
	public LowHumidityThresholdProbe2(IConfiguration aConfiguration) {
		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();
		setDataObjectName(kDataObjectName);
				
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		if ((anObjectId != null) && (anObjectId.equals(kObjectId))) {
			GetResult ret_value = new GetResult();

			switch (aGetType) {
			case 0: // value
				// Storage is read only while the cache is empty; after that the cached number is
				// served, so later changes to the stored entry are not picked up here.
				if (theCachedValue == null) {
					try {
						ret_value = getNonCachedData(kObjectId);
						theCachedValue = (Integer) ret_value.getValue();
					} catch (Exception wontHappen) {
						DEBUG.Trace(kDataObjectName+" Exception");
					}
				}
				if (theCachedValue != null) {
					// Hands out a new Integer holding the cached number rather than the cached
					// object itself.
					ret_value.setValue(new Integer(theCachedValue.intValue()));
				} else {
					ret_value.setError();
				}
				break;

			case 1: // availability
				// Availability comes from the cache state only and does not trigger a storage
				// read, so it is false before any value request or write.
				ret_value.setValue(new Availability(theCachedValue != null));
				break;

			case 3: // formatter
				ret_value.setValue(new NumberFormatter(this));
				break;

			default:
				ret_value.setError();
				break;
			}

			return ret_value;
		} else {
			throw new InvalidObjectIdException();
		}

	}

	public GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException {
		if ((anObjectId != null) && (anObjectId.equals(kObjectId))) {
			GetResult result = new GetResult();

			// A StorageEntryException from readData leaves this default of 0 in place; unlike
			// setData, the stored number is not range-checked on this path.
			Integer new_value = new Integer(kDefaultValue);
			try {
				// The entry is looked up by kDataObjectName, the same name setData writes under;
				// the result is not cached here.
				new_value = (Integer) thePermanentStorage.readData(
						theComponentId, kDataObjectName);
			} catch (StorageEntryException e) {
			}
			result.setValue(new_value);

			return result;
		} else {
			throw new InvalidObjectIdException();
		}
	}

	public DataChange setData(ObjectId anObjectId, Object aValue,
			SetResult aResult) throws InvalidObjectIdException,
			CommunicationException, InvalidValueException {
		if ((anObjectId != null) && (anObjectId.equals(kObjectId))) {
			// The cast expects an Integer, so another type fails with ClassCastException before
			// the range check runs.
			if ((aValue == null) || (!verifyValue((Integer) aValue))) {
				throw new InvalidValueException();
			}
			DataChange aDataChange = null;
			try {
				// check to see if the value actually changed
				if (null == theCachedValue
						|| !aValue.equals(theCachedValue)) {

					// Storage is written before the cache is updated, so a failed write leaves the
					// previous cached value intact. Setting the same value again skips storage and
					// returns a null DataChange, yet still reports success.
					thePermanentStorage.writeData(theComponentId,
							kDataObjectName, aValue);
					theCachedValue = (Integer) aValue;
					
					aDataChange = new DataChange(anObjectId, theCachedValue);

				}
				aResult.setSuccessful(true);				
				return aDataChange;
			} catch (StorageEntryException e) {
				DEBUG.Trace(kDataObjectName+" Storage Entry Exception");
				// The failure is reported both through aResult and as a CommunicationException
				// wrapping the storage error.
				aResult.setSuccessful(false);
				throw new CommunicationException(e);
			} 

		} else {
			throw new InvalidObjectIdException();
		}
	}

	/**
	 * Accepts 0 through 90 inclusive: 90 passes, while 91 or -1 fails.
	 */
	private boolean verifyValue(Integer aValue) {
		boolean ret_value = true;
		if ((aValue.intValue() > 90) || (aValue.intValue() < 0)) {
			ret_value = false;
		}
		return ret_value;
	}

}
