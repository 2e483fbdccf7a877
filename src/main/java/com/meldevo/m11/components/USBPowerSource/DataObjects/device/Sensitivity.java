/*
 * Keeps the device's sensitivity setting as a cached string that callers can read, refresh from
 * the device and write. The device translator is the only link to the hardware: getNonCachedData
 * queries it, updateData copies the answer into theCachedValue and reports whether it changed, and
 * getData serves the cache plus metadata without touching the device value. setData writes a new
 * string and then runs updateData, so the cache holds what the device reports after the write.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

public class Sensitivity 
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    // Constructors
    public Sensitivity(IDeviceTranslator aDeviceTranslator)
    {
        // The translator is keyed by kObjectId.toString() for queries, writes and the
        // allowed-value list.
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true); 
        addSupportedOid(kObjectId);
    }    
    
    // IReadableDataObject
    public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
    {
        // A request for any object id other than the one added in the constructor ends here with
        // InvalidObjectIdException.
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("Sensitivity invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        
        // Get type 0 returns the cached string, 1 whether a value is cached, 2 the translator's
        // allowed values, 3 a TranslatingFormatter; other types mark the result as an error and
        // return normally.
        switch (aGetType)
        {
            case 0:
                // Asking for the value before a refresh has stored one throws
                // NotInitializedException.
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:
                result.setValue((null == theCachedValue ? kNotAvailable : kAvailable));
                break;
                
            case 2:
                result.setValue(theDeviceTranslator.getAllowedValues(kObjectId.toString()));
                break;
                
            case 3:
                result.setValue(new TranslatingFormatter(this));
                break;
                
            default:
                result.setError();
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
            DEBUG.Trace("Sensitivity invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;

        try
        {
            // Errors from the query are rewrapped: InvalidValueException and
            // InvalidObjectIdException keep their kind, everything else is reported as a
            // CommunicationException.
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
        
        // Only a String reply is accepted; null or any other type raises InvalidValueException and
        // leaves the cache unchanged.
        if (!(newValue instanceof String))
        {
            DEBUG.Trace("Sensitivity invalid type " + newValue);
            throw new InvalidValueException();
        }
        result.setValue(newValue);
        return result;
    }
    
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        DataChange aChange = null;
        
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("Sensitivity invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // Without a SetResult the call is refused as an invalid value before anything is sent to
        // the device.
        if (null != aResult)
        {
            // Non-string values are rejected here, so the translator only ever receives a String
            // to write.
            if ((null == aValue) || !(aValue instanceof String))
            {
                DEBUG.Trace("Sensitivity invalid value exception");
                throw new InvalidValueException();
            }
            try
            {
                theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
            }
            catch (Exception any)
            {
                if (any instanceof InvalidObjectIdException)
                {
                    throw new InvalidObjectIdException(any);
                }
                if (any instanceof InvalidValueException)
                {
                    throw new InvalidValueException(any);
                }
                throw new CommunicationException(any);
            }
            // Refresh the cached value, retrying a few times
            for (int attempt = 0; attempt < 3; attempt++)
            {
                // A failed refresh waits 50 ms before the next try; after three failures the loop
                // ends silently and the cache stays as it was.
                try
                {
                    updateData();
                    break;
                }
                catch (Exception any)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception ignore) {}
                }    
            }
            // The reported change is built from theCachedValue, which is the refreshed device
            // value when a refresh succeeded.
            aChange = new DataChange(kObjectId, theCachedValue);
            aResult.setSuccessful(true);
        }
        else
        {
            DEBUG.Trace("Sensitivity invalid value exception");
            throw new InvalidValueException();
        }
        return aChange;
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
        
        // A change is reported only when the device string differs from the cache or the cache is
        // still null; an unchanged value returns null.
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
     * Set only by updateData; null means no successful device read yet.
     */
    private String theCachedValue;
    
    // Constants
    private final static String kDataObjectName = "Sensitivity";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.Sensitivity.kOid;    
}
