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
import com.meldevo.m11.ds.environment.temperature.EnvironmentTemperature;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;

import java.util.Vector;

/**
 * Temperature data object with two probes and an average oid. Each probe is cached separately, and
 * the average oid is registered but never queried from the device.
 */
public class EnvironmentTemp extends BaseDataObject 
                        implements IReadableDataObject, IUpdatableDataObject
{
    /** Translator used to read value */
    private IDeviceTranslator   theDeviceTranslator;
    /** Value in the cache */
    private Float               theCachedValue1 = null;
    /**
     * Each probe cache is null before the first update and whenever that probe's last reading was
     * at or below -200.
     */
    private Float               theCachedValue2 = null;
    /** Name of this data object */
    private static final String kDataObjectName     = "EnvironmentTemp";
    /** OID supported by this object */
    private static final ObjectId kObjectId = EnvironmentTemperature.kOid;
    private static final ObjectId kProbe1Id = TempProbe1.kOid;
    private static final ObjectId kProbe2Id = TempProbe2.kOid;

    /**
     * Constructor for this DO
     * @param aDeviceTranslator   translator to read value
     */
    public EnvironmentTemp(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        // DO-specific properties set here
        setDynamic(true);
        // All three oids are accepted by getData. Only the two probe oids can be read from the
        // device.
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
            DEBUG.Trace("EnvironmentTemp invalid oid exception");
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
                    // A probe with no valid reading is held as null, so it throws here the same
                    // way it does before the first update.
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
                    // Availability is based only on whether the probe's cache is null.
                    result.setValue((null == req_avail)?
                                          kNotAvailable  :kAvailable);
                }
                break;
            case 3: // formatter
                // The same NumberFormatter is returned whichever supported oid is asked for.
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
            DEBUG.Trace("EnvironmentTemp invalid oid exception");
            throw new InvalidObjectIdException(); 
        }
        // This is checked after supportsOid, so the average oid and unknown oids both end in
        // InvalidObjectIdException.
        if (kObjectId.equals(anObjectId)) // avg is not readable from the device
        {
            DEBUG.Trace("EnvironmentTemp invalid oid exception");
            throw new InvalidObjectIdException();         
        }
        GetResult   result = new GetResult();
        Object      new_value = null;
        // get float from device
        try
        {
            // The probe oid passed in is queried as given, so each probe means its own device
            // query.
            new_value = theDeviceTranslator.queryDevice(anObjectId.toString());
        }
        catch (Exception any)
        {
            // InvalidValueException and InvalidObjectIdException are rethrown unchanged.
            // Everything else becomes a CommunicationException.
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
        // a value <= -200 means we do not have a reading
        // we dont touch the cache here - only the caller updates the cache
        if (new_value instanceof Float)
        {
            // -200 and below marks a missing probe reading and gives a null value instead of an
            // error. For example -200.0 becomes null, while -40.0 and 0.0 are kept as real
            // temperatures.
            if (((Float)new_value).floatValue() <= -200)
            {
                new_value = null;
            }
        }
        else
        {
            // Anything that is not a Float, including null, is rejected with
            // InvalidValueException.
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
            // Probe 1 is read before probe 2, and neither cache is written until both reads
            // succeed. A failure on probe 2 therefore leaves both caches as they were.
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
            // The probe oids are always supported, so this exception can only come from the
            // translator. It surfaces as a CommunicationException.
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
            // The probes are compared separately, so the vector holds zero to two changes and is
            // null when nothing changed. A probe that loses its reading is reported with a null
            // value.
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
