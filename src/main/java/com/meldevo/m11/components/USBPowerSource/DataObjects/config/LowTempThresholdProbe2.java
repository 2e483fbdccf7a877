/*
 * Keeps the low temperature alarm threshold of probe 2 as a Float in permanent storage, named by
 * kDataObjectName under the component id. An in-memory copy is filled on the first value read or
 * on a successful write. Requests for any other object id are rejected with
 * InvalidObjectIdException. Value reads fall back to 0.0 when storage has no entry; writes are
 * limited to a truncated range of 0 to 80, and only a changed value is written and announced as a
 * DataChange.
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
 * Low temaperature threshold for alams on probe 2
 * 
 */
public class LowTempThresholdProbe2 extends BaseDataObject implements
		IReadableDataObject, IWritableDataObject {

	private String theCurrentValue = null;
	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	private static final ObjectId kObjectId = com.meldevo.m11.ds.environment.temperature.LowTempThresholdProbe2.kOid;
	private final static String kConfigurationKey = "LowTempThresholdProbe2";
	private final static String kDataObjectName = "LowTempThresholdProbe2";
	private static final int kDefaultValue = 0;
	/**
	 * Null means not yet loaded: availability is false, and the next value request goes to
	 * storage.
	 */
	private Float theCachedValue;

	/**
	 * Constructor
	 * 
	 * @param aConfiguration
	 *            LowTempThresholdProbe2 configuration object
	 */
	public LowTempThresholdProbe2(IConfiguration aConfiguration) {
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
				// Only the first value request reaches storage; later ones return the cached
				// number even if the stored entry changes.
				if (theCachedValue == null) {
					try {
						ret_value = getNonCachedData(kObjectId);
						theCachedValue = (Float) ret_value.getValue();
					} catch (Exception wontHappen) {
						DEBUG.Trace(kDataObjectName + " Exception");
					}
				}
				if (theCachedValue != null) {
					ret_value.setValue(new Float(theCachedValue.floatValue()));
				} else {
					// The reply is flagged as an error when no value could be loaded.
					ret_value.setError();
				}
				break;

			case 1: // availability
				// Loads nothing; before any value request or write, this reports not available.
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

			// Serves as the value when readData throws StorageEntryException.
			Float new_value = new Float(kDefaultValue);
			try {
				// Reads the same name setData writes under; the result is neither range-checked
				// nor cached here.
				new_value = (Float) thePermanentStorage.readData(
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
			// The Float cast and the range check both run before any storage access.
			if ((aValue == null) || (!verifyValue((Float) aValue))) {
				throw new InvalidValueException();
			}
			DataChange aDataChange = null;
			try {
				// check to see if the value actually changed
				if (null == theCachedValue || !aValue.equals(theCachedValue)) {

					// Storage is written first and the cache second, so if writeData throws, the
					// cache keeps its previous value.
					thePermanentStorage.writeData(theComponentId,
							kDataObjectName, aValue);
					theCachedValue = (Float) aValue;

					aDataChange = new DataChange(anObjectId, theCachedValue);

				}
				// Reported as successful even when nothing was written because the value was
				// unchanged.
				aResult.setSuccessful(true);

				return aDataChange;
			} catch (StorageEntryException e) {
				DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
				aResult.setSuccessful(false);
				throw new CommunicationException(e);
			}

		} else {
			throw new InvalidObjectIdException();
		}
	}

	private boolean verifyValue(Float aValue) {
		boolean ret_value = true;
		// Compares the truncated whole number: 79.99 counts as 79 and passes, 80.5 counts as 80
		// and passes, and 81.2 fails.
		if ((aValue.intValue() > 80) || (aValue.intValue() < 0)) {
			ret_value = false;
		}
		return ret_value;
	}

}
