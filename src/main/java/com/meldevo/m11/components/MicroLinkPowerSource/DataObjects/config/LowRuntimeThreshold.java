/*
 * Keeps one persisted Integer runtime threshold behind a single object id and caches it after the
 * first storage read. getData serves value, availability and formatter requests, loading the cache
 * through getNonCachedData when a value is first requested. getNonCachedData returns 5 when the
 * storage entry is missing or outside 0 to kMaxValue. setData accepts only an Integer in that
 * range and writes it to storage only when it differs from the cache, then returns a DataChange.
 * Public methods are synchronized, so a value request and a concurrent write cannot interleave on
 * the cache.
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

public class LowRuntimeThreshold    extends      BaseDataObject
                                    implements  IReadableDataObject,
                                                IWritableDataObject 
{

    private IPermanentStorage         thePermanentStorage;
    private ComponentID               theComponentId;
    /**
     * Null until loaded by a value request or set by a successful write; availability reports not
     * available until then.
     */
    private Integer                   theCachedValue;

    private static final String       kDataObjectName   = "LowRuntimeThreshold";
    private static final ObjectId     kObjectId         = com.meldevo.m11.ds.powersource.battery.LowRuntimeThreshold.kOid;
    private static final String       kConfigurationKey = "LowRuntimeThreshold" ;
    private static final Integer      kDefaultValue     = new Integer(5);
    /**
     * Inclusive upper bound used by validateResponse; 70 is accepted, 71 is not.
     */
    private static final int          kMaxValue         = 70;

    public LowRuntimeThreshold(IConfiguration aConfiguration) 
    {
        thePermanentStorage  =  aConfiguration.getPermanentStorage();
        theComponentId       =  aConfiguration.getComponentId();

        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }


    /**
     * Switches on the request type: 0 value, 1 availability, 3 NumberFormatter; other types, 2
     * among them, flag an error on the result.
     */
    public synchronized GetResult getData( ObjectId anObjectId,
                                           int aGetType )
                                                    throws InvalidObjectIdException,
                                                           NotInitializedException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("LowRuntimeThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult ret_value = new GetResult();

        switch (aGetType) 
        {
            case 0: // value, loaded from storage on first access
              // After the first successful load the cache answers all value requests, so storage
              // is read at most once unless the load fails.
              if ( theCachedValue == null )
              {
                try
                {
                  // Any exception thrown here is discarded, leaving the cache null; the value
                  // returned is then null and availability stays not available.
                  ret_value = getNonCachedData(kObjectId);
                  theCachedValue = (Integer) ret_value.getValue();
                }
                catch (Exception wontHappen) { }
              }
              ret_value.setValue( theCachedValue );
             break;

            case 1: // availability
              ret_value.setValue(( null == theCachedValue ) ?
                    kNotAvailable :
                    kAvailable);
             break;

            case 3: // formatter
              ret_value.setValue(new NumberFormatter(this));
             break;

            default:
             ret_value.setError();
             break;
        }
        return ret_value;
    }


    /**
     * Reads the entry directly without updating the cache. A stored 75 exceeds kMaxValue and is
     * replaced by the default 5, as is a missing entry.
     */
    @Override
    public synchronized GetResult getNonCachedData( ObjectId anObjectId)
                                                      throws InvalidObjectIdException,
                                                             CommunicationException,
                                                             InvalidValueException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("LowRuntimeThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        Integer new_value = kDefaultValue;
        try
        {
            new_value = (Integer) thePermanentStorage.readData(
                                                                theComponentId,
                                                                kConfigurationKey);

            if (!validateResponse(new_value) )
            {
                new_value = kDefaultValue;
            }
        }
        catch ( StorageEntryException useDefault ) { }
        result.setValue(new_value);
        return result;
    }


    /**
     * Returns a DataChange only when a new value was written; a repeated value or a storage
     * failure yields null, and success is signalled through aResult.
     */
    public synchronized DataChange setData( ObjectId anObjectId,
                                       Object aValue,
                                       SetResult aResult)
                                            throws InvalidObjectIdException,
                                                   CommunicationException,
                                                   InvalidValueException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("LowRuntimeThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Requires an Integer, so a Float such as 5.0f is refused with InvalidValueException even
        // though its number is in range.
        if (null != aResult
            && null != aValue
            && aValue instanceof Integer
            && validateResponse((Integer)aValue) )
        {

            Integer new_value = (Integer)aValue;
            DataChange aDataChange = null ;

            try
            {

                // Writing 30 over a cached 30 skips storage, returns null and still sets success.
                if (    (null == theCachedValue)
                        || !new_value.equals(theCachedValue) ) 
                {
                    thePermanentStorage.writeData(
                                                         theComponentId,
                                                         kConfigurationKey,
                                                         new_value);
                    // Updated after writeData completes, so the cache never holds a value that
                    // storage refused.
                    theCachedValue = new_value;
                    aDataChange = new DataChange(anObjectId, theCachedValue);
                }
                aResult.setSuccessful(true);

            }
            catch (StorageEntryException e)
            {
                DEBUG.Trace("LowRuntimeThreshold Storage Entry Exception");
                aResult.setSuccessful(false);
            }

            return aDataChange;
        }
        DEBUG.Trace("LowRuntimeThreshold Verification failed");
        throw new InvalidValueException();
    }

    /**
     * Integer needs no rounding, so the check is exact: 0 and 70 pass, -1 and 71 fail.
     */
    private boolean validateResponse( Integer aValue )
    {
        boolean ret_value = true;

        if (    (aValue.intValue() < 0)||
                (aValue.intValue() > kMaxValue) )
        {
            ret_value = false;
        }

        return ret_value;
    }
}
