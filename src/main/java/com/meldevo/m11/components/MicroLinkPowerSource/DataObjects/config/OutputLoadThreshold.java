/*
 * Holds an integer load threshold in permanent storage under this object's name, with an in-memory
 * copy in theCachedValue. The first cached read loads it from storage and substitutes 100 when the
 * entry is missing or lies outside 20 to 100. Later cached reads return the copy without touching
 * storage. Writes accept Integers from 20 to 100, skip storage when the value equals the cached
 * one, and update the cache after a successful write. All public methods synchronize on the
 * instance, so cache and storage updates do not interleave.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;

public class OutputLoadThreshold extends BaseDataObject implements IReadableDataObject, IWritableDataObject 
{
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Null until the first cached read or a successful write; availability reports kNotAvailable
     * while it is null.
     */
    private Integer theCachedValue;

    private static final String kDataObjectName = "OutputLoadThreshold";
    private static final ObjectId kObjectId =
            com.meldevo.m11.ds.powersource.output.OutputLoadThreshold.kOid;
    private static final String kConfigurationKey = "OutputLoadThreshold";
    private static final Integer kDefaultValue = new Integer(100);

    /**
     * Both bounds are inclusive in validateResponse: 20 and 100 pass, 19 and 101 fail.
     */
    private static final int kMinValue = 20;
    private static final int kMaxValue = 100;
    
    public OutputLoadThreshold(IConfiguration aConfiguration)
    {
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(OutputLoadThreshold.kDataObjectName);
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
                // Storage is consulted only while the cache is empty; once it is filled, later
                // cached reads return the in-memory value and skip storage.
                if (theCachedValue == null) 
                {
                    try 
                    {
                        // Exceptions should be caught in getNonCachedData 
                        ret_value = this.getNonCachedData(kObjectId); 
                        theCachedValue = (Integer)ret_value.getValue();
                    } 
                    catch(Exception wontHappen) {}
                }
                ret_value.setValue(theCachedValue);
                break;
            case kAvailability:
                ret_value.setValue(null == theCachedValue ? kNotAvailable : kAvailable );
                break;
            case kFormattedValue:
                ret_value.setValue(new NumberFormatter(this));
                break;
            // Fresh reads are not served here; callers must use getNonCachedData for them.
            case kNonCachedValue:
            default:
                ret_value.setError();
                break;
                 
        }
        return ret_value;
    }

    /**
     * Returns an integer.
     */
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
        // This value remains when readData raises StorageEntryException, for example because no
        // entry has been stored yet.
        Integer new_value = kDefaultValue;
        try
        {
            new_value = (Integer)thePermanentStorage.readData(theComponentId,kDataObjectName);
            // Example: a stored 150 fails the range check and the caller gets 100, while a stored
            // 35 is returned as is.
            if (!validateResponse(new_value)) 
            {
                new_value = kDefaultValue;
            }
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
        // Proceeds only for a non-null Integer together with a non-null aResult; a String such as
        // "50" is rejected with InvalidValueException.
        if (!(null == aResult || null == aValue || !(aValue instanceof Integer))) 
        {
            if (validateResponse((Integer)aValue))
            {
                Integer new_value = (Integer) aValue;
                DataChange aDataChange = null;
                try
                {
                    // When the value equals the cached one, nothing is written and the method
                    // returns null while still reporting success. With an empty cache the value is
                    // always written, even if storage already holds it.
                    if (null == theCachedValue  || !new_value.equals(theCachedValue) )
                    {
                        thePermanentStorage.writeData(theComponentId,kDataObjectName,new_value);
                        // The cache changes only after writeData returns, so a
                        // StorageEntryException leaves the previous cached value in place.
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
    private boolean validateResponse(Integer aValue)
    {
        boolean ret_value = true;
        if (aValue.intValue() > kMaxValue || aValue.intValue() < kMinValue)
        {
            ret_value = false;
        }
        return ret_value;
    }

}
