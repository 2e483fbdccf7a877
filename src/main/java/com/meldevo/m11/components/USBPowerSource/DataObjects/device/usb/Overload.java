/*
 * Reads the UPS overload flag from the device translator as a Boolean and keeps the last value
 * read in a cache. The poller calls updateData, which goes through getNonCachedData to query the
 * device, then compares the result with the cache and reports a DataChange only when the value
 * differs. getData answers from that cache without touching the device, so it reflects the most
 * recent updateData call.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;

import java.util.Vector;

/**
 * This class represents the overload state on the UPS.  The value is
 * assumed a Boolean.
 */
public class Overload  extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{

    /**
     * Source of live readings; it is queried with the string form of the overload object id.
     */
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Starts as FALSE rather than null, so getData returns a value before the first poll and an
     * initial device reading of false produces no change event.
     */
    private Boolean theCachedValue = Boolean.FALSE;

    private static final String    kDataObjectName = "Overload";
    private static final ObjectId  kObjectId       = com.meldevo.m11.ds.powersource.state.usb.Overload.kOid;


    public Overload(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * Only the overload oid is accepted; aGetType selects what is returned: 0 is the cached
     * Boolean, 1 is its availability flag, 3 is a formatter wrapping this object, and any other
     * value (including 2) yields a result marked as an error instead of an exception.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId)) {
            DEBUGTrace("Overload invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        
        switch (aGetType) {
            case 0:     // cached value
                if (null == theCachedValue) {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:     // availability of the cached value
                // Availability depends only on whether a value has been cached, not on its truth.
                result.setValue((null == theCachedValue) ?
                                kNotAvailable : kAvailable);
                break;

            case 3:     // formatter
                result.setValue(new TranslatingFormatter(this));
                break;

            default:
                result.setError();
                break;
        }

        return result;
    }

    /**
     * Queries the device directly, bypassing and leaving the cache unchanged; callers that want
     * the cache updated must go through updateData.
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException,
               InvalidValueException
    {
        if (!supportsOid(anObjectId)) {
            DEBUGTrace("Overload invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;
        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            // Every failure from the translator is rewrapped: value and object-id problems keep
            // their exception type around the cause, and anything else, such as an I/O error,
            // becomes a CommunicationException.
            if (any instanceof InvalidValueException) {
                throw (new InvalidValueException(any));
            }
            else if (any instanceof InvalidObjectIdException) {
                throw (new InvalidObjectIdException(any));
            }
            else {
                throw (new CommunicationException(any));
            }
        }

        // A null reading and a non-Boolean reading are both treated as an invalid value rather
        // than stored.
        if (null == newValue) {
            DEBUGTrace("Overload null return value ");
            throw new InvalidValueException();
        }
        else if (newValue instanceof Boolean) {
            result.setValue(newValue);
            return (result);
        }
        else {
            DEBUGTrace("Overload invalid type " + newValue);
            throw new InvalidValueException();
        }
    }

    /**
     * Returns a Vector holding one DataChange when the reading differs from the cache, or null
     * when it is unchanged; exceptions from the device read propagate to the caller.
     */
    public Vector updateData() 
        throws InvalidValueException, CommunicationException
    {
        GetResult result = null;
        Vector    changes  = null;

        // get new value 
        try {
            result = getNonCachedData(kObjectId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException ignored_wont_happen) {
        }
        Boolean newValue = (Boolean) result.getValue();

        // Example: cache FALSE, device returns TRUE, so the cache becomes TRUE and one change is
        // reported; the next poll returning TRUE reports nothing.
        if ((null == theCachedValue) || (!theCachedValue.equals(newValue))) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId,theCachedValue));
        }

        return (changes);
    }

}
