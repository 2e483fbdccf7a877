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

import java.util.Vector;

/**
 * ACPresent
 * 
 * Base DataObject for the ACPresent datamodel object
 * 
 */
public class ACPresent
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    private IDeviceTranslator theDeviceTranslator;
    /**
     * The cache starts as FALSE rather than null. Type 0 never throws NotInitializedException, and
     * a first device reading of FALSE produces no change.
     */
    private Boolean           theCachedValue = Boolean.FALSE;

    private static final String   kDataObjectName = "ACPresent";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.ACPresent.
        kOid;

    /** 
     * creates a new data object
     * 
     * 
     */
    public ACPresent(IDeviceTranslator aDeviceTranslator) 
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /** 
     * returns the specified type of this transducer
     * 
     * @param    anObjectId OID of object being queried
     * @param    aGetType type of get to perform
     * 
     * @return    the actual data for the dataobject
     */
    public GetResult getData (ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUGTrace("ACPresent invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult  result = new GetResult();

        // Types 0, 1 and 3 only. Type 2 and any other type return an error result.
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

            default:
                result.setError();
                break;
        }

        return result;
    }
    
    /** 
     * returns the specified type of this transducer
     * 
     * @param    anObjectId OID of object being queried
     * 
     * @return   the actual data from a USB device
     */
    public GetResult getNonCachedData (ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUGTrace("ACPresent invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object  newValue = null;

        try
        {
            // Translator exceptions are mapped onto the declared types. Anything that is not
            // InvalidValueException or InvalidObjectIdException becomes a CommunicationException.
            newValue = theDeviceTranslator.queryDevice (kObjectId.toString());
        }
        catch (Exception any)
        {
            // Determine which exception we got and remap.  Kind of ugly, but it should work.
            if (any instanceof InvalidValueException)
                throw new InvalidValueException (any);
            else if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException (any);
            else
                throw new CommunicationException (any);
        }
        
        // A null reply and a non-Boolean reply are rejected separately so the trace tells them
        // apart. Both throw InvalidValueException.
        if (null == newValue)
        {
            DEBUGTrace("ACPresent null return value ");
            throw new InvalidValueException();
        }
        else if (!(newValue instanceof Boolean) )
        {
            DEBUGTrace("ACPresent invalid type " + newValue);
            throw new InvalidValueException();
        }

        // All conditions met.  Set result value.
        result.setValue (newValue);

        return result;
    }

    /** 
     * updateData
     * 
     * updates the value of the ACPresent boolean object
     * 
     * 
     */
    public Vector updateData()
        throws InvalidValueException, CommunicationException
    {
        GetResult  result = null;
        Vector     changes = null;

        try
        {
            // The invalid OID catch below cannot fire because kObjectId is registered in the
            // constructor.
            result = getNonCachedData(kObjectId);

            if (result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {
            // This can't happen
        }

        Boolean newValue = (Boolean)result.getValue();

        // Only a reading that differs from the cache produces a DataChange. Otherwise the method
        // returns null.
        if ((null == theCachedValue) || (!theCachedValue.equals(newValue)))
        {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    }

}
