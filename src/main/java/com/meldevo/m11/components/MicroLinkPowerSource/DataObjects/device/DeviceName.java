package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.StringValidator;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.identification.DeviceID;

import java.util.Vector;

/**
 * Data object for the device name oid. getData answers from the cache, updateData refreshes the
 * cache from the UPS, and setData writes a new name and then refreshes the cache.
 */
public class DeviceName extends BaseDataObject implements IReadableDataObject,IUpdatableDataObject,IWritableDataObject
{
    private IDeviceTranslator theDeviceTranslator;
    private String theCachedValue;
    private IValidator theValidator;

    private static final String kDataObjectName = "DeviceName";
    private static final ObjectId kObjectId = DeviceID.kOid;

    /**
     * Every name read from the device in getNonCachedData must pass the StringValidator built
     * here.
     */
    public DeviceName(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        //dynamic object always cached
        setDynamic(true);
        //Add the oids that we support
        addSupportedOid(kObjectId);
        //Load the validator
        theValidator = new StringValidator(1, 16, 0, null);
    }

    /**
     * Answers only from the cache and never queries the device. Type 0 returns the name, 1 an
     * availability flag and 3 a formatter; any other type gives an error result.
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
                M11Debug.log("DeviceName invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        //Create the GetResult object
        GetResult result = new GetResult();
        //Check the get type
        switch(aGetType)
        {
            // The cache is null until updateData first succeeds, so reads before that throw.
            case 0:
            {
                //If the cached object is null, throw not initialized exception
                if(theCachedValue == null)
                    throw new NotInitializedException();

                result.setValue(theCachedValue);
                break;
            }
            // Lets callers check availability without catching NotInitializedException.
            case 1:
            {
                //If the object is not available, then it is because it is null
                result.setValue(theCachedValue == null ? kNotAvailable
                        : kAvailable);
                break;
            }
            case 3:
            {
                result.setValue(new SimpleFormatter(this));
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

    /**
     * Reads the name straight from the UPS and returns it without touching the cache.
     */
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
                M11Debug.log("DeviceName invalid oid exception");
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
            // These two types pass through unchanged. Every other failure, including runtime
            // exceptions, becomes a CommunicationException.
            if(any instanceof InvalidValueException)
            {
                throw (InvalidValueException) any;
            }
            if(any instanceof InvalidObjectIdException)
            {
                throw (InvalidObjectIdException) any;
            }
            throw new CommunicationException(any);
        }
        //Make sure the value is not NULL and its flag is PRESENT
        if(newValue == null || !newValue.isDataPresent() || (newValue.toString() == null) )
        {
            if(M11Debug.Development)
            {
                M11Debug.log("DeviceName not present " + newValue);
            }
            // Null data, data not flagged present, or data with no text counts as an invalid
            // value, not as a communication failure.
            throw new InvalidValueException();
        }
        //Validate the new value.
        if(!theValidator.validateValue(newValue.toString()))
        {
            if(M11Debug.Development)
            {
                M11Debug.log("DeviceName validate failed " + newValue);
            }
            throw new InvalidValueException();
        }
        result.setValue(newValue.toString());
        return result;
    }

    /**
     * Only an unsupported oid, a null result holder or a non-String value throw. A failure of the
     * write itself is reported through aResult, and the method then returns null.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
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
                M11Debug.log("DeviceName invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        if((aResult == null) || !(aValue instanceof String))
        {
            throw new InvalidValueException();
        }

        DataChange value_changes = null;
        try
        {
            //try to write the value into UPS
            theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
            // A mismatch after the write is only logged, and the refresh below still runs.
            if(!isUPSDataCurrent(kObjectId, aValue) && M11Debug.Development)
            {
                M11Debug.log("Expected value not yet written to UPS: " + (String) aValue);
            }
            //Refresh the cached value, retrying up to three times
            for(int i=0; i<3; i++)
            {
                // Up to three refresh attempts, 50 ms apart. If all three fail, the cache keeps
                // its old value.
                try
                {
                    updateData();
                    break;
                }
                catch (Exception ex)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception ignored)
                    {
                    }
                    continue;
                }
            }
            // Carries the cached value, which is still the pre-write name if every refresh failed.
            // Success here only means the write call did not throw.
            value_changes = new DataChange(kObjectId, theCachedValue);
            aResult.setSuccessful(true);
        }
        catch(Exception any)
        {
            // Any exception from the write leaves value_changes null.
            aResult.setSuccessful(false);
        }
        return value_changes;
    }

    /**
     * Reads the current value from the UPS and reports a change
     * if it differs from the cached value.
     */
    public Vector    updateData() throws InvalidValueException, CommunicationException
    {

        GetResult read_result = null;
        Vector value_changes = null;
        //Keep the new value outside the try block in order to use it later
        String new_value = null;
        //Read the value from UPS
        try
        {
            read_result = getNonCachedData(kObjectId);
            // getNonCachedData only ever sets a String. Any other type would surface as
            // InvalidValueException rather than as a ClassCastException.
            new_value = (String) read_result.getValue();
        }
        catch(InvalidObjectIdException oidx)
        {
            //not expected, kObjectId is always supported
            throw new CommunicationException(oidx.getMessage(), oidx);
        }
        catch(ClassCastException ccx)
        {
            throw new InvalidValueException(ccx.getMessage(), ccx);
        }
        //compare against the cached value and create change notification if needed
        if(theCachedValue == null || !theCachedValue.equals(new_value))
        {
            if(M11Debug.Development)
            {
                M11Debug.log(">>" + new_value);
            }
            // A change is reported only on the first read or when the name differs from the cache.
            theCachedValue = new_value;
            value_changes = new Vector();
            value_changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        // Null means nothing changed, not an error.
        return value_changes;
    }
}
