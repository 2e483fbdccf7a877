/*
 * Keeps one contact name of at most 16 characters in permanent storage under its own key, with an
 * in-memory cache in front of it. getData gives a formatter, an availability flag or the value.
 * The first value request fills the cache through getNonCachedData, which reads storage and uses
 * "Device 1" when there is no entry. setData checks the new string and writes it to storage only
 * when it differs from the cache, then updates the cache. The cache is the only state shared
 * between these paths.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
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

public class ContactName1 extends BaseDataObject implements IReadableDataObject, IWritableDataObject
{
//  Number of characters in the contact string
    private static final int kContactStringLength = 16;
    
//  The current value
    private String theCurrentValue = null;
    
//  permanent storage
    private IPermanentStorage thePermanentStorage;
    
//  component id
    private ComponentID theComponentId;
    
//  object oid
    private static final ObjectId kObjectId = com.meldevo.m11.ds.environment.contacts.ContactName1.kOid;
    
//  The semantic meaning for this device's ContactName1.
    private static final String kConfigurationKey = "ContactName1";

//  name of the data object
    private static final String kDataObjectName = "ContactName1";

//	The default value for the contact
    private static final String kDefaultValue = "Device 1";

//  cachedvalue
    private String theCachedValue;
    
    /**
     * Takes the storage and component id from the configuration and registers the oid, so
     * supportsOid accepts it in each public method.
     */
    public ContactName1(IConfiguration aConfiguration)
    {
    //  get pointers to colleague objects
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(kDataObjectName);
        
    //  record the oid that this supports
        addSupportedOid(kObjectId);
    }
    
    /**
     * A type of 0 returns the value, 1 availability and 3 a formatter; any other type, such as 2
     * or a negative number, gets an error result.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
    {
        if (null == anObjectId || !supportsOid(anObjectId))
            throw new InvalidObjectIdException();
        
        GetResult ret_value = new GetResult();        // return value object

        switch(aGetType)
        {
        case 3:     // formatter
            ret_value.setValue(new SimpleFormatter(this));
            break;

        case 1:     // availability
            // Looks only at the cache, so before the first value read or write this reports
            // unavailable even when storage holds an entry.
            ret_value.setValue(new Availability(theCachedValue != null));
            break;
            
        case 0:     // value
            // Storage is read only while the cache is empty; later requests are served from memory
            // until setData replaces the value.
            if (null == theCachedValue)
            {
                try
                {
                    // The storage result replaces ret_value, and its value is then overwritten
                    // below with a copy of the cache when one is held.
                    ret_value = getNonCachedData(kObjectId);
                    theCachedValue = (String) ret_value.getValue();
                }
                catch (Exception wontHappen)
                {
                	DEBUG.Trace("ContactName1 Exception");
                	// A failure while loading leaves the freshly built result above, marked as an
                	// error, with the cache still empty.
                	ret_value.setError();
                }
            }
            // When the cache stays empty without an exception, the storage result is returned
            // unchanged, including its error state.
            if (null != theCachedValue)
                ret_value.setValue(new String(theCachedValue));
            break;
            
        default:
            ret_value.setError();
            break;
        }
    
        return ret_value;
    }

    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (null == anObjectId || !supportsOid(anObjectId))
            throw new InvalidObjectIdException();

//  variables
        GetResult result = new GetResult();
        // Starting from the default means a missing entry (StorageEntryException) yields "Device
        // 1", whose 8 characters pass the length check.
        String new_value = kDefaultValue;
        
//  read the permanent storage
        try
        {
            new_value = (String) thePermanentStorage.readData(theComponentId, kConfigurationKey);
        }
        catch (StorageEntryException e)
        {
//  use default value
        }
    	// Example: a stored 17-character string fails verifyValue and the result is marked as an
    	// error; a string of exactly 16 characters passes.
    	if (verifyValue(new_value))
    	{
	        result.setValue(new_value);
    	}
    	else
    	{
    		result.setError();
    	}
        return result;
    }

    /**
     * Returns a DataChange only when storage was actually rewritten, and null when the value
     * equals the cache.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException, CommunicationException,
            InvalidValueException
    {
        if (null == anObjectId || !supportsOid(anObjectId))
            throw new InvalidObjectIdException();

//  variables

        if (aValue == null)
        {
        	DEBUG.Trace("Verification failed");
        	throw new InvalidValueException();
        }
        String newValue = (String) aValue;
        DataChange aDataChange = null;

//  Check the value coming in to determine if the setData should be performed ...
        if (!verifyValue(newValue))
        	throw new InvalidValueException();

        try
        {
            // An empty cache always forces the write; an equal value skips the storage call.
            if (null == theCachedValue || !newValue.equals(theCachedValue))
            {
            	thePermanentStorage.writeData(theComponentId, kConfigurationKey, newValue);
            	// The cache is assigned only after writeData returns, so a failed write leaves the
            	// previous cached value in place.
            	theCachedValue = newValue;
                aDataChange = new DataChange(anObjectId, theCachedValue);
            }
            // Also reported as successful when nothing was written because the value was
            // unchanged.
            aResult.setSuccessful(true);
        }
        catch(StorageEntryException e)
        {
        	DEBUG.Trace("ContactName1 Storage Entry Exception");
            aResult.setSuccessful(false);
            // The caller sees both aResult marked unsuccessful and the wrapped storage exception.
            throw new CommunicationException(e);
        }
        return aDataChange;
    }
    
    private boolean verifyValue(String aValue)
    {
    	boolean ret_value = true;	// return value
    	
    	// Only the upper bound is checked, so the empty string is accepted; Java length counts
    	// UTF-16 chars.
    	if (aValue.length() > kContactStringLength)
    		ret_value = false;
    	return ret_value;
    }
}
