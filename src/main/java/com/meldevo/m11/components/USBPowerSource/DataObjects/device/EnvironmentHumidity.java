package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;

import java.util.Vector;

/**
 * Humidity data object with two probes and an average oid. Each probe has its own cache. The
 * average oid is registered but cannot be read from the device.
 */
public class EnvironmentHumidity extends BaseDataObject 
                        implements IReadableDataObject, IUpdatableDataObject
{
    /** Translator used to read value */
    private IDeviceTranslator   theDeviceTranslator;
    /** Value in the cache */
    private Float               theCachedValue1 = null;
    /**
     * Each probe cache is null before its first reading and whenever that probe's last reading was
     * non-positive.
     */
    private Float               theCachedValue2 = null;
    /** Name of this data object */
    private static final String kDataObjectName     = "EnvironmentHumidity";
    /** OID supported by this object */
    private static final ObjectId kObjectId 
                    = com.meldevo.m11.ds.environment.humidity.EnvironmentHumidity.kOid;
    private static final ObjectId kProbe1Id = HumidityProbe1.kOid;
    private static final ObjectId kProbe2Id = HumidityProbe2.kOid;

    /**
     * Constructor for this DO
     * @param aDeviceTranslator   translator to read value
     */
    public EnvironmentHumidity(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        // DO-specific properties set here
        setDynamic(true);
        // All three oids pass supportsOid. getNonCachedData then refuses the average oid on its
        // own.
        addSupportedOid(kObjectId);
        addSupportedOid(kProbe1Id);
        addSupportedOid(kProbe2Id);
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
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!this.supportsOid(anObjectId))
        {
            DEBUG.Trace("EnvironmentHumidity invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult   result = new GetResult();
        switch (aGetType)
        {
            case 0: // cached value
                {
                    Object req_val = null;
                    if (kProbe1Id.equals(anObjectId))
                    {
                        req_val = theCachedValue1;
                    }
                    else
                    {
                        req_val = theCachedValue2;
                    }
                    // A probe with no current reading has a null cache, so it throws here just as
                    // it does before the first update.
                    if (null == req_val)
                    {
                        throw new NotInitializedException();
                    }
                    result.setValue(req_val);
                }
                break;
            case 1: // availability
                {
                    Object req_avail = null;
                    if (kProbe1Id.equals(anObjectId))
                    {
                        req_avail = theCachedValue1;
                    }
                    else
                    {
                        req_avail = theCachedValue2;
                    }
                    // Availability follows the same rule: a null cache for the probe means not
                    // available.
                    result.setValue((null == req_avail)?
                                          kNotAvailable  :kAvailable);
                }
                break;
            case 3: // formatter
                // The formatter does not depend on the oid; the same NumberFormatter is returned
                // for every supported oid.
                result.setValue(new NumberFormatter(this));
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
            DEBUG.Trace("EnvironmentHumidity invalid oid exception");
            throw new InvalidObjectIdException(); 
        }
        // This check comes after supportsOid, so both unknown oids and the average oid end in
        // InvalidObjectIdException.
        if (kObjectId.equals(anObjectId)) // avg is not readable from the device
        {
            DEBUG.Trace("EnvironmentHumidity invalid oid exception");
            throw new InvalidObjectIdException();         
        }
        GetResult   result = new GetResult();
        Object      new_value = null;
        // get float from device
        try
        {
            // The caller's probe oid is queried directly, so each probe is a separate device
            // query.
            new_value = theDeviceTranslator.queryDevice(anObjectId.toString());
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
        // a value <= 0 means we do not have a reading
        if (new_value instanceof Float)
        {
            // A non-positive reading gives a null value, not an error. For example 0.0 and -3.0
            // become null, while 42.5 is kept.
            if (((Float)new_value).floatValue() <= 0)
            {
                new_value = null;
            }
        }
        else
        {
            // A non-Float value, including null from the translator, gives InvalidValueException.
            throw new InvalidValueException();
        }
        result.setValue(new_value);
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
        GetResult read_result   = null;
        Vector     value_changes = null;
        Float new_value1 = null;
        Float new_value2 = null;
        try
        {
            // Probe 1 is read before probe 2. If probe 2 fails, the exception leaves this method
            // before either cache changes, so probe 1's new reading is dropped.
            read_result = getNonCachedData(kProbe1Id);
            if (null != read_result.getValue())
            {
                new_value1   = (Float)read_result.getValue();
            }
            read_result = getNonCachedData(kProbe2Id);
            if (null != read_result.getValue())
            {
                new_value2   = (Float)read_result.getValue();
            }
        }
        catch (InvalidObjectIdException oidx)
        {
            // Both probe oids are always supported, so this exception can only come from the
            // translator. It is reported as a communication failure.
            throw new CommunicationException(oidx.getMessage(), oidx);
        }
        catch (ClassCastException ccx)
        {
            // wont happen, getNonCachedData does ensure it is a float
            throw new InvalidValueException(ccx.getMessage(), ccx);
        }
        // if not same as cached value, update cache
        if ((null == theCachedValue1) || !theCachedValue1.equals(new_value1))
        {
            // Each probe is compared on its own. The vector holds zero, one or two changes, and is
            // null when neither probe changed. A probe dropping to no reading is reported as a
            // change carrying null.
            theCachedValue1 = new_value1;
            // Create a vector with DataChange objects
            if (null == value_changes)
            {
                value_changes = new Vector();
            }
            value_changes.addElement(new DataChange(kProbe1Id, theCachedValue1));
        }
        if ((null == theCachedValue2) || !theCachedValue2.equals(new_value2))
        {
            theCachedValue2 = new_value2;
            // Create a vector with DataChange objects
            if (null == value_changes)
            {
                value_changes = new Vector();
            }
            value_changes.addElement(new DataChange(kProbe2Id, theCachedValue2));
        }
        return value_changes;
    }
}
