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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatValidator;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.BatteryDisconnected;

import java.util.Vector;

/**
 * This component provides information about current value of internal battery
 * temperature.
 * 
 */
public class InternalBatteryTemp extends BaseDataObject implements
        IReadableDataObject, IUpdatableDataObject {

    private IDeviceTranslator theDeviceTranslator;
    private IPowerSourceDataSource thePowerSource;
    /**
     * theCachedValue is null until the first successful updateData. It may hold the 0.0
     * placeholder reported while the battery is disconnected.
     */
    private Float theCachedValue;
    private IConverter theConverter;
    private IValidator theValidator;
    private final static String kDataObjectName = "InternalBatteryTemp";
    private final static ObjectId kObjectId = 
        com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp.kOid;
    private final static ObjectId kBatteryDisconnectOid = 
        BatteryDisconnected.kOid;
    /**
     * This value is reported instead of a device reading whenever the battery-disconnected object
     * says true. It bypasses both the converter and the validator.
     */
    private final static Float kDisconnectedBatteryDefault = new Float(0.0F);

    /**
     * Construct a new instance.
     * 
     * @param aDeviceTranslator
     *            the device translator.
     * @param aPowerSource
     *            the power source data source.
     */
    public InternalBatteryTemp(IDeviceTranslator aDeviceTranslator, 
                               IPowerSourceDataSource aPowerSource) {

        thePowerSource = aPowerSource;
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
        // Converted readings must pass this validator, except the disconnected placeholder, which
        // is set directly.
        theValidator = new FloatValidator(theDeviceTranslator, kObjectId);
        theConverter = new FloatConverter(new Integer(1));
    }

    /**
     * Retrieve cached data by specified oid.
     * 
     * @param anObjectId
     *            - the specified object ID.
     * @param aGetType
     *            - the type of request used for returning the appropriate
     *            value.
     * @throws InvalidObjectIdException
     *             if object ID is not supported by this object.
     * @throws NotInitializedException
     *             if data is requested before initial data retrieval completed.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("InternalBatteryTemp invalid oid exception");
            throw new InvalidObjectIdException();
        } else {
            GetResult result = new GetResult();
            // Get type 1 reports only availability, 3 returns a formatter bound to this object,
            // and 0 returns the cached temperature. Other types yield an error result.
            switch (aGetType) {
                case 1: {
                    result.setValue(theCachedValue == null ? kNotAvailable
                            : kAvailable);
                    break;
                }
                case 3: {
                    result.setValue(new NumberFormatter(this));
                    break;
                }
                case 0: {
                    // Before the first successful update this throws rather than returning null.
                    if (theCachedValue == null) {
                        throw new NotInitializedException();
                    } else {
                        result.setValue(theCachedValue);
                    }
                    break;
                }
                default: {
                    result.setError();
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Retrieve fresh value of data by specified oid. Updated value overwrites
     * the previous cached data.
     * 
     * @param anObjectId
     *            the specified object ID.
     * @return GetResult object that encapsulates requested data.
     * @throws InvalidObjectIdException
     *             if object ID is not supported by this object.
     * @throws CommunicationException
     *             in case of failure during communication with device.
     * @throws InvalidValueException
     *             if no data available.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
            InvalidValueException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("InternalBatteryTemp invalid oid exception");
            throw new InvalidObjectIdException();
        } else {
            // determine whether the battery is disconnected
            Boolean batteryDisconnected = Boolean.FALSE;
            // Failing to read the disconnect state is not fatal. An exception or an error result
            // leaves the flag false, so the device is queried as if the battery were connected.
            try
            {
                // The disconnect state is read fresh from the power source on every call. It is
                // not cached here.
                GetResult batteryDiscResult = thePowerSource.get
                                                        (kBatteryDisconnectOid);

                if (batteryDiscResult.hasError() == false)
                    batteryDisconnected = (Boolean)batteryDiscResult.getValue();
            }
            catch (Exception e)
            {
                // ignore
            }
        
            // this component is a read only component
            // it never attempts to write a value.    
            GetResult result = new GetResult();
            // This method never writes theCachedValue. Only updateData stores its result.
            IUsageData newValue = null;
            
            // if battery is disconnected then report a dummy value of zero
            if (batteryDisconnected == false)
            {
                try
                {
                    // Query failures are rewrapped. InvalidValueException and
                    // InvalidObjectIdException keep their type, and anything else becomes a
                    // CommunicationException.
                    newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
                }
                catch (Exception any)
                {
                    if (any instanceof InvalidValueException)
                    {
                        throw new InvalidValueException(any);
                    }
                    else if (any instanceof InvalidObjectIdException)
                    {
                        throw new InvalidObjectIdException(any);
                    }
                    else
                    {
                        throw new CommunicationException(any);
                    }
                }
    
                if (newValue != null && newValue.isDataPresent())
                {
                    Object convertedValue = theConverter.convertToComponentFormat(newValue);
                    // A converted value the validator rejects is thrown as InvalidValueException,
                    // so it never reaches the cache.
                    if (theValidator.validateValue(convertedValue))
                    {
                        result.setValue(convertedValue);
                    }    
                    else 
                    {
                        if (M11Debug.Development) 
                            M11Debug.log("InternalBatteryTemp validate failed " + newValue);
                        throw new InvalidValueException();
                    }
                }
                else
                {
                    if (M11Debug.Development) 
                        M11Debug.log("InternalBatteryTemp not present " + newValue);
                    throw new InvalidValueException();
                }   
            }
            else
            {
                // With the battery disconnected, the device is not queried at all, so
                // communication failures cannot occur on this path.
                result.setValue(kDisconnectedBatteryDefault);
            }
            return result;
        }
    }

    /**
     * Retrieves updated object's data from data source, performs check of
     * changes with previously cached data, and updates cache with new data.
     * Returns the collection of changes in form of <code>DataChange</code>
     * elements. Exceptions thrown: CommunicationException - if, during update,
     * the data source fails to send notification or communicate with hardware
     * layer. InvalidValueException - if data is invalid or not available
     * 
     * @return collection of changes in form of <code>DataChange</code> elements
     * @throws InvalidValueException
     *             - if data is invalid or not available.
     * @throws CommunicationException
     *             - of database update failed.
     */
    public Vector updateData() throws InvalidValueException,
            CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try {
            // This is the only writer of the cache. On an exception the previous temperature stays
            // cached.
            result = getNonCachedData(kObjectId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException e) {
            // won't happen
        }
        Float newValue = (Float)result.getValue();
        // Float.equals compares bit patterns, so 0.0 and -0.0 differ. Going from a real reading to
        // the 0.0 disconnected placeholder is reported as a change like any other.
        if (theCachedValue == null || !theCachedValue.equals(newValue)) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        // Null means the value is unchanged. Otherwise the Vector holds a single DataChange.
        return changes;
    }
}
