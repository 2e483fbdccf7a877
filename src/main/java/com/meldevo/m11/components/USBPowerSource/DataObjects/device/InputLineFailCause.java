package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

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

import java.util.Vector;

/**
 * Class implements given data object. See {@link com.meldevo.m11.ds.powersource.input.InputLineFailCause}
 * for datamodel .<br/>
 * Cached dynamic data object. Update triggered by update requests. <br/>
 * Data volatile. Read only. <br/>
 * Data displayed as observable string. Value expected from get operations is an String
 * @see com.meldevo.m11.components.USBPowerSource.BaseDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject
 */
public class InputLineFailCause
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    //The data source
    private IDeviceTranslator theDeviceTranslator;

    //Cached value
    private String theCachedValue;

    private static final String kDataObjectName = "InputLineFailCause";
    /**
     * The only id accepted. The device is queried by its string form.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.input.InputLineFailCause.kOid;

    /**
     * Initialize object with given name, set for updateable usage, and add supported ids.
     *
     * @param theDeviceTranslator the low level data source
     */
    public InputLineFailCause(IDeviceTranslator theDeviceTranslator)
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
        GetResult   result = null;

        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("InputLineFailCause invalid oid exception");
            throw new InvalidObjectIdException();
        }

        result = new GetResult();

        // Get type codes are 0 for the cached value, 1 for availability and 3 for the formatter.
        // There is no allowed-values case, so code 2 falls to the default and comes back flagged
        // as an error.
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
                // A new formatter wrapping this object is built on every call.
                result.setValue(new TranslatingFormatter(this));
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
        GetResult   result = null;
        Object      newValue = null;

        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("InputLineFailCause invalid oid exception");
            throw new InvalidObjectIdException();
        }

        result = new GetResult();

        try
        {
            newValue = theDeviceTranslator.queryDevice(this.kObjectId.toString());
        }
        catch(Exception any)
        {
            //Pass along the handling to caller
            if (any instanceof InvalidValueException)
            {
                // Value and id exceptions keep their type. Everything else, runtime exceptions
                // included, becomes a CommunicationException.
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            //Unexpected
            throw new CommunicationException(any);
        }

        // Null or non-String results are rejected, so the cache only ever holds a String.
        if (newValue instanceof String)
        {
            result.setValue(newValue);
        }
        else
        {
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
            // Reads through getNonCachedData so the type check runs before the cache is touched.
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

        String newValue = (String) result.getValue();

        // The first successful read always reports a change. An equal string leaves the cache
        // alone and returns null.
        if ((null == theCachedValue) ||
            !theCachedValue.equals(newValue))
        {
            theCachedValue = newValue;
            // One-element Vector carrying the new value.
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId,
                                              theCachedValue));
        }

        return changes;
    }
}
