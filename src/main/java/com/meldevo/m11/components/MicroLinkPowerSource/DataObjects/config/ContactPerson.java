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
import com.meldevo.m11.debug.M11Debug;

/**
 * Provides the contact information for the micro link power source.  The
 * object IDs supported include the contactPerson.
 * Methods:
 *  constructor
 *  public synchronized GetResult getData(ObjectId anObjectId, int aGetType)
 *      throws InvalidObjectIdException, NotInitializedException
 *  public synchronized GetResult getNonCachedData(ObjectId anObjectId)
 *      throws InvalidObjectIdException, CommunicationException,
 *             InvalidValueException
 *  public synchronized DataChange setData(ObjectId anObjectId, Object aValue,
 *                                         SetResult aResult)
 *      throws InvalidObjectIdException, CommunicationException,
 *             InvalidValueException
 *  private boolean validateResponse(String aValue)
 *
 */
public class ContactPerson extends BaseDataObject
                           implements IReadableDataObject, IWritableDataObject {
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Null means not yet loaded. Otherwise it is the last value read from or written to permanent
     * storage.
     */
    private String theCachedValue;

    /** name of the data object */
    private static final String kDataObjectName = "ContactPerson";
    /** Object ID for this data object */
    private static final ObjectId kObjectId =
                com.meldevo.m11.ds.powersource.identification.ContactPerson.kOid;
    /** Key to the configuration setting for this component */
    private static final String kConfigurationKey = kDataObjectName;
    /**
     * Used when the storage entry is absent or fails validateResponse.
     */
    private static final String kDefaultValue = "";

    /**
     * Constructs the object.  Adds the object Ids that are supported to
     * the list of supported Object IDs.
     */
    public ContactPerson(IConfiguration aConfiguration) {
        // set up the object
        thePermanentStorage = aConfiguration.getPermanentStorage();
        // Storage and component ID are fixed at construction. The storage key equals the data
        // object name.
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(kDataObjectName);
        // supportsOid in each accessor tests against this list, so only this Object ID is
        // accepted.
        addSupportedOid(kObjectId);
    }

    /**
     * Gets data from this data object based on the Object ID and the type.
     *
     * @param anObjectId the Object ID of the data to return
     * @param aGetType the type of data access desired.
     * @return a GetResult containing the desired data.
     * @throws InvalidObjectIdException when an invalid Object ID is passed as
     *  a parameter, or when the Object ID is valid but not supported.
     * @throws NotInitializedException when some other data object has not yet been
     *  initialized and thus the data object being accessed here depends on
     *  that uninitialized data for its processing.
     */
    public synchronized GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {
        if (!supportsOid(anObjectId)) {
            // The log line is written only in development builds. The exception is thrown either
            // way.
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult ret_value = new GetResult();
        switch (aGetType) {
            case 0: // cached value
                // Loaded on the first cached read only. Exceptions are ignored and leave the cache
                // null, so a later read retries.
                if (theCachedValue == null) {
                    try {
                        ret_value = getNonCachedData(kObjectId);
                        theCachedValue = (String)ret_value.getValue();
                    } catch (Exception wontHappen) {
                        // ignore the exception
                    }
                }
                // When loading failed this sets null on the result, and the caller gets no error.
                ret_value.setValue(theCachedValue);
                break;
            case 1: // availability of the cached value
                // Reports whether the cache is filled without reading storage. A fresh object is
                // therefore not available until a cached read or a set.
                ret_value.setValue(null == theCachedValue ?
                                    kNotAvailable :
                                    kAvailable);
                break;
            case 3: // formatter
                ret_value.setValue(new SimpleFormatter(this));
                break;
            default:
                // Unhandled access types, such as 2, are answered with an error result, not an
                // exception.
                ret_value.setError();
                break;
        }
        return ret_value;
    }

    /**
     * Gets the data from the data object without referencing the cache.
     *
     * @param anObjectId the Object ID of the data to return
     * @return a GetResult with the desired data.
     * @throws InvalidObjectIdException when an invalid Object ID is passed as
     *  a parameter or when the Object ID is not supported.
     * @throws CommunicationException declared by the interface.
     * @throws InvalidValueException declared by the interface; an invalid
     *  stored value is replaced by the default value instead.
     */
    @Override
    public synchronized GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
                   InvalidValueException {
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        String new_value = kDefaultValue;
        try {
            new_value = (String)thePermanentStorage.readData(theComponentId,
                                                             kConfigurationKey);
            // Null or more than 32 characters falls back to the default, so this method never
            // raises InvalidValueException.
            if (!validateResponse(new_value))
                new_value = kDefaultValue;
        } catch (StorageEntryException useDefault) {
            // okay, use the default value
        }

        result.setValue(new_value);
        return result;
    }

    /**
     * Sets the data in this data object based on the value.
     *
     * @param anObjectId the Object ID of the data to set
     * @param aValue the value to set
     * @param aResult information about the result of the change is stored
     *  in this structure
     * @throws InvalidObjectIdException when an invalid Object ID is passed as
     *  a parameter, or when the Object ID is valid but not supported.
     * @throws CommunicationException declared by the interface.
     * @throws InvalidValueException when the value or the result structure
     *  is missing, or the value is not acceptable.
     */
    public synchronized DataChange setData(ObjectId anObjectId, Object aValue,
                                           SetResult aResult)
            throws InvalidObjectIdException, CommunicationException,
                   InvalidValueException {
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // All checks run before any write, so a rejected value leaves both storage and cache
        // untouched.
        if (null == aResult ||
            null == aValue ||
            !(aValue instanceof String) ||
            !validateResponse((String)aValue)) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " Verification failed");
            }
            throw new InvalidValueException();
        }

        String new_value = (String)aValue;
        DataChange aDataChange = null;
        try {
            // Writing is skipped when the value equals the cache. Success is still reported, but
            // no DataChange is returned.
            if (null == theCachedValue ||
                !new_value.equals(theCachedValue)) {
                thePermanentStorage.writeData(theComponentId,kConfigurationKey,
                                              new_value);
                // The cache is set only after a successful write. On StorageEntryException the old
                // value stays cached.
                theCachedValue = new_value;
                aDataChange = new DataChange(anObjectId, theCachedValue);
            }
            aResult.setSuccessful(true);
        } catch (StorageEntryException e) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " Storage Entry Exception");
            }
            // Storage failure is signalled through aResult, and null is returned.
            aResult.setSuccessful(false);
        }
        return aDataChange;
    }

    /**
     * Determines whether the value can be used by the power source.
     *
     * @param aValue the string to test
     * @return true if the value is acceptable, else false
     */
    private boolean validateResponse(String aValue) {
        // A string of exactly 32 characters is accepted and 33 is rejected. Only the length is
        // checked.
        return null != aValue && aValue.length() <= 32;
    }
}
