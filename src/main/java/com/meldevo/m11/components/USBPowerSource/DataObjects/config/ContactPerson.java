/*
 * Keeps a contact person string of up to 32 characters in permanent storage under one key and
 * caches it in memory. The first value request loads the cache through getNonCachedData. That
 * method turns a missing entry, or a stored value that fails validation, into the empty string, so
 * a read that completes never produces an error. Availability and formatter requests use only the
 * cache and the object itself. setData checks the result holder and the value, writes only a
 * changed string and then updates the cache. A storage failure during a write reaches the caller
 * only through aResult; no exception is thrown for it.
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
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

public class ContactPerson extends BaseDataObject implements IReadableDataObject,
                                                       IWritableDataObject
{
    /** Permanent storage */
    private IPermanentStorage thePermanentStorage;
    
    /** Component ID */
    private ComponentID theComponentId;
    
    /** Cached value */
    private String theCachedValue;
    
    /** Data object name */
    private static final String kDataObjectName = "ContactPerson";
    
    /** Object's Oid */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.identification.ContactPerson.kOid;
    
    /** Configuration key for permanent storage */
    private static final String kConfigurationKey = "ContactPerson";
    
    /** Default value when permanent storage not found */
    private static final String kDefaultValue = "";

    /**
     * Constructor
     */
    public ContactPerson(IConfiguration aConfiguration)
    {
        // get pointers to colleague objects
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(kDataObjectName);
        
        // record the oid that this supports
        addSupportedOid(kObjectId);
    }
    
    /*
     * Implements IReadableDataObject
     * @see IReadableDataObject#getData
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
                                      throws InvalidObjectIdException,
                                             NotInitializedException
    {
        // Unsupported oids are traced and rejected before any state is read.
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("ContactPerson invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult ret_value = new GetResult();        // return value object
        
        switch(aGetType)
        {
        case 0:     // value
            // Because getNonCachedData substitutes "" for missing or invalid entries, a completed
            // load leaves the cache non-null, though possibly empty.
            if (theCachedValue == null)
            {
                try
                {
                    ret_value = getNonCachedData(kObjectId);
                    theCachedValue = (String)ret_value.getValue();
                }
                catch (Exception wontHappen)
                {
                }
            }
            // If loading threw, the cache is still null and this result carries null as its value
            // without being flagged as an error.
            ret_value.setValue(theCachedValue);
            break;
            
        case 1:     // availability
            // An empty string in the cache counts as available; only a never-filled cache reads as
            // not available.
            ret_value.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
            break;
            
        case 3:     // formatter
            ret_value.setValue(new SimpleFormatter(this));
            break;
            
        default:
            ret_value.setError();
            break;
        }
        
        return ret_value;
    }
    
    /*
     * Implements IReadableDataObject
     * @see IReadableDataObject#getNonCachedData
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
                                      throws InvalidObjectIdException,
                                             CommunicationException,
                                             InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("ContactPerson invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        // Starts empty, so a StorageEntryException leaves "" as the returned value.
        String new_value = "";
        
        // look in permanent storage
        try 
        {
            new_value = (String)thePermanentStorage.readData(theComponentId, kConfigurationKey);
            // A stored null, or a string longer than 32 characters, is replaced by "", so this
            // method never marks its result as an error.
            if (!validateResponse(new_value))
               new_value = "";
        }
        catch(StorageEntryException useDefault)
        {
        }
        
        result.setValue(new_value);
        return result;
    }
    
    /*
     * Implements IWritableDataObject
     * @see IWritableDataObject#setData
     */
    public DataChange setData(ObjectId anObjectId,
                              Object aValue,
                              SetResult aResult)
                                   throws InvalidObjectIdException,
                                          CommunicationException,
                                          InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("ContactPerson invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        // Check the value coming in and validate it
        if ((null == aResult) ||
            (null == aValue) ||
            !(aValue instanceof String) ||
            !validateResponse((String)aValue))
        {
            // Reached for a null aResult, a null or non-String value, or a string longer than 32
            // characters; for example, a 33-character name is rejected here and nothing is
            // written.
            DEBUG.Trace("ContactPerson Verification failed");
            throw new InvalidValueException();
        }
        
        // The instanceof test above guarantees this cast succeeds.
        String new_value = (String)aValue;
        DataChange aDataChange = null;
        
        try
        {
            // A null cache forces the write; an equal string skips storage and returns a null
            // DataChange.
            if ((null == theCachedValue) ||
                  !new_value.equals(theCachedValue))
            {
                thePermanentStorage.writeData(theComponentId, kConfigurationKey, new_value);
                // Updated only after writeData returns, so a failed write keeps the previous
                // cached value.
                theCachedValue = new_value;
                aDataChange = new DataChange(anObjectId, theCachedValue);
            }
            
            // update success field
            aResult.setSuccessful(true);
        }
        catch (StorageEntryException e)
        {
            DEBUG.Trace("ContactPerson Storage Entry Exception");
            // The storage exception stops here: the caller sees aResult unsuccessful and a null
            // DataChange.
            aResult.setSuccessful(false);
        }
        
        return aDataChange;
    }
    
    /*
     * Validate string for storage
     *
     * @param aValue String to be checked if OK for storage
     * @return true if OK
     */
    private boolean validateResponse(String aValue)
    {
        // Accepts any non-null string of 0 to 32 characters; for example, 32 characters pass and
        // 33 fail.
        return ((null != aValue) && (aValue.length() <= 32));
    }
}
