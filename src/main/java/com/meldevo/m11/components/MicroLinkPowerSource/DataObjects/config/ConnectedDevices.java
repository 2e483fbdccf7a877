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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice1;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice2;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice3;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice4;

/**
 * 
 *         Data Object class for obtaining the names of connected devices from
 *         the data model.
 */
public class ConnectedDevices extends BaseDataObject implements
		IReadableDataObject, IWritableDataObject {

	// ======================================================================
	// Private fields

	private IPermanentStorage thePermanentStorage;

	private ComponentID theComponentId;

	/**
	 * There is one cache per device oid, each null until first read or set. Availability for each
	 * oid comes from its own cache alone.
	 */
	private String theCachedValue1;

	private String theCachedValue2;

	private String theCachedValue3;

	private String theCachedValue4;

	// ======================================================================
	// Constants

	private static final String kDataObjectName = "ConnectedDevices";

	private static final ObjectId kObjectId1 = ConnectedDevice1.kOid;

	private static final ObjectId kObjectId2 = ConnectedDevice2.kOid;

	private static final ObjectId kObjectId3 = ConnectedDevice3.kOid;

	private static final ObjectId kObjectId4 = ConnectedDevice4.kOid;

	private static final String kConfigurationKey1 = "ConnectedDevice1";

	private static final String kConfigurationKey2 = "ConnectedDevice2";

	private static final String kConfigurationKey3 = "ConnectedDevice3";

	private static final String kConfigurationKey4 = "ConnectedDevice4";

	/**
	 * This is used for any failed read, so a read never yields null.
	 */
	private static final String kDefaultValue = "";

	// ======================================================================
	// Constructor

	/**
	 * The constructor
	 * 
	 * @param aConfiguration
	 *            the configuration
	 */
	public ConnectedDevices(IConfiguration aConfiguration) {
		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();

		setDataObjectName(kDataObjectName);

		// Four oids are served by one object. Each has its own storage key and its own cache.
		addSupportedOid(kObjectId1);
		addSupportedOid(kObjectId2);
		addSupportedOid(kObjectId3);
		addSupportedOid(kObjectId4);
	}

	// ======================================================================
	// Public methods

	/**
	 * Return the cached state
	 * 
	 * @param anObjectId
	 *            the object id
	 * 
	 * @param aGetType
	 *            the kind of result and how quickly it should be returned
	 * 
	 * @return the cached or non-cached state.
	 * 
	 * @throws InvalidObjectIdException
	 *             if an invalid object id is detected.
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		// Verify that this object supports the oid
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("ConnectedDevices invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult ret_value = new GetResult();

		switch (aGetType) {
		case 0: // value, read from storage if not cached yet

			if (anObjectId.equals(kObjectId1)) {

				// getNonCachedData returns "" on any failure, so after the first read this cache
				// is never null again. Storage is then not read again for that device.
				if (theCachedValue1 == null) {

					try {

						// No value, try to read the entry from the storage
						// database
						ret_value = getNonCachedData(kObjectId1);
						theCachedValue1 = (String) ret_value.getValue();

					} catch (Exception wontHappen) {
						// If we had problems, then nothing to do
					}
				}
				ret_value.setValue(theCachedValue1);
			}

			if (anObjectId.equals(kObjectId2)) {

				if (theCachedValue2 == null) {

					try {

						// No value, try to read the entry from the storage
						// database
						ret_value = getNonCachedData(kObjectId2);
						theCachedValue2 = (String) ret_value.getValue();

					} catch (Exception wontHappen) {
						// If we had problems, then nothing to do
					}
				}
				ret_value.setValue(theCachedValue2);
			}

			if (anObjectId.equals(kObjectId3)) {
				if (theCachedValue3 == null) {

					try {

						// No value, try to read the entry from the storage
						// database
						ret_value = getNonCachedData(kObjectId3);
						theCachedValue3 = (String) ret_value.getValue();

					} catch (Exception wontHappen) {
						// If we had problems, then nothing to do
					}
				}
				ret_value.setValue(theCachedValue3);
			}

			if (anObjectId.equals(kObjectId4)) {
				if (theCachedValue4 == null) {

					try {

						// No value, try to read the entry from the storage
						// database
						ret_value = getNonCachedData(kObjectId4);
						theCachedValue4 = (String) ret_value.getValue();

					} catch (Exception wontHappen) {
						// If we had problems, then nothing to do
					}
				}
				ret_value.setValue(theCachedValue4);
			}
			break;

		case 1: // availability status

			if (anObjectId.equals(kObjectId1)) {
				// This reports not available until this device's name has been read or set.
				ret_value.setValue(null == theCachedValue1 ? kNotAvailable
						: kAvailable);
			}

			if (anObjectId.equals(kObjectId2)) {
				ret_value.setValue(null == theCachedValue2 ? kNotAvailable
						: kAvailable);
			}

			if (anObjectId.equals(kObjectId3)) {
				ret_value.setValue(null == theCachedValue3 ? kNotAvailable
						: kAvailable);
			}

			if (anObjectId.equals(kObjectId4)) {
				ret_value.setValue(null == theCachedValue4 ? kNotAvailable
						: kAvailable);
			}
			break;

		case 3: // formatter

			// Type 2 has no case and falls to the default error.
			ret_value.setValue(new SimpleFormatter(this));
			break;

		default:

			ret_value.setError();
			break;
		}

		return ret_value;
	}

	/**
	 * Get the non-cached state.
	 * 
	 * @param anObjectId
	 *            the object id to obtain the state of.
	 * 
	 * @return the non-cached state.
	 * 
	 * @throws InvalidObjectIdException
	 *             if an invalid object id is detected.
	 * @throws CommunicationException
	 *             if a communications exception occurred.
	 * @throws InvalidValueException
	 *             if an invalid value was detected.
	 */
	@Override
	public GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException,
			InvalidValueException {
		// Verify that this object supports the oid
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("ConnectedDevices invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		String new_value = kDefaultValue;
		String config_key = null;

		// Each device uses its own storage key, ConnectedDevice1 to ConnectedDevice4.
		// kDataObjectName is not used as a key here.
		if (anObjectId.equals(kObjectId1)) {
			config_key = kConfigurationKey1;
		} else if (anObjectId.equals(kObjectId2)) {
			config_key = kConfigurationKey2;
		} else if (anObjectId.equals(kObjectId3)) {
			config_key = kConfigurationKey3;
		} else if (anObjectId.equals(kObjectId4)) {
			config_key = kConfigurationKey4;
		}

		// The broad catch covers storage errors and a stored object that is not a String. Either
		// way the result is "".
		try {
			new_value = (String) thePermanentStorage.readData(theComponentId,
					config_key);
			// A null stored value, or one longer than 32 characters, is replaced by "".
			if (!validateResponse(new_value)) {
				new_value = kDefaultValue;
			}
		} catch (Exception useDefault) {
			// If we had a problem, then we'll use default
		}
		result.setValue(new_value);

		return result;
	}

	/**
	 * Set the state.
	 * 
	 * @param anObjectId
	 *            the object id to obtain the state of.
	 * @param aValue
	 *            the value of the state to set.
	 * @param aResult
	 *            the result of the set operation.
	 * 
	 * @return the corresponding change to the data object.
	 * 
	 * @throws InvalidObjectIdException
	 *             if an invalid object id is detected.
	 * @throws CommunicationException
	 *             if a communications error occurred.
	 * @throws InvalidValueException
	 *             if an invalid value was detected.
	 */
	public DataChange setData(ObjectId anObjectId, Object aValue,
			SetResult aResult) throws InvalidObjectIdException,
			CommunicationException, InvalidValueException {
		// Verify that there is data to write, and the object supports the oid
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("ConnectedDevices invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// Null, non-String or over-long names are rejected before storage is touched.
		if (null == aResult || null == aValue || !(aValue instanceof String)
				|| !validateResponse((String) aValue)) {
			DEBUG.Trace("ConnectedDevices Verification failed");
			throw new InvalidValueException();
		}

		String new_value = (String) aValue;
		String config_key = null;
		String cached_value = null;
		DataChange aDataChange = null;

		if (anObjectId.equals(kObjectId1)) {
			config_key = kConfigurationKey1;
			cached_value = theCachedValue1;
		} else if (anObjectId.equals(kObjectId2)) {
			config_key = kConfigurationKey2;
			cached_value = theCachedValue2;
		} else if (anObjectId.equals(kObjectId3)) {
			config_key = kConfigurationKey3;
			cached_value = theCachedValue3;
		} else if (anObjectId.equals(kObjectId4)) {
			config_key = kConfigurationKey4;
			cached_value = theCachedValue4;
		}

		// The write happens even when the value is unchanged. Only the change record and the cache
		// depend on the comparison below.
		try {
			thePermanentStorage.writeData(theComponentId, config_key, new_value);
		} catch (StorageEntryException e) {
			DEBUG.Trace("ConnectedDevices Storage Entry Exception");
			aResult.setSuccessful(false);
			// Unlike the two calibration objects, a storage failure here both marks aResult
			// unsuccessful and throws. The cache is left unchanged.
			throw new CommunicationException(e);
		}

		// Determine if the value to be written is not already set in the cache
		// then set
		// No need to record a new value if the same as before
		// also set a change handler to provide notification
		if (null == new_value || !new_value.equals(cached_value)) {
			aDataChange = new DataChange(anObjectId, new_value);

			if (anObjectId.equals(kObjectId1)) {
				theCachedValue1 = new_value;
			} else if (anObjectId.equals(kObjectId2)) {
				theCachedValue2 = new_value;
			} else if (anObjectId.equals(kObjectId3)) {
				theCachedValue3 = new_value;
			} else if (anObjectId.equals(kObjectId4)) {
				theCachedValue4 = new_value;
			}
		}

		aResult.setSuccessful(true);

		return aDataChange;
	}

	/**
	 * Perform some simple validation on a connected device name.
	 * 
	 * @param aValue
	 *            The data to validate.
	 * @return true if the value passes validation.
	 */
	private boolean validateResponse(String aValue) {
		// Names of up to 32 characters are accepted, including "". A 33-character name fails.
		return (null != aValue && aValue.length() <= 32);
	}
}
