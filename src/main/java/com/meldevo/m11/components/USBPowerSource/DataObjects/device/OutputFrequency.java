/*
 * Reads the output frequency from the device through the translator and keeps the last reading as
 * a Float cache. updateData polls the device through getNonCachedData, stores the value, and
 * reports a single DataChange only when the value differs from the cache. getData answers only
 * from that cache, so value and availability queries depend on updateData having succeeded at
 * least once. Every entry point rejects any object id other than the one registered in the
 * constructor.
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

import java.util.Vector;

/**
 * Frequency of device
 */
public class OutputFrequency extends BaseDataObject implements IReadableDataObject,
        IUpdatableDataObject {
    /**
     * Device access used for every live read; it is supplied by the caller and never replaced.
     */
    private IDeviceTranslator theDeviceTranslator;

    /**
     * Last value accepted by updateData. It is null until the first successful poll, which getData
     * reports as not initialized or not available.
     */
    private Float theCachedValue;

    private static final String kDataObjectName = "OutputFrequency";

    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.output.OutputFrequency.kOid;

    public OutputFrequency(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        // Registers the only id that supportsOid accepts, so both read methods refuse anything
        // else.
        addSupportedOid(kObjectId);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
            NotInitializedException {

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputFrequency invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        // Get types are 0 for the cached value, 1 for availability and 3 for a number formatter
        // bound to this object. Any other type, including 2, comes back as an error result, not an
        // exception.
        switch (aGetType) {
        case 0: // cached value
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
            result.setError();
            break;
        }
        return result;
    }

    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("OutputFrequency invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;
        try {
            // The oid's string form is the key the translator queries.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            // Translator failures are rewrapped: invalid value and invalid oid keep their type,
            // and anything else, including runtime exceptions, becomes a CommunicationException.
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

        // Only a Float is accepted. A null reply or any other type, such as a Double, ends in
        // InvalidValueException.
        if (newValue instanceof Float) {
            result.setValue(newValue);
        }
        else {
            DEBUG.Trace("OutputFrequency invalid type " + newValue);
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
            // Only kObjectId is passed in, so the oid check cannot fail here; if it did, it would
            // surface as an invalid value.
            throw new InvalidValueException(wontHappen);
        }

        Float newValue = (Float) result.getValue();

        // Float.equals compares exact values, so 50.0 to 50.01 yields one DataChange, while an
        // equal reading returns null, not an empty Vector. The first poll always reports a change
        // because the cache starts null.
        if (null == theCachedValue || !(theCachedValue.equals(newValue))) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    }

}
