/*
 * Presents the device's serial number as a read-only cached string. updateData fetches it through
 * getNonCachedData, which asks the device translator, and stores it in theCachedValue when it
 * differs from what was held. getData answers from that cache alone and, unlike the writable
 * settings, offers no list of allowed values.
 */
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

import java.util.Vector;

public class SerialNumber 
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    // Constructors
    public SerialNumber(IDeviceTranslator aDeviceTranslator)
    {
        // Device reads go through this translator, keyed by kObjectId.toString().
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }    
    
    // IReadableDataObject
    public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
    {
        // Only the object id registered in the constructor is served; any other id raises
        // InvalidObjectIdException.
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("SerialNumber invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        
        // Type 0 returns the cached serial number, 1 its availability and 3 a SimpleFormatter;
        // type 2 has no case and, like any other number, falls to default and is marked as an
        // error.
        switch (aGetType)
        {
            case 0:
                // Reading before the first successful refresh throws NotInitializedException.
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:
                result.setValue((null == theCachedValue ? kNotAvailable : kAvailable));
                break;
                
            default:
                result.setError();
                break;

            case 3:
                result.setValue(new SimpleFormatter(this));
                break;
        }
        
        return result;        
    }
    
    // IUpdatableDataObject
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("SerialNumber invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;
        
        try
        {
            // Failures are rewrapped so that only InvalidValueException, InvalidObjectIdException
            // or CommunicationException leave this method.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any)
        {
            if (any instanceof InvalidValueException)
            {
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }
        
        // A null or non-string reply is rejected with InvalidValueException, so the cache only
        // ever holds a String.
        if (!(newValue instanceof String))
        {
            DEBUG.Trace("SerialNumber invalid type " + newValue);
            throw new InvalidValueException();
        }
        result.setValue(newValue);
        return result;
    }
        
    public Vector updateData()
    throws InvalidValueException, CommunicationException
    {
        GetResult result = null;
        Vector changes = null;
        
        try
        {
            result = getNonCachedData(kObjectId);
            if (result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {}
        
        // The new string replaces the cache only when it differs or nothing is cached yet; the
        // returned Vector then holds one DataChange, and it is null when the value is unchanged.
        String newValue = (String)result.getValue();
        if ((null == theCachedValue) || !theCachedValue.equals(newValue))
        {            
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return changes;
    }
    
    // Attributes
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Null until updateData first succeeds.
     */
    private String theCachedValue;
    
    // Constants
    private final static String kDataObjectName = "SerialNumber";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.identification.SerialNumber.kOid;    
}
