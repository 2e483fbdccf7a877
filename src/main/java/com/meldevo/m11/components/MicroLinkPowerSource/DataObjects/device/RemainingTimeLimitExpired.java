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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.state.LowRuntime;

import java.util.Vector;

/**
 * This class inherits from the BaseDataObject class and implements the
 * IReadableDataObject and IUpdatableDataObject. It signals whether the
 * remaining battery runtime has dropped below the configured
 * LowBatteryRuntime threshold.
 */
public class RemainingTimeLimitExpired extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {

    // / Local Variables
    private IDeviceTranslator theDeviceTranslator;

    private IPowerSourceDataSource thePowerSource;

    /**
     * Starts as FALSE rather than null, so getData reports a value as available before the first
     * update.
     */
    private Boolean theCachedValue = Boolean.FALSE;

    /**
     * Stored in seconds. It stays null until the first successful read, and while it is null
     * isLowBatteryPresent always returns false.
     */
    private Integer theCachedLowBatteryRuntimeThreshold = null;

    private static final String kDataObjectName = "RemainingTimeLimitExpired";

    private static final ObjectId kObjectId = LowRuntime.kOid;

    private static final ObjectId kInputLineFailCauseOid = com.meldevo.m11.ds.powersource.input.InputLineFailCause.kOid;

    private static final ObjectId kRuntimeRemainingOid = com.meldevo.m11.ds.powersource.battery.RuntimeRemaining.kOid;

    private static final ObjectId kLowBatteryRuntimeOid = com.meldevo.m11.ds.powersource.configuration.LowBatteryRuntime.kOid;

    /**
     * Constructor for this class. This constructor stores a reference to the
     * device translator and the PowerSource data source.
     * 
     * @param aDeviceTranslator
     *            a reference to an implementation of the IDeviceTranslator
     *            interface that handles translations of the
     *            MicroLinkPowerSource component's interface to the MicroLink's
     *            protocol specific interface.
     * @param aPowerSource
     *            a reference to an implementation of the IPowerSourceDataSource
     *            interface that handles translation of the
     *            MicroLinkPowerSource component's interface to the MicroLink's
     *            Oid specific interface.
     * 
     */
    public RemainingTimeLimitExpired(IDeviceTranslator aDeviceTranslator,
            IPowerSourceDataSource aPowerSource) {
        theDeviceTranslator = aDeviceTranslator;
        thePowerSource = aPowerSource;
        // Set the name of the DataObject
        setDataObjectName(kDataObjectName);
        // Mark as a dynamic data object
        setDynamic(true);
        // Add the supported Oid
        addSupportedOid(kObjectId);
    }

