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
import com.meldevo.m11.ds.powersource.identification.Location;

/**
 * Provides the location information for the micro link power source.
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
public class ContactLocation extends BaseDataObject
                             implements IReadableDataObject, IWritableDataObject {
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Null until the first cached read or a successful write. Afterwards it holds the last value
     * read from or written to permanent storage.
     */
    private String theCachedValue;

    /** name of the data object */
    private static final String kDataObjectName = "ContactLocation";
    /** Object ID for this data object */
    private static final ObjectId kObjectId = Location.kOid;
    /** Key to the configuration setting for this component */
    private static final String kConfigurationKey = kDataObjectName;
    /**
     * Returned when storage has no entry for the key or the stored value fails validateResponse.
     */
    private static final String kDefaultValue = "";

    /**
     * Constructs the object.  Adds the object Ids that are supported to
     * the list of supported Object IDs.
     */
    public ContactLocation(IConfiguration aConfiguration) {
        // set up the object
        thePermanentStorage = aConfiguration.getPermanentStorage();
        // Storage and component ID are taken once here. The storage key is the data object name.
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(kDataObjectName);
        // Every accessor checks supportsOid against this list, so this is the only Object ID the
        // object accepts.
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
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult ret_value = new GetResult();
        switch (aGetType) {
            case 0: // cached value
                // The cache is filled lazily on the first cached read. Any failure is swallowed
                // and leaves it null, so the next read tries storage again.
                if (theCachedValue == null) {
                    try {
                        ret_value = getNonCachedData(kObjectId);
                        theCachedValue = (String)ret_value.getValue();
                    } catch (Exception wontHappen) {
                        // ignore the exception
                    }
                }
                // If loading failed, the result carries a null value instead of an error.
                ret_value.setValue(theCachedValue);
                break;
            case 1: // availability of the cached value
                // This never reads storage, so it reports not available until a cached read or a
                // successful set has filled the cache.
                ret_value.setValue(null == theCachedValue ?
                                    kNotAvailable :
                                    kAvailable);
                break;
            case 3: // formatter
                ret_value.setValue(new SimpleFormatter(this));
                break;
            default:
                // Any other access type, including 2, gets an error result rather than an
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
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        String new_value = kDefaultValue;
        try {
            new_value = (String)thePermanentStorage.readData(theComponentId,
                                                             kConfigurationKey);
            // A stored value that is null or longer than 32 characters is replaced by the default,
            // so a bad entry never reaches the caller.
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
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Null, non-String and over-long values are rejected before storage is touched, and the
        // cache is left as it was.
        if (null == aResult ||
            null == aValue ||
            !(aValue instanceof String) ||
            !validateResponse((String)aValue)) {
            DEBUG.Trace(kDataObjectName + " Verification failed");
            throw new InvalidValueException();
        }

        String new_value = (String)aValue;
        DataChange aDataChange = null;
        try {
            // Storage is written only when the value differs from the cache or the cache is empty.
            // An unchanged value still reports success but returns no DataChange.
            if (null == theCachedValue ||
                !new_value.equals(theCachedValue)) {
                thePermanentStorage.writeData(theComponentId, kConfigurationKey,
                                              new_value);
                // The cache changes only after writeData returns, so a storage failure keeps the
                // previous value cached.
                theCachedValue = new_value;
                aDataChange = new DataChange(anObjectId, theCachedValue);
            }
            aResult.setSuccessful(true);
        } catch (StorageEntryException e) {
            DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
            // A failed write is reported through aResult, not as an exception, and the method
            // returns null.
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
        // The limit is inclusive: 32 characters pass and 33 fail. Length is the only content
        // check.
        return null != aValue && aValue.length() <= 32;
    }
}
