package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatValidator;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Data object for the battery energy usage as a Float. Device readings are converted to component
 * format and validated before they are cached or returned.
 */
public class EnergyUsage extends BaseDataObject implements IReadableDataObject,IUpdatableDataObject
{
    private IDeviceTranslator theDeviceTranslator;
    private Float theCachedValue;
    private IConverter theConverter;
    private IValidator theValidator;


    private static final java.lang.String kDataObjectName = "EnergyUsage";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.EnergyUsage.kOid;

    /**
     * The validator is built from the translator and this oid rather than from fixed bounds.
     */
    public EnergyUsage(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        //dynamic object always cached
        setDynamic(true);
        //Add the oids that we support
        addSupportedOid(kObjectId);
        //Load the validator
        theValidator = new FloatValidator(theDeviceTranslator, kObjectId);
        //Load the Converter
        theConverter = new FloatConverter(new Integer(-2));
    }

    /**
     * Cache-only read. Type 0 returns the Float, 1 an availability flag and 3 a number formatter;
     * any other type gives an error result.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws
            InvalidObjectIdException,NotInitializedException
    {
        //if the oid for the data is not supported by this Component, then throw
        //an exception
        if(!supportsOid(anObjectId))
        {
            // Traced without the Development guard that the other logging in this class uses.
            DEBUG.Trace("EnergyUsage invalid oid exception");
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
                result.setValue(new NumberFormatter(this));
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
            DEBUG.Trace("EnergyUsage invalid oid exception");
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
        catch(Exception e)
        {
            // Both known exception types are rewrapped as new instances of the same type. Anything
            // else becomes a CommunicationException.
            if(e instanceof InvalidValueException)
            {
                throw new InvalidValueException(e);
            }
            if(e instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(e);
            }
            throw new CommunicationException(e);
        }
        //Make sure the value is not NULL and its flag is PRESENT
        if(newValue == null || !newValue.isDataPresent())
        {
            if(M11Debug.Development)
            {
                M11Debug.log("EnergyUsage not present " + newValue);
            }
            throw new InvalidValueException();
        }
        //Convert the UsageData value
        Object convertedValue = theConverter.convertToComponentFormat(newValue);
        //Validate the new value
        if(!theValidator.validateValue(convertedValue))
        {
            if(M11Debug.Development)
            {
                M11Debug.log("EnergyUsage validate failed " + newValue);
            }
            throw new InvalidValueException();
        }
        // The validator checks the converted value, so any limits it applies are in component
        // units, not raw device units. A value that fails validation never reaches the cache.
        result.setValue(convertedValue);
        return result;
    }

    public Vector    updateData() throws InvalidValueException, CommunicationException
    {

        GetResult result = null;
        Vector changes = null;
        try
        {
            result = getNonCachedData(kObjectId);
            // An error result is treated as an invalid value, which leaves the cache unchanged.
            if(result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch(InvalidObjectIdException wontHappen)
        {
            //not expected, kObjectId is always supported
        }
        Float new_value = (Float)result.getValue();
        // Float.equals compares bit patterns. NaN equals NaN, while 0.0 and -0.0 count as
        // different and produce a change.
        if(null == theCachedValue || !theCachedValue.equals(new_value))
        {
            theCachedValue = new_value;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        // Null when the value is unchanged.
        return changes;
    }

}
