/*
 * Keeps one persisted Float warning threshold behind a single object id, caching it in memory
 * after the first read from permanent storage. getData answers value, availability and formatter
 * requests, loading the cache through getNonCachedData on the first value request.
 * getNonCachedData substitutes 65 when the storage entry is missing or outside 0 to 80. setData
 * validates a Float and persists it only when it differs from the cached copy, producing a
 * DataChange in that case. Every public method locks the instance, so the cache is read and
 * replaced under one monitor.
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

public class InternalTempWarningThreshold    extends      BaseDataObject
                                             implements  IReadableDataObject,
                                                         IWritableDataObject 
{

    private IPermanentStorage         thePermanentStorage;
    private ComponentID               theComponentId;
    /**
     * Stays null until a value request loads it or setData stores a new value; while null,
     * availability is reported as not available.
     */
    private Float                     theCachedValue;

    private static final String       kDataObjectName   = "InternalTempWarningThreshold";
    private static final ObjectId     kObjectId         = com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold
                                                                    .kOid;
    private static final String       kConfigurationKey = "InternalTempWarningThreshold" ;
    /**
     * Sits inside the accepted range of 0 to 80, so a stored 90.0f comes back as 65.
     */
    private static final Float        kDefaultValue     = new Float(65);

    public InternalTempWarningThreshold(IConfiguration aConfiguration) 
    {
        thePermanentStorage  =  aConfiguration.getPermanentStorage();
        theComponentId       =  aConfiguration.getComponentId();

        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }


    /**
     * Type 0 returns the value, 1 availability and 3 a new NumberFormatter; unlisted types such as
     * 2 set the error flag on the result.
     */
    public synchronized GetResult getData( ObjectId anObjectId,
                                           int aGetType )
                                                    throws InvalidObjectIdException,
                                                           NotInitializedException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("InternalTempWarningThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult ret_value = new GetResult();

        switch (aGetType) 
        {
            case 0: // value, loaded from storage on first access
              // Only the first value request reaches storage; afterwards the cached Float is
              // returned as is.
              if ( theCachedValue == null )
              {
                try
                {
                  // Any exception from the storage read is swallowed below, leaving the cache null
                  // so a later value request retries.
                  ret_value = getNonCachedData(kObjectId);
                  theCachedValue = (Float) ret_value.getValue();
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
     * Always goes to storage and leaves the cache alone. A StorageEntryException or an
     * out-of-range stored value both produce the default.
     */
    @Override
    public synchronized GetResult getNonCachedData( ObjectId anObjectId)
                                                      throws InvalidObjectIdException,
                                                             CommunicationException,
                                                             InvalidValueException
    {
        if (!supportsOid(anObjectId)) 
        {
            DEBUG.Trace("InternalTempWarningThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        Float new_value = kDefaultValue;
        try
        {
            new_value = (Float) thePermanentStorage.readData(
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
     * Rejects anything but an in-range Float with a non-null aResult by throwing
     * InvalidValueException. A write failure is reported through aResult instead of an exception,
     * and the call returns null.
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
            DEBUG.Trace("InternalTempWarningThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }

        if (null != aResult
            && null != aValue
            && aValue instanceof Float
            && validateResponse((Float)aValue) )
        {

            Float new_value = (Float)aValue;
            DataChange aDataChange = null ;

            try
            {

                // Compares against the cache to avoid a storage write when nothing changed, e.g.
                // setting 60.0f over a cached 60.0f returns null with success true.
                if (    (null == theCachedValue)
                        || !new_value.equals(theCachedValue) ) 
                {
                    thePermanentStorage.writeData(
                                                         theComponentId,
                                                         kConfigurationKey,
                                                         new_value);
                    // Assigned after writeData so a failed write leaves the cache unchanged.
                    theCachedValue = new_value;
                    aDataChange = new DataChange(anObjectId, theCachedValue);
                }
                aResult.setSuccessful(true);

            }
            catch (StorageEntryException e)
            {
                DEBUG.Trace("InternalTempWarningThreshold Storage Entry Exception");
                aResult.setSuccessful(false);
            }

            return aDataChange;
        }
        DEBUG.Trace("InternalTempWarningThreshold Verification failed");
        throw new InvalidValueException();
    }

    /**
     * Bounds are inclusive, 0 to 80, checked on the truncated integer part, so 80.7f is accepted
     * while 81.2f is rejected.
     */
    private boolean validateResponse( Float aValue )
    {
        boolean ret_value = true;

        if (    (aValue.intValue() > 80)||
                (aValue.intValue() < 0) )
        {
            ret_value = false;
        }

        return ret_value;
    }
}
