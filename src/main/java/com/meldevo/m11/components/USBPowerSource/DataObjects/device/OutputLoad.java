/*
 * Tracks the output line load reported by the device as a Float, keyed by the load oid from the
 * output data-source package. A poller calls updateData, which reads the device through
 * getNonCachedData and replaces the cache only when the reading differs, returning the change
 * list. getData serves value, availability and formatter requests from that cache without touching
 * the device. Requests for any oid other than the registered one throw InvalidObjectIdException.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;

import java.util.Vector;

public class OutputLoad extends BaseDataObject implements IReadableDataObject,
        IUpdatableDataObject {
    private IDeviceTranslator theDeviceTranslator;

    /**
     * Null until updateData first succeeds; afterwards it holds the last distinct load reading.
     */
    private Float theCachedValue;

    private static final String kDataObjectName = "OutputLoad";

    /**
     * The load oid is the only supported id and, through toString, the key sent to the translator.
     */
    private static final ObjectId kObjectId = OutputLineLoad.kOid;

    public OutputLoad(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
            NotInitializedException {

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputLoad invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
        case 0: // cached value
            // Asking for the value before any successful updateData throws
            // NotInitializedException, while type 1 reports not available for the same state.
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
        case 1: // availability
            result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
            break;

        case 3: // formatter
            result.setValue(new NumberFormatter(this));
            break;

        default:
            // Unknown get types, including 2 for allowed values, are flagged as errors on the
            // result.
            result.setError();
            break;
        }
        return result;
    }

    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputLoad invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;

        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            // Invalid value and invalid oid failures keep their type when rewrapped; every other
            // exception is reported as a communication failure.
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

        // A null or non-Float reply is rejected, so the cache only ever holds Float values.
        if (newValue instanceof Float) {
            result.setValue(newValue);
        }
        else {
            DEBUG.Trace("OutputLoad invalid type " + newValue);
            throw new InvalidValueException();
        }

        return result;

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
            // getNonCachedData only sees kObjectId here, so this branch is not expected; it is
            // reported as an invalid value.
            throw new InvalidValueException(wontHappen);
        }

        Float newValue = (Float) result.getValue();

        // For example, with 12.5 cached, a reading of 12.5 returns null, and a reading of 13.0
        // replaces the cache and returns one DataChange carrying 13.0.
        if (null == theCachedValue || !(theCachedValue.equals(newValue))) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    }
}
