/*
 * Exposes one device register value: it asks the device translator for a Boolean flag, turns that
 * flag into register data through AbnormalConditionRegisterData, and caches the result. updateData
 * is the only method that fills theCachedValue. It calls getNonCachedData, compares the Integer it
 * gets back with the cache, and returns a DataChange when the two differ. getData answers from
 * that cache, so a type 0 request throws NotInitializedException until at least one updateData has
 * succeeded.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.device.AbnormalConditionRegisterData;

import java.util.Vector;

/**
 * AbnormalConditionRegister
 * 
 * Base DataObject for the AbnormalConditionRegister datamodel object
 * 
 */
public class AbnormalConditionRegister
    extends    BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Starts null, meaning no device read has succeeded yet, so getData reports kNotAvailable for
     * type 1 and throws for type 0 until updateData stores a value.
     */
    private Integer           theCachedValue = null;

    private static final String   kDataObjectName = "AbnormalConditionRegister";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.device.AbnormalConditionRegister.
        kOid;
    
    /** 
     * creates a new data object
     * 
     * 
     */
    public AbnormalConditionRegister(IDeviceTranslator aDeviceTranslator) 
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        // This is the only OID registered here; getData and getNonCachedData reject any other OID
        // with InvalidObjectIdException.
        addSupportedOid(kObjectId);
    }

    /** 
     * getData
     * 
     * returns the data object value
     * 
     * @param    anObjectId    Object ID to query to get Data.
     * @param    aGetType       type of get to perform
     * 
     * @return    GetResult
     */
    public GetResult getData (ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("AbnormalConditionRegister invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult  result = new GetResult();

        switch (aGetType)
        {
            case 0:
                // Cached value
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }

                result.setValue(theCachedValue);
                break;

            case 1:
                // Cached state
                result.setValue((null == theCachedValue)? kNotAvailable : kAvailable);
                break;

            case 3:
                // Formatter
                result.setValue(new TranslatingFormatter(
                    this));
                break;

            // Type 2, and every type other than 0, 1 and 3, lands here and yields an error result
            // rather than an exception.
            default:
                result.setError();
                break;
        }

        return result;
    }

    /** 
     * getNonCachedData
     * 
     * returns the specified type of this transducer
     * 
     * @param  anObjectId   Object ID of object to query
     * 
     * @return the result set containing this Data Object
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException,
            InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("AbnormalConditionRegister invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object    new_value = null;

        // InvalidValueException and InvalidObjectIdException from the translator are rethrown as
        // the same instance; anything else, runtime exceptions included, is wrapped in
        // CommunicationException so callers see only the declared exception types.
        try
        {
            new_value = theDeviceTranslator.queryDevice (kObjectId.toString());
        }
        catch (Exception any)
        {
            // Determine which exception we got and remap.  Kind of ugly, but it should work.
            if (any instanceof InvalidValueException)
                throw (InvalidValueException)any;
            else if (any instanceof InvalidObjectIdException)
                throw (InvalidObjectIdException)any;
            else
                throw new CommunicationException (any);
        }

        // Only a Boolean is accepted from the device; null or any other type fails this instanceof
        // test and becomes InvalidValueException in the else branch.
        if (new_value instanceof Boolean)
        {
            // The device reports the site wiring fault flag; build the register from it
            boolean new_flag = ((Boolean)new_value).booleanValue();
            AbnormalConditionRegisterData new_reg = new AbnormalConditionRegisterData ();

            new_reg.updateSiteWiringFault (new_flag);
            // The register data replaces the raw flag, so the result holds the register form
            // rather than the Boolean, and updateData casts it to Integer.
            new_value = new_reg.getRegisterData();
        }
        else
        {
            throw new InvalidValueException();
        }

        result.setValue(new_value);

        return result;
    }

    /** 
     * updateData
     * 
     * Updates the data object
     * 
     * @return a vector of DataChange objects
     */
    public Vector updateData()
        throws InvalidValueException, CommunicationException
    {
        GetResult  read_result = null;
        Vector     value_changes = null;
        Integer    new_value = null;
        
        try
        {
            read_result = getNonCachedData(kObjectId);
            
            // A register value that is not an Integer raises ClassCastException here, which is
            // turned into InvalidValueException below.
            new_value = (Integer)read_result.getValue();
        }
        catch (InvalidObjectIdException oidx)
        {
            // An InvalidObjectIdException, which can still come from the translator, is reported
            // as CommunicationException because updateData does not declare it.
            throw new CommunicationException (oidx.getMessage(), oidx);
        }
        catch (ClassCastException ccx)
        {
            throw new InvalidValueException (ccx.getMessage(), ccx);
        }

        // Only a first value or a changed one is stored and reported; for example, reading the
        // same register value twice returns a change on the first call and null on the second.
        if ((null == theCachedValue) || (!theCachedValue.equals(new_value)))
        {
            theCachedValue = new_value;
            value_changes = new Vector();
            value_changes.addElement (new DataChange(kObjectId, theCachedValue));
        }

        // Returns null, not an empty Vector, when the value is unchanged, so callers must test for
        // null before iterating.
        return value_changes;
    }
}
