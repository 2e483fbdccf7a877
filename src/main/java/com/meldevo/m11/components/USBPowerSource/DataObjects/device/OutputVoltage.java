/*
 * Polls the output line voltage from the device as a Float and keeps the last distinct reading.
 * updateData is the only writer of the cache: it fetches through getNonCachedData and returns a
 * one-element change list when the value moves, or null when it does not. getData reads only that
 * cache, plus a formatter, and throws NotInitializedException for the value until a poll has
 * succeeded. Object ids other than the output line voltage oid are refused by every read path.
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
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;

import java.util.Vector;

public class OutputVoltage extends BaseDataObject implements IReadableDataObject,
        IUpdatableDataObject {
    private IDeviceTranslator theDeviceTranslator;

    /**
     * Null before the first successful updateData; getData's value and availability answers both
     * derive from this null check.
     */
    private Float theCachedValue;

    private static final String kDataObjectName = "OutputVoltage";

    /**
     * Used both for supportsOid registration and, as a string, for the device query.
     */
    private static final ObjectId kObjectId = OutputLineVoltage.kOid;

    public OutputVoltage(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
            NotInitializedException {

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputVoltage invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
        // The cached path never contacts the device, so it reflects the last poll, not the present
        // voltage.
        case 0: // cached value
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
        case 1: // availability
            result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
            break;

        // A new formatter is built on each request, bound to this data object.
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
            DEBUG.Trace("OutputVoltage invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;

        try {
            // Any exception from the translator is caught here and rewrapped below.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            // Invalid value and invalid oid keep their type; everything else becomes a
            // CommunicationException.
            if (any instanceof com.meldevo.m11.arch.InvalidValueException) {
                throw new InvalidValueException(any);
            }
            else if (any instanceof com.meldevo.m11.arch.InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            }
            else {
                throw new CommunicationException(any);
            }
        }

        // Only Float replies are stored; null or any other type ends in InvalidValueException.
        if (newValue instanceof Float) {
            result.setValue(newValue);
        }
        else {
            DEBUG.Trace("OutputVoltage invalid type " + newValue);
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
        }

        // The cast always succeeds on a result from getNonCachedData, which stores only Float
        // values.
        Float newValue = (Float) result.getValue();

        // An unchanged reading returns null rather than an empty Vector; for example, with 230.0
        // cached, 230.0 gives null and 229.5 gives one DataChange.
        if (null == theCachedValue || !(theCachedValue.equals(newValue))) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    }
}
