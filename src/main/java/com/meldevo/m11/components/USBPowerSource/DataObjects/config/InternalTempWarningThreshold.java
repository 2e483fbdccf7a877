/*
 * Keeps the floating-point internal temperature warning threshold in the component's permanent
 * storage, under a key equal to the data object name and reachable through one object id. getData
 * answers value, availability and formatter requests. A value request with an empty cache loads
 * once through getNonCachedData, which falls back to 65 when storage has no entry or holds a value
 * outside 0 to 80. setData checks type and range, writes to storage only when the value changes,
 * and updates the cache after the write. Unlike a read failure, a storage failure on write is
 * reported through the SetResult only, with no exception.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

/**
 * Data object class for InternalTempWarningThreshold
 * 
 */

public class InternalTempWarningThreshold extends BaseDataObject implements IReadableDataObject, IWritableDataObject {
    //-------------------------------------------------------------------------
    // Private Data Members
    //-------------------------------------------------------------------------
    
    //-- Storage --
    private IPermanentStorage thePermanentStorage;
    /**
     * Component id and storage handle come from the configuration; together with kConfigurationKey
     * they address the stored threshold.
     */
    private ComponentID theComponentId;
    /**
     * Null until a value request loads it or setData stores one; availability depends only on this
     * field.
     */
    private Float theCachedValue;
    
    //-------------------------------------------------------------------------
    // Private Static Constants
    //-------------------------------------------------------------------------
    
    private static final String kDataObjectName = "InternalTempWarningThreshold";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold.kOid;
    /**
     * The storage key and the data object name are the same string.
     */
    private static final String kConfigurationKey = kDataObjectName;
    /**
     * Serves both when storage has no entry and when the stored value fails validateResponse.
     */
    private static final Float kDefaultValue = new Float(65f);
    
    //-------------------------------------------------------------------------
    // Public Methods
    //-------------------------------------------------------------------------
    
    public InternalTempWarningThreshold( IConfiguration aConfiguration ){
        thePermanentStorage  = aConfiguration.getPermanentStorage();
         theComponentId = aConfiguration.getComponentId();
         setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }
    
    //-------------------------------------------------------------------------
    // IReadableDataObject Methods
    //-------------------------------------------------------------------------
    
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        // Ids are checked through the base class's supported-oid test, which the constructor fed
        // with kObjectId; a rejection is traced before throwing.
        if ( !supportsOid(anObjectId) ) {
            DEBUG.Trace("InternalTempWarningThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult ret_value = new GetResult(); 
        
        // Request types: 0 value, 1 availability, 3 formatter. Any other number, 2 included, is
        // flagged as an error.
        switch (aGetType) {
        case 0: // value
            if (theCachedValue == null){
                try {
                    // An exception from loading is swallowed here and leaves the cache null, so
                    // the next value request reads storage again.
                    ret_value = getNonCachedData(kObjectId);
                    theCachedValue = (Float) ret_value.getValue();
                } catch (Exception wontHappen) {
                }
            }
            // An empty cache is not flagged as an error here; the result simply carries null as
            // its value.
            ret_value.setValue(theCachedValue);
            break;
        case 1: // availability
            // Uses availability constants inherited from the base class and never reads storage.
            ret_value.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
            break;
        case 3: // formatter
            ret_value.setValue(new NumberFormatter(this));
            break;
        default:
            // unknown request, fail
            ret_value.setError();
            break;
        }
        
        return ret_value;
    }

    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        if ( !supportsOid(anObjectId) ) {
            DEBUG.Trace("InternalTempWarningThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult(); 
        // Starting from the default means both a missing entry and an invalid stored value end as
        // 65.0: a stored 95.0 fails validateResponse and is replaced.
        Float new_value = kDefaultValue;
        
        // retrieve value from storage
        try {
            //--- Get the value
            new_value = (Float) thePermanentStorage.readData( theComponentId, kConfigurationKey );
            
            //--- Valid?
            if ( !validateResponse(new_value) ) 
                new_value = kDefaultValue;
        
        }
        catch( StorageEntryException useDefault ) { }
        
        //--- Return the value
        result.setValue(new_value);
        
        return result;
    }

    
    //-------------------------------------------------------------------------
    // IWritableDataObject methods
    //-------------------------------------------------------------------------
    
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
                throws InvalidObjectIdException, CommunicationException, InvalidValueException {

        if ( !supportsOid(anObjectId) ) {
            DEBUG.Trace("InternalTempWarningThreshold invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        // A null SetResult, a null value, a non-Float value or an out-of-range one is rejected
        // before storage is touched. The instanceof test makes a wrong type raise
        // InvalidValueException rather than a cast failure.
        if ( null == aResult || null == aValue || ! (aValue instanceof Float) ||  !validateResponse((Float)aValue) ) {
            DEBUG.Trace("InternalTempWarningThreshold Verification failed");
            throw new InvalidValueException();
        }
        
        //--- Convert the value
        Float new_value = (Float)aValue;
        DataChange aDataChange = null;

        try {
            // has the value changed?
            if ( null == theCachedValue || !new_value.equals(theCachedValue) ) {
                // Storage is written before the cache is updated, so a failed write leaves the old
                // cache. With 65.0 cached, setting 65.0 skips the write and returns null; setting
                // 70.0 writes and returns a DataChange.
                thePermanentStorage.writeData( theComponentId, kConfigurationKey, new_value );            
                
                // create a data change
                theCachedValue = new_value;
                
                aDataChange = new DataChange(
                        anObjectId,
                        theCachedValue
                );
            }

            // Success 
            aResult.setSuccessful( true );
        }
        catch( StorageEntryException e ) {
            // The failure is only traced and marked on aResult; nothing is thrown and null is
            // returned, the same return as for an unchanged value.
            DEBUG.Trace("InternalTempWarningThreshold Storage Entry Exception");
            aResult.setSuccessful( false );
        }
        
        return aDataChange;
    }
    
    /**
     * Validates the value is within the allowed range.
     * 
     * @param aValue    The value to verify.
     * 
     * @return          TRUE if the value is good, false otherwise.
     */
    private boolean validateResponse( Float aValue ) {
        // Tests the truncated integer part, so 80.9 passes as 80, 81.0 fails, and -0.5 passes as
        // 0.
        boolean ret_value = true;
        
        // add any additional validation here
        if ( aValue.intValue() > 80 || aValue.intValue() < 0 ) 
            ret_value = false;
        
        return ret_value;
    }

}
