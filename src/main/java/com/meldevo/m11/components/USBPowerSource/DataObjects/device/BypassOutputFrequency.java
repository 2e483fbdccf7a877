package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

/**
 * The BypassOutputFrequency object updates the PowerSource model
 * with new data from the PowerSource device object.
 */

public class BypassOutputFrequency extends BaseDataObject
        implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject {

    /**
     * The PowerSource device object.
     */
    private IDeviceTranslator theDeviceTranslator;

    /**
     * Last String read from the device; null until the first successful updateData, which decides
     * what get types 0 and 1 return.
     */
    private String theCachedValue;

    private final static String kDataObjectName = "BypassOutputFrequency";

    private final static ObjectId kObjectId = com.meldevo.m11.ds.powersource.bypass.BypassOutputFrequency.kOid;

    /**
     * The BypassOutputFrequency constructor.
     *
     * @param aDeviceTranslator	The device object.
     */
    public BypassOutputFrequency(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        setDynamic(true);

        addSupportedOid(kObjectId);
    }

    /**
     * Get method returns the requested data, or requested information
     * about the data based on an ObjectId.
     *
     * @param anObjectId The requested OID
     * @param aGetType The get modifier for model access
     * @return The result of the data get
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception NotInitializedException Thrown to notify the caller that the
     * 												data for the requested OID has not been initialized,
     * 												or does not exist.
     */

    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("BypassOutputFrequency invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        // Get types: 0 is the raw cached value, 1 availability, 2 allowed values, 3 the formatter;
        // other types give an error result, not an exception.
        switch (aGetType) {
            case 0: // raw value
                // A raw get never reaches the device; until an update has succeeded it throws
                // NotInitializedException.
                if (null == theCachedValue)
                    throw new NotInitializedException();
                result.setValue(theCachedValue);
                break;

            case 1: // availability status
                result.setValue(null == theCachedValue ?
                        kNotAvailable : kAvailable);
                break;

            case 2: // allowed values
                // Allowed values are fetched from the translator each time, keyed by the OID
                // string.
                result.setValue(theDeviceTranslator.getAllowedValues(kObjectId.toString()));
                break;

            case 3: // formatter
                result.setValue(new NumberFormatter(this));
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }

    /**
     * getNonCachedData method returns OID data from the PowerSource device object.
     *
     * @param anObjectId The requested OID (BypassOutputFrequency.kOid)
     * @return The OID data
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception CommunicationException Thrown to notify the caller that
     * 												a communications	error occurred with the PowerSource
     * 												device object for the requested OID
     * @exception InvalidValueException Thrown to notify the caller that
     *  											the value of the OID is not recognized,
     * 												or invalid
     */

    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("BypassOutputFrequency invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object new_value = null;
        try {
            // Translator exceptions are mapped to value, OID or communication errors, with
            // communication as the catch-all.
            new_value = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            //  reformat exceptions.
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any);
            if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException(any);
            throw new CommunicationException(any);
        }

        // The value must be a String; null or another type is an invalid value, as updateData
        // casts it to String.
        if (new_value instanceof String) {
            result.setValue(new_value);
        } else {
            DEBUG.Trace("BypassOutputFrequency invalid type " + new_value);
            throw new InvalidValueException();
        }

        return result;
    }

    // **** Command methods  *****
    /**
     * Set method sets data in an external data object based on an
     * ObjectId, and then returns a DataChange object.
     *
     * @param anObjectId The object Id to be set on the data object.
     * @param aValue The value to be set on the data object.
     * @param aResult The SetResult, used for sending attribute values, and allowed
     * 											  values change info.
     * @return DataChange The data change object for the data set
     * 												(see DataChange class)
     * @exception InvalidObjectIdException Thrown to notify the caller that the object
     * 												id is not supported by the data object.
     * @exception CommunicationException Thrown to notify the caller that
     * 												a communications	error occurred with the PowerSource
     * 												device object for the requested OID
     * @exception InvalidValueException Thrown to notify the caller that
     *  											the value of the OID is not recognized,
     * 												or invalid
     */

    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        DataChange aChange = null;

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("BypassOutputFrequency invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Test the value that is being sent in
        if (null == aResult || null == aValue || !(aValue instanceof String)) {
            DEBUG.Trace("BypassOutputFrequency invalid value exception");
            throw new InvalidValueException();
        }
        // Write to the PowerSource Real Data Source
        try {
            theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
        }
        catch (Exception any) {
            // Translate exceptions
            // Either oid or value exception
            if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException(any);
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any);
            throw new CommunicationException(any);
        }

        // Refresh the cache from the device after writing. At most three tries with a 50 ms pause;
        // if all fail, the returned change holds the old cached value and aResult is still set
        // successful.
        for (int i = 0; i < 3; ++i) {
            try {
                updateData();
                break;
            }
            catch (Exception any) {
                try {
                    Thread.sleep(50);
                }
                catch (Exception e) {
                }
            }
        }

        aChange = new DataChange(kObjectId, theCachedValue);

        aResult.setSuccessful(true);

        return aChange;
    }

    public Vector updateData()
            throws InvalidValueException, CommunicationException {
        GetResult read_result = null;
        Vector changes = null;

        try {
            // kObjectId is always registered, so the OID check in getNonCachedData passes here.
            read_result = getNonCachedData(kObjectId);

            if (read_result.hasError()) {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen) {

        }

        String new_value = (String) read_result.getValue();

        // Only a differing reading replaces the cache and yields a one-element Vector; an
        // unchanged reading returns null.
        if (null == theCachedValue || !theCachedValue.equals(new_value)) {
            theCachedValue = new_value;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    } // updateData
}
