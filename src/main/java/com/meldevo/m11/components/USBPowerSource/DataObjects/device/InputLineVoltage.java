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
 * Class implements given data object. See {@link com.meldevo.m11.ds.powersource.input.InputLineVoltage}
 * for datamodel .<br/>
 * Cached dynamic data object. Update triggered by update requests. <br/>
 * Data volitile. Read only. <br/>
 * Data displayed as observable number. Value expected from get operations is an Float
 * @see com.meldevo.m11.components.USBPowerSource.BaseDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject
 */
public class InputLineVoltage
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    //The data source
    private IDeviceTranslator  theDeviceTranslator;
    //Cached value
    private Float              theCachedValue;

    private static final String kDataObjectName = "InputLineVoltage";
    /**
     * The only id accepted. The device is queried by its string form.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.input.InputLineVoltage.kOid;

    /**
     * Initialize object with given name, set for updateable usage, and add supported ids.
     *
     * @param theDeviceTranslator the low level data source
     */
    public InputLineVoltage(IDeviceTranslator theDeviceTranslator)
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
     *
     * @throws  InvalidObjectIdException if object does not support given Id.
     * @throws  NotInitializedException if  request for cached data and internal state uninitalized.
     * @param   aGetType integer code specifying what kind of data its asking for
     *
     * @return  GetResult object containing the requested data, if successfull.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        GetResult   result = null;


        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("InputLineVoltage invalid oid exception");
            throw new InvalidObjectIdException();
        }

        result = new GetResult();
        // Get type codes are 0 for the cached value, 1 for availability and 3 for the formatter.
        // Code 2 and any unknown code return a result flagged as an error.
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
     * @throws  CommunicationException communication problem with device occurred.
     * @throws  InvalidValueException value read from device invalid.
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        GetResult result = null;
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("InputLineVoltage invalid oid exception");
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
                // Value and id exceptions keep their type. Any other failure becomes a
                // CommunicationException.
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }
        // Only a Float passes. A Double, Integer or numeric String from the translator is rejected
        // as invalid rather than converted.
        if (newValue instanceof Float)
        {
            result.setValue(newValue);
        }
        else
        {
            DEBUG.Trace("InputLineVoltage invalid type " + newValue);
            throw new InvalidValueException();
        }
        return result;
    }

    /**
     * Update the data object's cached value.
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
        Float newValue = (Float)result.getValue();

        // Float.equals compares bit patterns. A repeated NaN counts as equal and reports no
        // change, while 0.0 followed by -0.0 counts as different and reports one.
        if ((null == theCachedValue) ||
            !theCachedValue.equals(newValue))
        {
            theCachedValue = newValue;
            
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId,
                                              theCachedValue));
        }

        // Null when unchanged, otherwise a Vector with one DataChange.
        return changes;
    }

}
