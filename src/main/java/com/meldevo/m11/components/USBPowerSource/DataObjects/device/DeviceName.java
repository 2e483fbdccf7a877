package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.device.DeviceID1;
import com.meldevo.m11.ds.powersource.device.DeviceID2;
import com.meldevo.m11.ds.powersource.identification.DeviceID;

import java.util.Vector;

/**
 * Data object for the device name. It is read as one string under the DeviceID oid and written as
 * two 4-character halves under the DeviceID1 and DeviceID2 oids.
 */
public class DeviceName extends BaseDataObject 
                        implements IReadableDataObject, 
                                    IUpdatableDataObject, 
                                    IWritableDataObject
{
    /** Translator used to read/write value */
    private IDeviceTranslator   theDeviceTranslator;
    /** Value in the cache */
    private String              theCachedValue;
    /** Name of this data object */
    private static final String kDataObjectName     = "DeviceName";
    /** OID supported by this object */
    private static final ObjectId kObjectId         = DeviceID.kOid;
    /**
     * The two half-name oids are only used as write targets. They are never registered, so
     * getData, getNonCachedData and setData reject them.
     */
    private static final ObjectId kObjectId1        = DeviceID1.kOid;
    private static final ObjectId kObjectId2        = DeviceID2.kOid;

    /**
     * Constructor for this DO
     * @param aDeviceTranslator   translator to read/write value
     */
    public DeviceName(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        // DO-specific properties set here
        setDynamic(true);
        // Only the full-name oid is registered, so supportsOid accepts nothing else.
        addSupportedOid(kObjectId);
    }
    
    /**
     * Get the cached data value
     * @param anObjectId    oid whose value is needed
     * @param aGetType      get type
     * @return GetResult value of GetResult for underlying type
     * @throws InvalidObjectIdException if OID not supported
     * @throws NotInitializedException if trying to get the value before it is first initialized
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) 
        throws InvalidObjectIdException, 
               NotInitializedException
    {
        if (!this.supportsOid(anObjectId))
        {
            DEBUG.Trace("DeviceName invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult   result = new GetResult();
        // Get types are 0 for the cached value, 1 for availability and 3 for the formatter. Type 2
        // and any other value give an error result rather than an exception.
        switch (aGetType)
        {
            case 0: // cached value
                // The cache stays null until the first updateData succeeds. Until then type 0
                // throws, while type 1 reports not available.
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;
            case 1: // availability
                result.setValue((null == theCachedValue)?
                                      kNotAvailable      :kAvailable);
                break;
            case 3: // formatter
                result.setValue(new SimpleFormatter(this));
                break;
            default:
                result.setError();
                break;
        }
        return result;
    }
    
    /**
     * Get non cached value of the DO
     * Actual communication with the device is done in this function
     * @param anObjectId    oid whose value is needed
     * @return GetResult object with non-cached value
     * @throws InvalidObjectIdException if OID not supported
     * @throws CommunicationException if there was a communication error to get data
     * @throws InvalidValueException if the read value was wrong
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, 
               CommunicationException,
               InvalidValueException
    {
        if (!this.supportsOid(anObjectId))
        {
            DEBUG.Trace("DeviceName invalid oid exception");
            throw new InvalidObjectIdException(); 
        }
        GetResult   result = new GetResult();
        Object      new_value = null;
        // get string from device
        try
        {
            // The full name is always read through kObjectId, whatever oid was passed.
            // InvalidValueException and InvalidObjectIdException from the translator pass through
            // as they are; any other exception is wrapped in a CommunicationException.
            new_value = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any)
        {
            if (any instanceof InvalidValueException)
            {
                throw (InvalidValueException)any;
            }
            else if (any instanceof InvalidObjectIdException)
            {
                throw (InvalidObjectIdException)any;
            }
            throw new CommunicationException(any);
        }
        // Only a String counts as a name. Null or any other type gives InvalidValueException.
        if (new_value instanceof String)
        {
            result.setValue(new_value);
        }
        else
        {
            throw new InvalidValueException();
        }
        return result;
    }
    
    /**
     * Set the value into the object.
     * @param anObjectId    oid to be set
     * @param aValue        new value
     * @param aResult       if set was successful or not
     * @return DataChange object or a null if the write failed
     * @throws InvalidObjectIdException if OID not supported
     * @throws CommunicationException if there was a communication error
     * @throws InvalidValueException if the value is not a String or aResult is null
     */
    public DataChange setData(ObjectId anObjectId, 
                               Object aValue,
                               SetResult aResult)
        throws InvalidObjectIdException, 
               CommunicationException,
               InvalidValueException
    {
        if (!this.supportsOid(anObjectId))
        {
            DEBUG.Trace("DeviceName invalid oid exception");
            throw new InvalidObjectIdException(); 
        }
        // A null aValue fails the instanceof test, so it is rejected here too.
        if ((null == aResult) || !(aValue instanceof String))
        {
            throw new InvalidValueException();
        }
        DataChange  value_changes = null;
        String write_str = (String)aValue;
        // pad write_str to length of 8 characters
        if (write_str.length() < 8)
        {
            // Padding with trailing spaces to 8 characters keeps both substrings in range. For
            // example "UPS1" becomes "UPS1    " and is written as "UPS1" and "    ". A longer name
            // is cut, so only its first 8 characters reach the device.
            StringBuffer pad_buf = new StringBuffer((String)aValue);
            int pad_len = 8 - write_str.length();
            for (int i = 0; i < pad_len; i++)
            {
                pad_buf.append(" ");
            }
            write_str = pad_buf.toString();
        }
        try
        {
            // The first half is written before the second. If either write throws, null is
            // returned, aResult is marked unsuccessful and the cache is not touched.
            theDeviceTranslator.writeToDevice(kObjectId1.toString(), write_str.substring(0, 4));
            theDeviceTranslator.writeToDevice(kObjectId2.toString(), write_str.substring(4, 8));
        }
        catch (Exception any)
        {
            aResult.setSuccessful(false);
            return value_changes;
        }

        // if we get here, it means that write was successful
        // read back the data from the device to update cache
        final int kRetryCount = 3;
        final long kSleepMilliSeconds = 50L;
        // The cache is refreshed by reading the name back from the device. There are up to three
        // attempts, with a 50 ms pause after each failed one, and the first success ends the loop.
        for (int i = 0; i < kRetryCount; i++)
        {
            try
            {
                updateData();   // update cache
                break;
            }
            catch (Exception ignore_it)
            {
                try 
                {
                    Thread.sleep(kSleepMilliSeconds);
                }
                catch (Exception wont_happen)
                {}  // empty
            }
        }
        // create DataChange object
        value_changes = new DataChange(kObjectId, theCachedValue);
        // The DataChange carries whatever the cache holds after the read-back loop.
        aResult.setSuccessful(true);
        return value_changes;
    }


    // IUpdatableDataObject methods
    
    /**
     * Reads the data from the device and updates its cached value
     * @return a vector of DataChange for changed OIDS or null
     * @throws InvalidValueException if the read value was wrong
     * @throws CommunicationException if there was a communication error to get data
     */
    public Vector updateData()
        throws InvalidValueException, CommunicationException
    {
        GetResult read_result   = null;
        Vector     value_changes = null;
        String     new_value     = null;
        try
        {
            // kObjectId is always supported, so an InvalidObjectIdException here can only come
            // from the translator. It is reported as a CommunicationException.
            read_result = getNonCachedData(kObjectId);
            new_value   = (String)read_result.getValue();
        }
        catch (InvalidObjectIdException oidx)
        {
            throw new CommunicationException(oidx.getMessage(), oidx);
        }
        catch (ClassCastException ccx)
        {
            // wont happen, getNonCachedData does ensure it is a String
            throw new InvalidValueException(ccx.getMessage(), ccx);
        }
        // if not same as cached value, update cache
        if ((null == theCachedValue) || !theCachedValue.equals(new_value))
        {
            // A change is recorded only when the cache was empty or the new name differs.
            // Otherwise null is returned, not an empty vector.
            theCachedValue = new_value;
            // Create a vector with DataChange objects
            value_changes = new Vector();
            value_changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return value_changes;
    }
}
