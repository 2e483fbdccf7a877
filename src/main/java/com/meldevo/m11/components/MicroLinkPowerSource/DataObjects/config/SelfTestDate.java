/*
 * Stores the date of the last self test in permanent storage under this object's name and keeps a
 * copy in theCachedValue. A cached read loads the stored Date once and reuses it. getNonCachedData
 * returns an error result, not a default, when nothing valid is stored. Writes take a
 * java.util.Date, skip storage when it equals the cached one, and refresh the cache after a
 * successful write. The object answers the last-self-test-date OID, and all public methods
 * synchronize on the instance.
 */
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.DateFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestDate;

import java.util.Date;

/**
 * Returns the date of the last self test.
 */
public class SelfTestDate  extends BaseDataObject implements IReadableDataObject, IWritableDataObject
{
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Null until a cached read finds a stored date or a write succeeds; while it is null,
     * availability is kNotAvailable and each cached read tries storage again.
     */
    private Date theCachedValue;

    private static final String kDataObjectName = "SelfTestDate";
    private static final ObjectId kObjectId = LastSelfTestDate.kOid;
    private static final String kConfigurationKey = SelfTestDate.kDataObjectName; 

    public SelfTestDate(IConfiguration aConfiguration)
    {
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(SelfTestDate.kDataObjectName);
        addSupportedOid(kObjectId);
    }

    public synchronized GetResult getData(ObjectId anObjectId, int aGetType) 
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult ret_value = new GetResult();
        switch (aGetType)
        {
            case kCachedValue:
                // Storage is read only while the cache is empty, so once a date has been loaded or
                // written, cached reads return it from memory.
                if (theCachedValue == null) {
                    try {
                        // Exceptions should be caught in getNonCached data 
                        ret_value = this.getNonCachedData(kObjectId); 
                        theCachedValue = (Date)ret_value.getValue();
                    } catch(Exception wontHappen) {}
                }
                ret_value.setValue(theCachedValue);
                break;
            case kAvailability:
                ret_value.setValue(null == theCachedValue ? kNotAvailable : kAvailable );
                break;
            case kFormattedValue:
                ret_value.setValue(new DateFormatter(this));
                break;
            // A fresh read is not served through getData; it yields an error result, and
            // getNonCachedData must be called instead.
            case kNonCachedValue:
            default:
                ret_value.setError();
                break;
                 
        }
        return ret_value;
    }

    @Override
    public synchronized GetResult getNonCachedData(ObjectId anObjectId) 
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        // Unlike the other settings this one has no default date; null here means nothing usable
        // was read and leads to setError below.
        Date new_value = null;
        try
        {
            new_value = (Date)thePermanentStorage.readData(theComponentId,kDataObjectName);
            if (!validateResponse(new_value)) 
            {
                new_value = null;
            }
        }
        catch(StorageEntryException useDefault) { }
        if (null != new_value) 
        {
            result.setValue(new_value);
        } 
        else 
        {
            result.setError();
        }
        return result;
    }

    public synchronized DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) 
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // Continues only when aResult and aValue are non-null and aValue is a Date; any other
        // input throws InvalidValueException.
        if (!(null == aResult || null == aValue || !(aValue instanceof Date))) 
        {
            if (validateResponse((Date)aValue))
            {
                Date new_value = (Date) aValue;
                DataChange aDataChange = null;
                try
                {
                    // Date.equals compares the millisecond instant, so sending the same instant
                    // again performs no write and returns a null DataChange while still reporting
                    // success.
                    if (null == theCachedValue  || !new_value.equals(theCachedValue) )
                    {
                        thePermanentStorage.writeData(theComponentId,kDataObjectName,new_value);
                        // The cache is updated only after writeData returns, so a failed write
                        // keeps the previous cached date.
                        theCachedValue = new_value;
                        aDataChange = new DataChange(anObjectId, theCachedValue);
                    }
                    aResult.setSuccessful(true);
                }
                catch(StorageEntryException e)
                {
                    DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
                    aResult.setSuccessful(false);
                }
                return aDataChange;
            }
            else 
            {
                DEBUG.Trace(kDataObjectName + " Verification failed");
                throw new InvalidValueException();
            }
        }
        else
        {
            DEBUG.Trace(kDataObjectName + " Verification failed");
            throw new InvalidValueException();
        }
    }

    private boolean validateResponse(Date aValue)
    {
        boolean ret_value = true;
        return ret_value;
    }
}
