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

import java.util.Vector;

/*
 * Class implements given data object. See {@link com.meldevo.m11.ds.powersource.battery.LoadCurrent}
 * for datamodel .<br/>
 * Cached dynamic data object. Update triggered by update requests. <br/>
 * Data volatile. Read only. <br/>
 * Data displayed as observable number. Value expected from get operations is an Float
 * @see com.meldevo.m11.components.USBPowerSource.BaseDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject
 */
public class LoadCurrent
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    //The data source
    private IDeviceTranslator theDeviceTranslator;

    //Cached value
    private Float theCachedValue;

    private static final String kDataObjectName = "LoadCurrent";
    /**
     * The only id accepted. The device is queried by its string form.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.LoadCurrent.kOid;

    /**
     * Initialize object with given name, set for updateable usage, and add supported ids.
     *
     * @param theDeviceTranslator the low level data source
     */
    public LoadCurrent(IDeviceTranslator theDeviceTranslator)
    {
        this.theDeviceTranslator = theDeviceTranslator;

        setDataObjectName(kDataObjectName);
        // Marks the value as dynamic, so it is refreshed through updateData.
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * <p/>
     * getData. Return cached or current state values, or value formatter.
     *
     * @param   anObjectId Object Id of data to fetch.
     * @param   aGetType integer code specifying what kind of data its asking for.
     * @return  GetResult object containing the requested data, if successfull.
     * @throws  InvalidObjectIdException if object does not support given Id.
     * @throws  NotInitializedException if  request for cached data and internal state uninitalized.
     *
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)

        throws InvalidObjectIdException, NotInitializedException
    {
        GetResult result = null;

        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("LoadCurrent invalid oid exception");
            throw new InvalidObjectIdException();
        }

        result = new GetResult();

        // Get type codes are 0 for the cached value, 1 for availability and 3 for the formatter.
        switch(aGetType)
        {
            case 0: //cached value
                // Null until the first successful updateData, so reading the cache before then
                // throws.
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
                // Only says whether a value has ever been cached.
                result.setValue((null == theCachedValue)
                                ? kNotAvailable
                                : kAvailable);
                break;

            case 3: //value formatter
                result.setValue(new NumberFormatter(this));
                break;

            // Last case, so it needs no break. Code 2 and any unknown code return a result flagged
            // as an error.
            default:
            {
                result.setError();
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
     * @throws  CommunicationException communication problem with device occurred.
     * @throws  InvalidValueException value read from device invalid.
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        GetResult result = null;

        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("LoadCurrent invalid oid exception");
            throw new InvalidObjectIdException();
        }
        result = new GetResult();

        Object new_value = null;

        try
        {
            new_value = theDeviceTranslator.queryDevice(this.kObjectId.toString());
        }
        catch(Exception e)
        {
            //Pass along the handling to caller
            if (e instanceof InvalidValueException)
            {
                // Value and id exceptions keep their type. Any other failure becomes a
                // CommunicationException.
                throw new InvalidValueException(e);
            }
            if (e instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(e);
            }
            throw new CommunicationException(e);
        }

        // Only a Float passes. Null or other numeric types are rejected rather than converted.
        if (new_value instanceof Float)
        {
            result.setValue(new_value);
        }
        else
        {
            DEBUG.Trace("LoadCurrent invalid type " + new_value);
            throw new InvalidValueException();
        }

        return result;
    }

    /**
     * Update the data object's cached value.
     *
     *
     * @throws  InvalidValueException value read from device invalid.
     * @throws  CommunicationException communication problem with device occurred.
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
            // Reads through getNonCachedData so only a Float can reach the cache.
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

        // getNonCachedData only returns Float values, so this cast holds.
        Float new_value = (Float)result.getValue();

        // The first read always reports a change. Float.equals compares bit patterns, so a
        // repeated NaN reports nothing and 0.0 against -0.0 reports a change.
        if ((null == theCachedValue) ||
            !theCachedValue.equals(new_value))
        {
            theCachedValue = new_value;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId,
                                              theCachedValue));
        }

        // Null when unchanged, otherwise a Vector with one DataChange.
        return changes;
    }
}
