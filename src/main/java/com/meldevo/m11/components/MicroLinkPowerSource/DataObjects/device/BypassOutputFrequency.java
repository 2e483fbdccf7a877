package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Data object for the bypass output frequency. Reads never query the device: the value is always
 * the constant kFreqAuto, so after any successful update the cache holds that constant.
 */
public class BypassOutputFrequency extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject,
        IWritableDataObject {
    private IDeviceTranslator theDeviceTranslator;
    private String theCachedValue;
    private Vector theAllowedValues = new Vector();
    private static final String kDataObjectName = "BypassOutputFrequency";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.bypass.BypassOutputFrequency.kOid;
    /**
     * The trailing space is part of the value. The allowed-values list and the reported value
     * share this constant, so comparisons against it must include the space.
     */
    private static final String kFreqAuto = "AUTO ";

    public BypassOutputFrequency(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
        theAllowedValues = new Vector();
        theAllowedValues.add(kFreqAuto);
    }

    /**
     * Implements interface method for Component To retrieve data.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        if (!(supportsOid(anObjectId))) {
            if (M11Debug.Development) {
                M11Debug.log("BypassOutputFrequency invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        // Get types: 0 returns the cached value, 1 reports availability, 2 returns the allowed
        // values and 3 returns a formatter. Any other type yields an error result, not an
        // exception.
        switch (aGetType) {
        case 0:
            // The cache stays null until the first successful updateData, so a value request fails
            // here instead of returning null.
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;

        case 1:
            result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
            break;

        case 2:
            result.setValue(theAllowedValues);
            break;

        case 3:
            result.setValue(new NumberFormatter(this));
            break;

        default:
            result.setError();
            break;
        }

        return result;
    }

    /**
     * Implements interface method for updater object to get the most recent value from the device.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException,
            com.meldevo.m11.arch.CommunicationException, com.meldevo.m11.arch.InvalidValueException {
        if (!(supportsOid(anObjectId))) {
            if (M11Debug.Development) {
                M11Debug.log("BypassOutputFrequency invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // Create a GetResult object to return read results
        GetResult result = new GetResult();

        // Read the value desired into this object
        Object new_value = null;

        // No device query is made, so this method never raises a communication error.
        new_value = kFreqAuto; // The bypass output frequency is always reported as "AUTO".

        // Validate the value just read
        if (!(new_value instanceof java.lang.String)) {
            if (M11Debug.Development) {
                M11Debug.log("BypassOutputFrequency invalid type " + new_value);
            }
            throw new InvalidValueException();
        }

        // Pack the GetResult object and return it
        result.setValue(new_value);
        return result;
    }

    /**
     * Implementation of the IWritableDataObject interface. This data object writes the value to the device and then
     * updates its cached value.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
            throws com.meldevo.m11.arch.InvalidObjectIdException, com.meldevo.m11.arch.CommunicationException,
            com.meldevo.m11.arch.InvalidValueException {
        DataChange aChange = null;

        if (!(supportsOid(anObjectId))) {
            if (M11Debug.Development) {
                M11Debug.log("BypassOutputFrequency invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // Ensure that the object reference is not null and the object is the correct type.
        //
        // We will write aValue to the device since it is a String and String is a valid
        // return type for this data object as specified in getNonCachedData(...).
        if (null == aResult || null == aValue || !(aValue instanceof java.lang.String)) {
            if (M11Debug.Development) {
                M11Debug.log("BypassOutputFrequency invalid value exception");
            }
            throw new InvalidValueException();
        }

        // Write the data
        try {
            // Any String passes the check above and is written as it is. Translator errors keep
            // their category; anything else becomes a CommunicationException.
            theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
        } catch (Exception any) {
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            } else if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            }
            throw new CommunicationException(any);
        }

        // Force an update, retrying up to three times
        for (int i = 0; i < 3; i++) {
            // Makes up to three attempts, pausing 50 ms after each failure, including the last
            // one. If all three fail, the error is dropped and the cache keeps its previous value,
            // which can still be null.
            try {
                updateData();
            } catch (Exception e) {
                try {
                    Thread.sleep(50);
                } catch (Exception ignore) {
                }
                continue;
            }
            break;
        }

        // Return a data change event
        aChange = new DataChange(kObjectId, theCachedValue);

        // Set the success flag in the SetResult object
        aResult.setSuccessful(true);

        // The change carries the re-read cached value, not aValue. Since reads always yield
        // kFreqAuto, subscribers see that whatever was written. Success is set as long as the
        // write itself did not throw.
        return aChange;
    }

    /**
     * Implements interface method for updater object to advance the state of this data object, if a change in data has
     * taken place.
     */
    public Vector updateData() throws InvalidValueException,
            com.meldevo.m11.arch.CommunicationException {
        GetResult result = null;
        Vector changes = null;

        try {
            // Request the most recent valid data
            result = getNonCachedData(kObjectId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException wontHappen) {
            // Eat this error since we know the error will never occur since the OID of this
            // data object is defined in the class
        }

        // Validate and extract the new value
        String new_value = (String) result.getValue();

        // See if the new value is different from the cached one
        if (null == theCachedValue || !theCachedValue.equals(new_value)) {
            // Assign new value to the cache
            theCachedValue = new_value;

            // Create a change vector to notify subscribers
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        // Null, not an empty Vector, when the value is unchanged. Callers must treat null as no
        // change.
        return changes;
    }
}
