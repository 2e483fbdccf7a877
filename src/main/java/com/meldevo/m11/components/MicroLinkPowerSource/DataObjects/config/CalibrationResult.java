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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.LastCalibrationResult;

/**
 * 
 *         Data Object class for obtaining the result of the last calibration
 *         performed from the data model.
 */
public class CalibrationResult extends BaseDataObject implements
		IReadableDataObject, IWritableDataObject {

	// ======================================================================
	// Private fields

	private IPermanentStorage thePermanentStorage;

	private ComponentID theComponentId;

	/**
	 * Null until the first type 0 read or setData. Availability is reported from this field alone.
	 */
	private Integer theCachedValue;

	// ======================================================================
	// Constants

	private static final String kDataObjectName = "CalibrationResult";

	private static final ObjectId kObjectId = LastCalibrationResult.kOid;

	private static final String kConfigurationKey = "CalibrationResult";

	/**
	 * Returned when the storage read throws StorageEntryException or validation rejects the stored
	 * value.
	 */
	private static final Integer kDefaultValue = new Integer( 1 );


	// ======================================================================
	// Constructor

	/**
	 * The constructor
	 * 
	 * @param aConfiguration
	 *            the configuration
	 */
	public CalibrationResult(IConfiguration aConfiguration) {
		thePermanentStorage = aConfiguration.getPermanentStorage();
		theComponentId = aConfiguration.getComponentId();

		setDataObjectName(kDataObjectName);

		// This is the only oid accepted. All three methods throw InvalidObjectIdException for any
		// other.
		addSupportedOid(kObjectId);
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
	public synchronized GetResult getData(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException, NotInitializedException {
		// Verify that this object supports the oid
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("CalibrationResult invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// The method holds the object lock, so checking and filling the cache cannot interleave
		// with setData.
		GetResult ret_value = new GetResult();

		switch (aGetType) {
		case 0: // value, read from storage if not cached yet

			// getNonCachedData reports no error and substitutes the default 1 on a storage
			// failure. That default is then cached, so storage is not read again.
			if (theCachedValue == null) {

				try {

					// No value, try to read the entry from the storage database
					ret_value = getNonCachedData(kObjectId);
					// A stored object that is not an Integer throws here. The exception is
					// swallowed and the cache stays null.
					theCachedValue = (Integer) ret_value.getValue();

				} catch (Exception wontHappen) {
					// If we had problems, then nothing to do
				}
			}
			ret_value.setValue(theCachedValue);
			break;

		case 1: // availability status

			// This reports not available until a value has been read or set.
			ret_value.setValue(null == theCachedValue ? kNotAvailable
					: kAvailable);
			break;

		// Type 2 has no case and falls to the default error.
		case 3: // formatter

			ret_value.setValue(new TranslatingFormatter(this));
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
	public synchronized GetResult getNonCachedData(ObjectId anObjectId)
			throws InvalidObjectIdException, CommunicationException,
			InvalidValueException {
		// Verify that this object supports the oid
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("CalibrationResult invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();
		// Preset so that a throwing read leaves the default in place.
		Integer new_value = kDefaultValue;

		try {
			// Reads and writes share the key kDataObjectName.
			new_value = (Integer) thePermanentStorage.readData(theComponentId,
					kDataObjectName);
			if (!validateResponse(new_value)) {
				new_value = kDefaultValue;
			}
		} catch (StorageEntryException useDefault) {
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
	public synchronized DataChange setData(ObjectId anObjectId, Object aValue,
			SetResult aResult) throws InvalidObjectIdException,
			CommunicationException, InvalidValueException {
		// Verify that there is data to write, and the object supports the oid
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("CalibrationResult invalid oid exception");
			throw new InvalidObjectIdException();
		}

		// A null aResult is rejected here as an invalid value, before any storage access.
		if (null == aResult || null == aValue || !(aValue instanceof Integer)
				|| !validateResponse((Integer) aValue)) {
			DEBUG.Trace("CalibrationResult Verification failed");
			throw new InvalidValueException();
		}

		Integer new_value = (Integer) aValue;
		DataChange aDataChange = null;

		// An equal value skips the write and returns a null change, but still reports success.
		try {
			// Determine if the value is not already set in the cache, then set
			// it.
			// No need to record a new value if the same as before
			// also set a change handler to provide notification
			if (null == theCachedValue || !new_value.equals(theCachedValue)) {
				thePermanentStorage.writeData(theComponentId, kDataObjectName,
						new_value);
				// The cache is updated only after the write succeeds.
				theCachedValue = new_value;
				aDataChange = new DataChange( anObjectId, theCachedValue );
			}
			aResult.setSuccessful(true);
		} catch (StorageEntryException e) {
			DEBUG.Trace("CalibrationResult Storage Entry Exception");
			// A storage failure is reported only through aResult. No exception is thrown, and the
			// method returns null.
			aResult.setSuccessful(false);
		}

		return aDataChange;
	}

	/**
	 * Perform some simple validation on the calibration result.
	 * 
	 * @param aValue
	 *            The data to validate.
	 * @return true if the value passes validation.
	 */
	private boolean validateResponse(Integer aValue) {
		// TODO: need to determine some validation rules here
		return true;
	}

}
