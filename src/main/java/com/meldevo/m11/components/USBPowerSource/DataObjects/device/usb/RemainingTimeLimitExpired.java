/*
 * Tracks whether the UPS's remaining runtime limit has expired, using the low-runtime object id.
 * The device translator supplies a Boolean reading; updateData fetches it through
 * getNonCachedData, stores it in a cache and reports a DataChange only when it differs from the
 * cached value. getData serves that cache or a formatter without querying the device.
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
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.state.LowRuntime;

import java.util.Vector;

/**
 * This class represents the RemainingTimeLimitExpired state of the UPS.  The
 * value is assumed a Boolean.
 */
public class RemainingTimeLimitExpired  extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{

    /**
     * Live readings come from here, keyed by the string form of the low-runtime oid.
     */
    private IDeviceTranslator    theDeviceTranslator;
    /**
     * Initialized to FALSE, so an initial reading of false produces no change event.
     */
    private Boolean              theCachedValue  = Boolean.FALSE;

    private static final String    kDataObjectName  = "RemainingTimeLimitExpired";
    private static final ObjectId  kObjectId        = LowRuntime.kOid;


    public RemainingTimeLimitExpired(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }


    /**
     * aGetType 0 returns the cached Boolean, 1 its availability, 3 a formatter over this object,
     * and any other value (including 2) produces an error result.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) 
            throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("RemainingTimeLimitExpired invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType)
        {
        case 0:     // cached value
            if(theCachedValue == null)
            {
                throw new NotInitializedException();
            }
            
            result.setValue(theCachedValue);
            
            break;
            
        case 1:     // availability of the cached value
            result.setValue((theCachedValue==null)?kNotAvailable:kAvailable);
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
     * Reads the device without touching the cache.
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
            InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("RemainingTimeLimitExpired invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        Object new_value = null;
        try {
            new_value = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            // Value and object-id exceptions from the translator are rethrown unchanged; any other
            // exception is wrapped as a CommunicationException.
            if (any instanceof InvalidValueException) {
                throw ((InvalidValueException)any);
            }
            else if (any instanceof InvalidObjectIdException) {
                throw ((InvalidObjectIdException)any);
            }
            else {
                throw (new CommunicationException(any));
            }
        }

        // A null reading fails this type check too, so both null and non-Boolean readings become
        // an InvalidValueException.
        if (!(new_value instanceof Boolean)) {
            throw new InvalidValueException();
        }
        result.setValue(new_value);
            
        return result;
    }

    /**
     * Returns a one-element Vector of DataChange when the reading differs from the cache,
     * otherwise null.
     */
    public Vector updateData() 
        throws InvalidValueException, CommunicationException
    {
        GetResult read_result = null;
        Vector    value_changes = null;
        Boolean   new_value = null;

        try {
            read_result = getNonCachedData(kObjectId);
            new_value = (Boolean)read_result.getValue();
        }
        catch(InvalidObjectIdException oidx) {
            throw new CommunicationException(oidx.getMessage(),oidx);
        }
        catch(ClassCastException ccx) {
            throw new InvalidValueException(ccx.getMessage(),ccx);
        }

        // check if changed
        if ((theCachedValue == null) || (!theCachedValue.equals(new_value)))
        {
            theCachedValue = new_value;
            value_changes = new Vector();
            value_changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        
        return value_changes;
    }

}