    /**
     * See IReadableDataObject interface in MicroLinkPowerSource. This method is
     * overridden here.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {

        // Check whether the Oid is supported
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("RemainingTimeLimitExpired invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // Local Variables
        GetResult result = new GetResult();
        // Type 0 returns the cached flag, 1 whether a value is cached, and 3 a formatter. Any
        // other type sets an error instead of throwing.
        switch (aGetType) {
        case 0:
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            if (theCachedValue) {
                result.setValue(Boolean.TRUE);
            } else {
                result.setValue(Boolean.FALSE);
            }
            break;
        case 1:
            result
                    .setValue((null == theCachedValue) ? kNotAvailable
                            : kAvailable);
            break;
        case 3:
            result.setValue(new TranslatingFormatter(this));
            break;
        default:
            // if the GetType isn't one of the above, we set an error value
            // to let the calling side know that they messed up!
            result.setError();
            break;
        }
        return result;
    }

    /**
     * Reads the MicroLink device directly and returns a Boolean value
     * indicating whether this data object has expired. Unlike the regular
     * BaseDataObject read function, this method is always true or false. It
     * gives the exact value on the device at the time you call it, useful in
     * calculating what the user would traditionally retrieve using the updater.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
            InvalidValueException {
        // Check whether the Oid is supported
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("RemainingTimeLimitExpired invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        // Local Variables
        GetResult result = new GetResult();
        IUsageData new_value = null;

        // Refresh the LowBatteryRuntimeThreshold variable
        getLowBatteryRuntimeThreshold();

        // Read the remaining runtime from the device and convert it to a
        // Boolean value by comparing against the threshold
        try {
            // get the raw remaining runtime info, using LBRT to signal if battery state changes
            new_value = theDeviceTranslator.queryDevice(kRuntimeRemainingOid.toString());
        } catch (Exception any) {
            // Device failures are rethrown as the declared types. Anything unrecognised becomes a
            // CommunicationException.
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            } else if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            } else {
                throw new CommunicationException(any);
            }
        }

        // Missing runtime data is an error here, not FALSE.
        if ((null != new_value) && (new_value.isDataPresent())) {
            if (this.isLowBatteryPresent(new_value)) {
                result.setValue(Boolean.TRUE);
            } else {
                result.setValue(Boolean.FALSE);
            }

            return result;
        } else {
            if (M11Debug.Development) {
                M11Debug.log("RemainingTimeLimitExpired not present " + new_value);
            }
            throw new InvalidValueException();
        }
    }

    /**
     * See IUpdatableDataObject interface in MicroLinkPowerSource. This method
     * is overridden here.
     * 
     * This method is called to update this data object cache value and send
     * all appropriate notifications and traps.
     */
    public Vector updateData() throws InvalidValueException,
            CommunicationException {
        // Local Variables
        GetResult read_result = null;
        Vector value_changes = null;
        Boolean new_value = null;
        // Read the MicroLink and compare against theCachedValue
        try {
            // kObjectId is always supported, so getNonCachedData passes its Oid check. The value
            // it returns is always a Boolean.
            read_result = getNonCachedData(kObjectId);
            new_value = (Boolean) read_result.getValue();
        } catch (InvalidObjectIdException oidx) {
            // This "should" never happen
            throw new CommunicationException(oidx.getMessage(), oidx);
        } catch (ClassCastException ccx) {
            throw new InvalidValueException(ccx.getMessage(), ccx);
        }

        // Create vector of updates and update theCachedValue
        if ((theCachedValue == null) || (!theCachedValue.equals(new_value))) {
            theCachedValue = new_value;
            value_changes = new Vector();
            value_changes.addElement(new DataChange(kObjectId,
                    theCachedValue));
        }

        return value_changes;
    }

    /**
     * Converts the raw remaining runtime info into a TRUE/FALSE signal based on
     * the LowBatteryRuntimeThreshold value.
     * 
     * @param aValue
     *            The remaining run time of the battery, with information about
     *            the source of the data
     * 
     * @return If this value for remaining runtime is less than the
     *         LowBatteryRuntimeThreshold value, TRUE is returned. Otherwise
     *         FALSE is returned.
     */
    private boolean isLowBatteryPresent(IUsageData aValue) {
        boolean result = false;
        int runtime_remaining = 0;

        // Runtime data and a threshold must both be present. Otherwise the result is false.
        if (aValue != null && aValue.isDataPresent() == true && theCachedLowBatteryRuntimeThreshold != null) {
            // If the data has no integer form, runtime stays 0. In that case any positive
            // threshold signals low battery: 0 < 120 gives true.
            if (aValue.toInteger() != null) {
                runtime_remaining = aValue.toInteger().intValue();
            }

            // The comparison is strict. With a threshold of 2 minutes (120 s), 119 s gives true
            // and 120 s gives false.
            if (runtime_remaining < theCachedLowBatteryRuntimeThreshold.intValue()) {
                if (M11Debug.Development) {
                    M11Debug.log(String.format(
                            "Remaining runtime is less then %d sec, signalling LOW BATTERY",
                            theCachedLowBatteryRuntimeThreshold));
                }

                result = true;
            }
        }

        return result;
    }

    /**
     * Retrieves the LowBatteryRuntime threshold from the PowerSource data
     * source and stores it, converted to seconds, for use by
     * isLowBatteryPresent().
     * 
     * This function is called from getNonCachedData() each time the remaining
     * runtime is read from the device.
     */
    private void getLowBatteryRuntimeThreshold() {
        try {
            GetResult res = thePowerSource.get(kLowBatteryRuntimeOid);

            // Only a String value without error is used. Anything else leaves the previous
            // threshold unchanged.
            if ((res.hasError() == false) && (res.getValue() instanceof String)) {
                // The LowBatteryRuntimeThreshold value is stored in minutes,
                // need to multiply by 60 to get seconds
                theCachedLowBatteryRuntimeThreshold = new Integer(
                        Integer.valueOf((String) res.getValue())
                                .intValue() * 60);
            }
        } catch (Exception e) {
            if (M11Debug.Development) {
                M11Debug.log("Could not retrieve LowBatteryRuntimeThreshold, Exception: "
                                + e.getMessage());
            }
        }
    }

}
