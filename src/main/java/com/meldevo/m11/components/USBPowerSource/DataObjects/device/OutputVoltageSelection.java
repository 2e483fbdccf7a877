/*
 * Exposes the output voltage selection setting as a String that can be read, polled and written.
 * Reads follow the pattern of the measured values: updateData fetches through getNonCachedData and
 * refreshes the cache, and getData answers from the cache. getData also supports an allowed-values
 * query that is passed straight to the translator. setData writes the new string to the device,
 * re-reads it with up to three attempts so the cache holds the device's own value, and returns
 * that value as the DataChange.
 */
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
 * Output voltage selection
 */
public class OutputVoltageSelection extends BaseDataObject implements IReadableDataObject,
        IUpdatableDataObject, IWritableDataObject {
    /**
     * Used for live reads, allowed-value lookups and writes, all keyed by the oid string.
     */
    private IDeviceTranslator theDeviceTranslator;

    /**
     * The setting as last read back from the device, not as passed to setData; null until a read
     * succeeds.
     */
    private String theCachedValue;

    private static final String kDataObjectName = "OutputVoltageSelection";

    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.OutputVoltageSelection.kOid;

    public OutputVoltageSelection(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
            NotInitializedException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputVoltageSelection invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
        // Throws NotInitializedException until updateData or a successful setData read-back has
        // filled the cache.
        case 0: // cached value
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
        case 1: // availability
            result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
            break;

        // Allowed values come live from the translator on every call, not from the cache, so this
        // type answers even before the first poll.
        case 2: // allowed values
            result.setValue(theDeviceTranslator.getAllowedValues(kObjectId.toString()));
            break;

        // The formatter is a number formatter, although the cached value is a String.
        case 3: // formatter
            result.setValue(new NumberFormatter(this));
            break;

        default:
            result.setError();
            break;
        }
        return result;
    }

    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputVoltageSelection invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;
        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            // Invalid value and invalid oid keep their type when rewrapped; any other failure is
            // reported as a CommunicationException.
            if (any instanceof com.meldevo.m11.arch.InvalidValueException) {
                throw new com.meldevo.m11.arch.InvalidValueException(any);
            }
            else if (any instanceof com.meldevo.m11.arch.InvalidObjectIdException) {
                throw new com.meldevo.m11.arch.InvalidObjectIdException(any);
            }
            else {
                throw new CommunicationException(any);
            }
        }

        // Only String replies are stored, so the cast in updateData always holds.
        if (newValue instanceof String) {
            result.setValue(newValue);
        }
        else {
            DEBUG.Trace("OutputVoltageSelection invalid type " + newValue);
            throw new InvalidValueException();
        }

        return result;

    }

    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        DataChange aChange = null;
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputVoltageSelection invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // A null result holder, a null value or a non-String value is refused with
        // InvalidValueException before anything is written to the device.
        if (null != aResult && null != aValue && aValue instanceof String) {
            try {
                // The value is written unchanged; the translator decides whether the device
                // accepts it.
                theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
            }
            catch (Exception any) {
                // The same three-way rewrapping as reads, checked in the opposite order, which
                // gives the same outcome because each exception falls into one branch.
                if (any instanceof com.meldevo.m11.arch.InvalidObjectIdException) {
                    throw new com.meldevo.m11.arch.InvalidObjectIdException(any);
                }
                else if (any instanceof com.meldevo.m11.arch.InvalidValueException) {
                    throw new com.meldevo.m11.arch.InvalidValueException(any);
                }
                else {
                    throw new CommunicationException(any);
                }
            }

            // retry the read-back a few times so the cached value reflects
            // what was just written

            for (int i = 0; i < 3; i++) {
                try {
                    // On success the loop exits at once; on any failure it sleeps 50 ms and tries
                    // again, so a fully failing read-back costs three reads and about 150 ms of
                    // sleeping.
                    updateData();
                    break;
                }
                catch (Exception e) {
                    try {
                        // An interrupted sleep is ignored and the next attempt starts straight
                        // away.
                        Thread.sleep(50); // a little nap
                    }
                    catch (Exception nodoze) {
                    }

                }
            }

            // The change carries the cached value after the read-back. If every attempt failed, it
            // holds whatever was cached before, possibly null, while the result is still marked
            // successful.
            aChange = new DataChange(kObjectId, theCachedValue);
            aResult.setSuccessful(true);
        }
        else {
            DEBUG.Trace("OutputVoltageSelection invalid value exception");
            throw new InvalidValueException();
        }

        return aChange;

    }

    public Vector updateData() throws InvalidValueException, CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try {
            result = getNonCachedData(kObjectId);

            if (result.hasError()) {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen) {
        }

        String newValue = (String) result.getValue();

        // String.equals decides change, so writing the setting already cached returns null from
        // updateData, and setData still builds its own DataChange.
        if (null == theCachedValue || !(theCachedValue.equals(newValue))) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    }

}
