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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * This component provides information about current value of input line
 * voltage.
 * 
 */
public class InputLineVoltage extends BaseDataObject implements
        IReadableDataObject, IUpdatableDataObject {

    private IDeviceTranslator theDeviceTranslator;
    private Float theCachedValue;
    private IConverter theConverter;
    private final static String kDataObjectName = "InputLineVoltage";
    private final static ObjectId kObjectId = 
        com.meldevo.m11.ds.powersource.input.InputLineVoltage.kOid;

    /**
     * Construct a new instance.
     * 
     * @param aDeviceTranslator
     *            the device translator.
     */
    public InputLineVoltage(IDeviceTranslator aDeviceTranslator) {
        // theCachedValue stays null until the first successful updateData, and getData uses that
        // null to report the value as not available.
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
        // The converter turns the raw device reading into the component's Float form.
        // getNonCachedData accepts only a Float result from it.
        theConverter = new FloatConverter(new Integer(-1));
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
            if (M11Debug.Development) {
                M11Debug.log("InputLineVoltage invalid oid exception");
            }
            throw new InvalidObjectIdException();
        } else {
            GetResult result = new GetResult();
            // Get type 1 reports only whether a voltage is cached, 3 returns a formatter bound to
            // this object, and 0 returns the cached Float. Any other type yields an error result,
            // not an exception.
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
            if (M11Debug.Development) {
                M11Debug.log("InputLineVoltage invalid oid exception");
            }
            throw new InvalidObjectIdException();
        } else {
            // This method does not write theCachedValue. Only updateData stores the fresh reading.
            GetResult result = new GetResult();
            IUsageData newValue = null;
            try {
                // Query failures are rewrapped. InvalidValueException and InvalidObjectIdException
                // keep their type, and any other exception becomes a CommunicationException.
                newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
            } catch (Exception any) {
                if (any instanceof InvalidValueException) {
                    throw new InvalidValueException(any);
                } else if (any instanceof InvalidObjectIdException) {
                    throw new InvalidObjectIdException(any);
                } else {
                    throw new CommunicationException(any);
                }
            }
            if (newValue != null && newValue.isDataPresent()) {
                Object convertedValue = theConverter
                        .convertToComponentFormat(newValue);
                // No range check is applied here. Any Float the converter produces is accepted,
                // and any other result type is rejected as invalid.
                if (convertedValue instanceof Float) {
                    result.setValue(convertedValue);
                    return result;
                } else {
                    if (M11Debug.Development) {
                        M11Debug.log("InputLineVoltage validate failed "
                                + newValue);
                    }
                    throw new InvalidValueException();
                }
            } else {
                if (M11Debug.Development) {
                    M11Debug.log("InputLineVoltage not present " + newValue);
                }
                throw new InvalidValueException();
            }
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
            // This is the only writer of the cache. A thrown InvalidValueException or
            // CommunicationException leaves the previous voltage cached.
            result = getNonCachedData(kObjectId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException e) {
            // won't happen
        }
        Float newValue = (Float)result.getValue();
        // Float.equals compares bit patterns, so 0.0 and -0.0 count as a change while NaN equals
        // NaN. The first successful read always counts as a change.
        if (theCachedValue == null || !theCachedValue.equals(newValue)) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        // Null means the voltage is unchanged. Otherwise the Vector holds exactly one DataChange.
        return changes;
    }
}
