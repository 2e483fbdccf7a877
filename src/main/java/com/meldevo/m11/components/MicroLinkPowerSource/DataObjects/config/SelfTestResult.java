/*
 * Stores the result text of the last self test in permanent storage under this object's name, with
 * a copy in theCachedValue. The first cached read loads the text from storage, or "NO" when the
 * entry is missing, and later cached reads reuse it. Writes accept any non-null String with no
 * content check. A value is written only when it differs from the cached copy, and the cache is
 * updated after the write succeeds. The formatted value is a TranslatingFormatter over this
 * object, and all public methods synchronize on the instance.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestResult;

/**
 * Returns the result of the last self test.
 */
public class SelfTestResult extends BaseDataObject implements IReadableDataObject, IWritableDataObject
{
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Null until the first cached read or a successful write; availability reports kNotAvailable
     * while it is null.
     */
    private String theCachedValue;

    private static final String kDataObjectName = "SelfTestResult";
    private static final ObjectId kObjectId = LastSelfTestResult.kOid;
    private static final String kConfigurationKey = SelfTestResult.kDataObjectName; 
    /**
     * Returned when readData raises StorageEntryException, for example when no result has ever
     * been stored.
     */
    private static final String kDefaultValue = "NO";

    public SelfTestResult(IConfiguration aConfiguration)
    {
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(SelfTestResult.kDataObjectName);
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
                // A missing entry yields "NO" rather than null, so one cached read that completes
                // fills the cache, and later cached reads stop consulting storage.
                if (theCachedValue == null) {
                    try {
                        // Exceptions should be caught in getNonCached data 
                        ret_value = this.getNonCachedData(kObjectId); 
                        theCachedValue = (String)ret_value.getValue();
                    } catch(Exception wontHappen) {}
                }
                ret_value.setValue(theCachedValue);
                break;
            case kAvailability:
                ret_value.setValue(null == theCachedValue ? kNotAvailable : kAvailable );
                break;
            case kFormattedValue:
                ret_value.setValue(new TranslatingFormatter(this));
                break;
            // Fresh reads are not served here; this type falls to the error result together with
            // unknown types.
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
        String new_value = kDefaultValue;
        try
        {
            // The stored text is passed back exactly as read, with no check on its content.
            new_value = (String)thePermanentStorage.readData(theComponentId,kDataObjectName);
        }
        catch(StorageEntryException useDefault) { }
        result.setValue(new_value);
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
        // Only the type is checked, so any non-null String, including "", is accepted and can be
        // written.
        if (!(null == aResult || null == aValue || !(aValue instanceof String))) 
        {
            String new_value = (String) aValue;
            DataChange aDataChange = null;
            try
            {
                // When the text equals the cached one, nothing is written and null is returned
                // with success. With an empty cache the first write always goes to storage.
                if (null == theCachedValue  || !new_value.equals(theCachedValue) )
                {
                    thePermanentStorage.writeData(theComponentId,kDataObjectName,new_value);
                    // The cache is updated only after writeData returns, so a
                    // StorageEntryException keeps the old cached text and returns null with
                    // aResult set unsuccessful.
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
}
