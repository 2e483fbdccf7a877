package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

/*
 * Class implements given data object. See {@link com.meldevo.m11.ds.powersource.configuration.HighTransferVoltage}
 * for datamodel .<br/>
 * Cached dynamic data object. Update triggered by update requests and writes. <br/>
 * Data volitile. Read and write. <br/>
 * Data displayed as observable number. Value expected from get operations is a String
 * @see com.meldevo.m11.components.USBPowerSource.BaseDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject
 */
public class HighTransferVoltage
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    //The data source
    private IDeviceTranslator   theDeviceTranslator;
    //Cached value
    private String               theCachedValue;

    /**
     * Name registered with the base class in the constructor.
     */
    private static final String kDataObjectName = "HighTransferVoltage";
    /**
     * The only id this object answers to. Every public method rejects any other id, and the device
     * is always addressed by this id's string form.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.HighTransferVoltage.kOid;

    /**
     * Initialize object with given name, set for updateable usage, and add supported ids.
     *
     * @param aDeviceTranslator the low level data source
     */
    public HighTransferVoltage(IDeviceTranslator aDeviceTranslator)
    {
        // Used for every read, write and allowed-values lookup. It is not checked here, so a null
        // translator only fails when first used.
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        // Marks the value as dynamic, so it is refreshed through updateData rather than read once.
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * <p/>
     * getData. Format value, get allowed values, etc. data.
     *
     * @param   anObjectId Object Id of data to fetch.
     * @param   aGetType integer code specifying what kind of data its asking for
     * @return  GetResult object containing the requested data, if successfull
     * @throws  InvalidObjectIdException if object does not support given Id
     * @throws  NotInitializedException if  request for cached data and internal state uninitalized
     *
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
    {
        GetResult result = null;
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("HighTransferVoltage invalid oid exception");
            throw new InvalidObjectIdException();
        }
        result = new GetResult();
        // Get type codes are 0 for the cached value, 1 for availability, 2 for allowed values and
        // 3 for the formatter. Any other code returns a result flagged as an error instead of
        // throwing.
        switch(aGetType)
        {
            case 0: //cached value
                // The cache stays null until the first successful updateData, so asking for it
                // before then throws rather than returning an empty value.
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }
                else
                {
                    result.setValue(theCachedValue);
                }
                break;
            case 1: //current availability state
                // Availability only says whether a value has ever been cached, not whether the
                // device can be reached now.
                result.setValue((null == theCachedValue)?
                    kNotAvailable : kAvailable);
                break;
            case 2: //allowed values
                // Asked of the translator on every call and never cached here.
                result.setValue(theDeviceTranslator.getAllowedValues(kObjectId.toString()));
                break;
            case 3: //value formatter
                result.setValue(new NumberFormatter(this));
                break;
            default:
            {
                result.setError();
                break;
            }
        }
        return result;
    }

    /**
     * Get the data object value directly from the device.
     *
     * @param anObjectId the object id of the value to fetch from the device.
     *
     * @return the value of the data object.
     *
     * @throws  InvalidObjectIdException if object does not support given Id.
     * @throws  CommunicationException communication problem with device occured.
     * @throws  InvalidValueException value read from device invalid.
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        GetResult result = null;
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("HighTransferVoltage invalid oid exception");
            throw new InvalidObjectIdException();
        }

        result = new GetResult();
        Object newValue = null;
        try
        {
            newValue = theDeviceTranslator.queryDevice(this.kObjectId.toString());
        }
        catch(Exception any)
        {
            //Pass along the handling to caller
            if (any instanceof InvalidValueException)
            {
                // The translator's value and id exceptions are rewrapped with the same type, so
                // callers can tell them apart from link failures.
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            // Any other failure, runtime exceptions included, is reported as a communication
            // problem.
            throw new CommunicationException(any);
        }
        // Only a String is accepted. A null or any other type is treated as an invalid value and
        // never reaches the cache.
        if (newValue instanceof String)
        {
            result.setValue(newValue);
        }
        else
        {
            DEBUG.Trace("HighTransferVoltage invalid type " + newValue);
            throw new InvalidValueException();
        }
        return result;
    }

    /**
     * Set the data object value directly on the device.
     *
     * @param anObjectId the object id of the value to set on the device.
     * @param aValue the value to set on the device.
     * @param aResult the result object to set details on
     *
     * @throws  InvalidObjectIdException if object does not support given Id.
     * @throws  CommunicationException communication problem with device occured.
     * @throws  InvalidValueException given value or result object invalid, or value rejected by device.
     *
     * @return the DataChange holding the cached value after the write.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        DataChange aChange = null;
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("HighTransferVoltage invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // The value must be a non-null String, matching what reads return. The result object is
        // checked before the write, so the device is never written without one.
        if ((null == aResult) ||
            (null == aValue) || !(aValue instanceof String))
        {
            DEBUG.Trace("HighTransferVoltage invalid value exception");
            throw new InvalidValueException();
        }
        try
        {
            // The value goes to the device as given, without conversion.
            theDeviceTranslator.writeToDevice(this.kObjectId.toString(), aValue);
        }
        catch(Exception any)
        {
            //Pass along the handling to caller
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
        //Refresh the cached value from the device, retrying a few times
        int maxAttempts = 3;
        // Re-reads the device after the write so the cache holds what the device reports. Each
        // failed attempt is followed by a 50 ms pause, so three failures add about 150 ms before
        // the loop gives up without throwing.
        for(int tries = 0; tries < maxAttempts; tries++)
        {
            try
            {
                updateData();
                // Stops on the first successful read, even when it found no change.
                break;
            }
            catch (Exception any)
            {
                //Give some breathing space before reattempting
                try
                {
                    Thread.sleep(50);
                }
                catch (Exception ignoreAny)
                {

                }

            }
        }
        // If every refresh failed, this carries the value cached before the write, which may still
        // be null.
        aChange = new DataChange(kObjectId, theCachedValue);
        // Success here reflects the device write alone, whatever the refresh did.
        aResult.setSuccessful(true);
        return aChange;
    }


    /**
     * Update the data object's cached value.
     *
     * @throws  InvalidValueException value read from device invalid.
     * @throws  CommunicationException communication problem with device occured.
     *
     * @return a Vector of DataChanges if values were changed, null if nothing changed.
     */
    public Vector updateData()
        throws InvalidValueException, CommunicationException
    {
        GetResult   result = null;
        Vector      changes = null;

        try
        {
            // Reads through getNonCachedData so its type check runs before anything is cached.
            result = getNonCachedData(kObjectId);
            if (result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {
            //kObjectId supported by this object by definition
        }
        // getNonCachedData only returns String values, so this cast holds.
        String newValue = (String)result.getValue();

        // A null cache means this is the first read, which always reports a change. An equal
        // string leaves the cache untouched and returns null.
        if ((null == theCachedValue) ||
            !theCachedValue.equals(newValue))
        {
            theCachedValue = newValue;
            
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId,
                                              theCachedValue));
        }

        // Null when nothing changed, otherwise a Vector with one DataChange.
        return changes;
    }

}
