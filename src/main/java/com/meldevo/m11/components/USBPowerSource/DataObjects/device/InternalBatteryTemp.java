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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.BatteryDisconnected;

import java.util.Vector;

/*
 * Class implements given data object. See {@link com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp}
 * for datamodel .<br/>
 * Cached dynamic data object. Update triggered by update requests. <br/>
 * Data volitile. Read only. <br/>
 * Data displayed as observable number. Value expected from get operations is an Float.
 * Data obtained depends on {@link com.meldevo.m11.ds.powersource.battery.BatteryDisconnected} data model object.<br/>
 * @see com.meldevo.m11.components.USBPowerSource.BaseDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject
 */
public class InternalBatteryTemp
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    //The data source
    private IDeviceTranslator   theDeviceTranslator;

    //Data source for additional objects needed
    private IPowerSourceDataSource thePowerSource;

    //Cached value
    private Float theCachedValue;

    private static final String kDataObjectName = "InternalBatteryTemp";
    /**
     * The only id this object accepts and the one used to query the device.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp.kOid;
    /**
     * Read from the power source, not answered by this object, and never added to its supported
     * ids.
     */
    private static final ObjectId kBatteryDisconnectOid = BatteryDisconnected.kOid;
    //If battery is disconnected, set value here
    private static final Float kDisconnectedBatteryDefault = new Float(0);

    /**
     * Initialize object with given name, set for updateable usage, and add supported ids.
     *
     * @param aDeviceTranslator the low level data source
     * @param aPowerSource data source used to read the battery disconnect state
     */
    public InternalBatteryTemp(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource)
    {
        // Used only to read the battery disconnect state.
        thePowerSource = aPowerSource;
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * <p/>
     * getData. Return cached or current state values, or value formatter.
     *
     * @param   anObjectId Object Id of data to fetch.
     * @param   aGetType integer code specifying what kind of data its asking for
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
            DEBUG.Trace("InternalBatteryTemp invalid oid exception");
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
                result.setValue((null == theCachedValue)?
                    kNotAvailable : kAvailable);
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
     * @return the value of the data object (default value if the battery is disconnected).
     *
     * @throws  InvalidObjectIdException if object does not support given Id.
     * @throws  CommunicationException communication problem with device occurred.
     * @throws  InvalidValueException value read from device invalid.
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("InternalBatteryTemp invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // Starts as connected, so the device is still queried when the disconnect state cannot be
        // read.
        Boolean batteryDisconnected = Boolean.FALSE;
        //Get the battery Disconnect information via the generic data source if possible
        try
        {
            // Any failure here, including a value that is not a Boolean, is swallowed below and
            // leaves the connected default.
            GetResult batteryDiscResult = thePowerSource.get(kBatteryDisconnectOid);
            // An error result also keeps the connected default.
            if (!batteryDiscResult.hasError())
            {
                batteryDisconnected = (Boolean)batteryDiscResult.getValue();
            }
        }
        catch (Exception any)
        {
            //An exception getting battery disconnect info isn't something that should
            // stop getting this data object
        }

        GetResult result = new GetResult();
        Object newValue = null;
        // The power source is checked first so the device is never queried while the battery is
        // disconnected.
        if (!batteryDisconnected.booleanValue())
        {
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
        }
        else
        {
            // A disconnected battery reads as 0. That value is cached like any other, so moving
            // between connected and disconnected reports a change.
            newValue = this.kDisconnectedBatteryDefault;
        }
        // The default is a Float, so only device readings can fail this check.
        if (newValue instanceof Float)
        {
            result.setValue(newValue);
        }
        else
        {
            DEBUG.Trace("InternalBatteryTemp invalid type " + newValue);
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
        {
            //kObjectId supported by this object by definition
        }
        Float newValue = (Float)result.getValue();

        // A real reading of 0 while connected cannot be told apart from the disconnected default,
        // so no change is reported between them.
        if ((null == theCachedValue) ||
            !theCachedValue.equals(newValue))
        {
            theCachedValue = newValue;
            
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId,
                                              theCachedValue));
        }

        return changes;
    }

}
