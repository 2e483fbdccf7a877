package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.environment.EnvironmentFirmwareRevision;

import java.util.Vector;

/**
 * Read-only data object for the environment firmware revision string. Unlike the other objects in
 * this package it is registered with setDynamic(false).
 */
public class EnvFWRev extends BaseDataObject 
                      implements IReadableDataObject, 
                                 IUpdatableDataObject
{
    /** Translator used to read value */
    private IDeviceTranslator   theDeviceTranslator;
    /** Value in the cache */
    private String              theCachedValue;
    /** Name of this data object */
    private static final String kDataObjectName     = "EnvFWRev";
    /** OID supported by this object */
    private static final ObjectId kObjectId         = EnvironmentFirmwareRevision.kOid;


    /**
     * Constructor for this DO
     * @param aDeviceTranslator   translator to read value
     */
    public EnvFWRev(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        // DO-specific properties set here
        setDynamic(false);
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
            DEBUG.Trace("EnvFWRev invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult   result = new GetResult();
        // Same get types as the other data objects: 0 cached value, 1 availability, 3 formatter,
        // anything else an error result.
        switch (aGetType)
        {
            case 0: // cached value
                // The cache is null until the first successful updateData, so type 0 throws until
                // then.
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
                // no formatter for this data object
                // so we end up returning simple formatted value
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
            DEBUG.Trace("EnvFWRev invalid oid exception");
            throw new InvalidObjectIdException(); 
        }
        GetResult   result = new GetResult();
        Object      newValue = null;
        // get string from device
        try
        {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any)
        {
            // Translator errors are rethrown as new exceptions of the same kind with the original
            // as cause, rather than being passed through unchanged.
            if (any instanceof InvalidValueException)
            {
                throw new InvalidValueException(any);
            }
            else if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            // Any other failure from the translator is treated as a communication error.
            throw new CommunicationException(any);
        }
        // A revision must be a String. Null or any other type is traced and rejected with
        // InvalidValueException.
        if (newValue instanceof String)
        {
            result.setValue(newValue);
        }
        else
        {
            DEBUG.Trace("EnvFWRev invalid type " + newValue);
            throw new InvalidValueException();
        }
        return result;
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
        GetResult    result  = null;
        Vector       changes = null;
        try
        {
            result = this.getNonCachedData(kObjectId);
            // An error flag set on the read result is reported as an invalid value, so the cache
            // is not changed.
            if (result.hasError())
            {
                throw new InvalidValueException();
            }
        } 
        catch (InvalidObjectIdException wontHappen) { /*empty*/ }
        String newValue = (String)result.getValue();
        // if we have a different value, update
        if ((null == theCachedValue) || !theCachedValue.equals(newValue))
        {
            // The cache and the change list are updated only when the revision is new or differs.
            // An unchanged revision returns null.
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return changes;
    }
}
