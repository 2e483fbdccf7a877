package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Data object for whether the UPS is on battery, derived from the device state value.
 */
public class Discharging extends BaseDataObject implements IReadableDataObject,IUpdatableDataObject
{
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Starts at null. Before the first device read, getData type 0 therefore
     * throws not initialized and type 1 reports not available.
     */
    private java.lang.Boolean theCachedValue = null;


    private static final String kDataObjectName = "Discharging";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.Discharging.kOid;
    //Device state value that means the UPS is running on battery
    private static long kStateOnBattery = 4;

    public Discharging(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        //dynamic object always cached
        setDynamic(true);
        //Add the oids that we support
        addSupportedOid(kObjectId);
    }
    
    /**
     * Cache-only read. Type 0 returns the Boolean, 1 an availability flag and 3 a translating
     * formatter; any other type gives an error result.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws
            InvalidObjectIdException,NotInitializedException
    {
        //if the oid for the data is not supported by this Component, then throw
        //an exception
        if(!supportsOid(anObjectId))
        {
            if(M11Debug.Development)
            {
                M11Debug.log("Discharging invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        //Create the GetResult object
        GetResult result = new GetResult();
        //Check the get type
        switch(aGetType)
        {
            case 0:
            {
                //If the cached object is null, throw not initialized exception
                if(null == theCachedValue)
                    throw new NotInitializedException();

                result.setValue(theCachedValue);
                break;
            }
            case 1:
            {
                //If the object is not available, then it is because it is null
                result.setValue(null == theCachedValue ? kNotAvailable
                        : kAvailable);
                break;
            }
            case 3:
            {
                result.setValue(new TranslatingFormatter(this));
                break;
            }
            //default for this switch results in an error
            default:
            {
                result.setError();
                break;
            }
        }
        return result;
    }

    public GetResult getNonCachedData(ObjectId anObjectId)
            throws
            InvalidObjectIdException, CommunicationException,
            InvalidValueException
    {
        //if the oid for the data is not supported by this Component, then throw
        //an exception
        if(!supportsOid(anObjectId))
        {
            if(M11Debug.Development)
            {
                M11Debug.log("Discharging invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        //Create the GetResult object
        GetResult result = new GetResult();
        //Used to hold the raw device value
        IUsageData newValue = null;
        //Get the new value from the device
        try
        {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch(Exception any)
        {
            // Both known exception types are rewrapped as new instances of the same type. Any
            // other failure becomes a CommunicationException.
            if(any instanceof InvalidValueException)
            {
                throw new InvalidValueException(any);
            }
            if(any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }
        //Make sure the value is not NULL and its flag is PRESENT
        if(newValue == null || !newValue.isDataPresent())
        {
            if(M11Debug.Development)
            {
                M11Debug.log("Discharging not present " + newValue);
            }
            throw new InvalidValueException();
        }

        // The on-battery state value goes to the base class, which reduces the device reading to a
        // boolean.
        boolean boolean_result = getBooleanValue(kDataObjectName, newValue, kStateOnBattery);

        result.setValue(boolean_result);
        return result;
    }

    public Vector    updateData() throws InvalidValueException, CommunicationException
    {
        GetResult result = null;
        Vector changes = null;
        try
        {
            result = getNonCachedData(kObjectId);
            // An error result is treated like an invalid device value, so the cache keeps its old
            // value.
            if(result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch(InvalidObjectIdException wontHappen)
        {
            //not expected, kObjectId is always supported
        }
        Boolean newValue = (Boolean)result.getValue();
        // Boolean.equals compares values, so only an actual switch to or from battery produces a
        // change.
        if(null == theCachedValue || !theCachedValue.equals(newValue))
        {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));            
        }
        // Null when the state is unchanged.
        return changes;
    }

}
