/*
 * Exposes one on/off setting through the data-object get/set interface, stored as the string "1"
 * or "0" in permanent storage under this object's name. Every read goes to storage, and it falls
 * back to "0" when the entry is missing or holds any other text. Writes accept only "1" or "0" and
 * persist them at once. Storage is addressed with the fixed MicroLink component ID instead of the
 * one from the configuration. All public methods synchronize on the instance.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkConstants;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.M11Debug;

/**
 * This object indicates whether the outlet groups have been configured or not
 */
public class OutletGroupsConfigured extends BaseDataObject implements IReadableDataObject, IWritableDataObject
{
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Starts false and is set true only by a successful setData; reads never change it, so a value
     * already sitting in storage is reported as not available until it is written again through
     * this instance.
     */
    private boolean theIsValueAvailable = false;

    private static final String kDataObjectName = "OutletGroupsConfigured";
    private static final ObjectId kObjectId =
            com.meldevo.m11.ds.powersource.microlink.OutletGroupsConfigured.kOid;
    private static final String kFalse = "0";
    private static final String kTrue = "1";
    private static final String kDefaultValue = kFalse;

    public OutletGroupsConfigured(IConfiguration aConfiguration)
    {
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = IMicroLinkConstants.kPicardComponentID;
        setDataObjectName(kDataObjectName);
        // Registering the OID is what lets supportsOid accept it; each public method rejects any
        // other OID with InvalidObjectIdException.
        addSupportedOid(kObjectId);
    }

    public synchronized GetResult getData(ObjectId anObjectId, int aGetType) 
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development) 
            {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        GetResult ret_value = new GetResult();
        switch (aGetType)
        {
            // No copy is kept in memory, so a cached read is the same storage read that
            // getNonCachedData does. If that read throws, the exception is dropped and the empty
            // result created above is returned.
            case kCachedValue:
                try 
                {
                    // Any exceptions should be caught in getNonCachedData 
                    ret_value = getNonCachedData(kObjectId); 
                } 
                catch(Exception wontHappen) {}
                break; 
            case kAvailability:
                ret_value.setValue(theIsValueAvailable ? kAvailable : kNotAvailable);
                break;
            case kFormattedValue:
                ret_value.setValue(new SimpleFormatter(this));
                break;
            // This also catches kNonCachedValue, which has no case of its own here, so a fresh
            // read has to go through getNonCachedData directly.
            default:
                ret_value.setError();
                break;
        }
        return ret_value;
    }

    /**
     * Reads the value from permanent storage, falling back to the default.
     */
    @Override
    public synchronized GetResult getNonCachedData(ObjectId anObjectId) 
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development) 
            {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        // This initial value survives when readData raises StorageEntryException, because the
        // assignment inside the try never completes.
        String new_value = kDefaultValue;
        try
        {
            new_value = (String)thePermanentStorage.readData(theComponentId,kDataObjectName);
            // Any stored text other than "1" or "0" is replaced by the default, so a stored "true"
            // or "2" reads back as "0".
            if (!validateResponse(new_value)) 
            {
                new_value = kDefaultValue;
            }
        }
        catch(StorageEntryException useDefault) { }
        result.setValue(new_value);
        return result;
    }

    /**
     * 
     * setData
     *
     * Writes the value to permanent storage. <br>
     *
     */
    public synchronized DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) 
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development) 
            {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        // By De Morgan, this branch runs only when aResult and aValue are both non-null and aValue
        // is a String; every other combination falls to the InvalidValueException below.
        if (!(null == aResult || null == aValue || !(aValue instanceof String))) 
        {
            // Example: "1" and "0" pass; "yes", " 1" and "" fail the check and throw
            // InvalidValueException without touching storage.
            if (validateResponse((String)aValue))
            {
                String new_value = (String) aValue;
                DataChange aDataChange = null;
                try
                {
                    // The value is written every time, even if storage already holds it, so each
                    // accepted call that reaches here returns a new DataChange.
                    thePermanentStorage.writeData(theComponentId,kDataObjectName,new_value);
                    aDataChange = new DataChange(anObjectId,new_value);
                    // Once written, the value is reported as available
                    theIsValueAvailable = true;  
                    aResult.setSuccessful(true);
                }
                catch(StorageEntryException e)
                {
                    if (M11Debug.Development) 
                    {
                        M11Debug.log(kDataObjectName + " Exception: " + e);
                    }
                    aResult.setSuccessful(false);
                }
                return aDataChange;
            }
            else 
            {
                if (M11Debug.Development) 
                {
                    M11Debug.log(kDataObjectName + " Verification failed");
                }
                throw new InvalidValueException();
            }
        }
        else
        {
            if (M11Debug.Development) 
            {
                M11Debug.log(kDataObjectName + " Verification failed");
            }
            throw new InvalidValueException();
        }
    }

    /**
     * Case is ignored, but for these digit strings that is the same as an exact match.
     */
    private boolean validateResponse(String aValue)
    {
        return (aValue.equalsIgnoreCase(kTrue) || aValue.equalsIgnoreCase(kFalse));
    }

}
