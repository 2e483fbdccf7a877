/*
 * Tracks a bypass internal fault flag as a cached Boolean. updateData queries the device
 * translator for InternalFaultState.kOid, turns the reply into a boolean through getBooleanValue
 * with kBypassRelay, and records a DataChange when it differs from the cache. getData serves that
 * cache and never contacts the device, throwing NotInitializedException for a value read until
 * updateData has succeeded once. The object is read-only and offers no allowed-values query.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.bypass.InternalFaultState;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

public class BypassInternalFault extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {

    // Delegate - only run time set
    private IDeviceTranslator theDeviceTranslator;

    // Static/Final
    private static final String kDataObjectName = "BypassInternalFaultState";
    /**
     * The only OID this object accepts; its string form is the key sent to queryDevice.
     */
    private static final ObjectId kObjectId = InternalFaultState.kOid;

    // Run time
    private Boolean theCachedValue;

    // MicroLink Conversion Utilities
    private static long kBypassRelay = 0x0200;

    public BypassInternalFault(IDeviceTranslator aDeviceTranslator) {
        super();
        // Put the delegate in place
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * Answers only from the cache. Type 0 returns the Boolean, 1 reports availability and 3
     * returns a NumberFormatter for this object. Every other type, including 2, comes back as an
     * error result rather than an exception.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("BypassInternalFaultState invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
            case 0:
                // theCachedValue stays null until updateData stores a first reading, so this
                // guards against handing out an uninitialized flag.
                if (null == theCachedValue) {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;
            case 1:
                result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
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
     * Always queries the device and leaves the cache alone. Translator exceptions keep their kind
     * when they are InvalidValueException or InvalidObjectIdException, and everything else becomes
     * CommunicationException.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException,
        InvalidValueException {
        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("BypassInternalFaultState invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        IUsageData newValue = null;

        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        } catch (Exception any) {
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }

        // A null reply and a reply without data both end in InvalidValueException.
        if (newValue != null && newValue.isDataPresent()) {
            // getBooleanValue is inherited and receives the object name, the raw reply and
            // kBypassRelay. The boolean it returns is auto-boxed into the result.
            boolean boolean_result = getBooleanValue(kDataObjectName, newValue, kBypassRelay);
            result.setValue(boolean_result);
            return result;
        } else {
            if (M11Debug.Development) {
                M11Debug.log("BypassInternalFaultState not present " + newValue);
            }
            throw new InvalidValueException();
        }
    }

    /**
     * Returns null when the reading matches the cache, otherwise a one-element Vector. An empty
     * cache followed by a false reading stores false and yields one change; a later false reading
     * returns null.
     */
    public Vector updateData() throws InvalidValueException, CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try {
            result = this.getNonCachedData(kObjectId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException wontHappen) {}

        // The cast matches the Boolean that getNonCachedData placed in the result.
        Boolean newValue = (Boolean) result.getValue();

        if (M11Debug.Development) {
            M11Debug.log("bypassfault theCachedValue: " + theCachedValue + " newValue: " + newValue);
        }

        if (OEMDebug.OEM) {
            OEMDebug.log("bypassfault theCachedValue: " + theCachedValue + " newValue: " + newValue);
        }

        // Did it change?
        if (null == theCachedValue || !(theCachedValue.equals(newValue))) {
            // Storing the reading here is what lets getData type 0 return it afterwards instead of
            // throwing.
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, (Object) theCachedValue));
        }

        return changes;
    }

}
