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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.debug.util.StackTraceDebugModel;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CalibrationStatus;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CancelCalibration;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.PerformCalibration;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;

import java.util.Vector;

/**
 * This class implements the IReadableDataObject, IUpdatableDataObject &
 * IWritableDataObject interfaces. It also extends the BaseDataObject class. In
 * other words it is a data object that can be read, updated and changed.
 */

public class RuntimeCalibration extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject,
        IWritableDataObject {

    private IDeviceTranslator theDeviceTranslator;

    private IPowerSourceDataSource thePowerSource;

    /**
     * Calibration status bitmap. It is null until the first updateData. While it is null, getData
     * type 0 throws and okToExecute refuses every command.
     */
    private Integer theCachedValue;

    private static final String kDataObjectName = "RuntimeCalibration";

    private static final ObjectId kPerformTestOid = PerformCalibration.kOid;

    private static final ObjectId kAbortTestOid = CancelCalibration.kOid;

    private static final ObjectId kStateOid = CalibrationStatus.kOid;

    private static final ObjectId kACPresentId = com.meldevo.m11.ds.powersource.state.ACPresent.kOid;

    /**
     * These values are both the command numbers written to the device and the bit masks tested
     * against the status: bit 1 for start, bit 2 for abort.
     */
    public static final int kMLUsageStart = 1;

    public static final int kMLUsageAbort = 2;

    private static final Integer kTestCommand = new Integer(kMLUsageStart);

    private static final Integer kAbortCommand = new Integer(kMLUsageAbort);

    /**
     * Constructor.
     * 
     * @param aDeviceTranslator
     *            The device translator.
     * @param aPowerSource
     *            The PowerSource data source.
     */
    public RuntimeCalibration(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource) {
        thePowerSource = aPowerSource;
        theDeviceTranslator = aDeviceTranslator;
        // Mark as a dynamic data object
        setDynamic(true);
        // Set the name of the DataObject
        setDataObjectName(kDataObjectName);
        // Add the supported Oid's
        addSupportedOid(kPerformTestOid);
        addSupportedOid(kAbortTestOid);
        addSupportedOid(kStateOid);
    }

    /**
     * Gets data from the device. Data is formatted according to the
     * <i>aGetType</i> parameter.
     * 
     * @param anObjectId
     *            The requested Oid.
     * @param aGetType
     *            to specify how to get the requested information.
     * 
     * @return Information requested from the device.
     * 
     * @exception InvalidObjectIdException
     *                if the Oid is not supported.
     * @exception NotInitializedException
     *                if retrieves a calibration result that has not been
     *                initialized yet.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        // Check whether the Oid is supported
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("RuntimeCalibration invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        switch (aGetType) {
        case 0:
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
        case 1:
            result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
            break;
        case 3:
            result.setValue(new NumberFormatter(this));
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
     * Reads the MicroLink device directly and returns the calibration test
     * state. Unlike the regular BaseDataObject read function, this method
     * returns the integerized (bitmapped) calibration state. It gives the
     * exact value on the device at the time you call it, useful in calculating
     * what the user would traditionally retrieve using the updater.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException,
            InvalidValueException {
        // Check whether the Oid is supported
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("RuntimeCalibration invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        IUsageData new_value = null;

        try {
            // The device is queried with the Oid passed in. updateData always passes kStateOid.
            new_value = theDeviceTranslator.queryDevice(anObjectId.toString());
        } catch (Exception any) {
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            } else if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            } else {
                throw new CommunicationException(any);
            }
        }

        if ((null != new_value) && (new_value.isDataPresent())) {
            // Present data that has no integer form is rejected rather than cached.
            if (new_value.toInteger() != null) {
                result.setValue(new_value.toInteger());
            } else {
                if (M11Debug.Development) {
                    M11Debug.log("RuntimeCalibration validate failed " + new_value);
                }
                throw new InvalidValueException();
            }
        } else {
            if (M11Debug.Development) {
                M11Debug.log("RuntimeCalibration not present " + new_value);
            }
            throw new InvalidValueException();
        }
        return result;
    }

    /**
     * returns the calibration usage state. Data is retrieved from the device.
     * This method is called to update this data object cache value and send all
     * appropriate notifications and traps (if they have not already been sent).
     * 
     * @return value changes. Usually a Vector containing the new cached value.
     * 
     * @exception InvalidValueException
     *                when unable to retrieve the correct information from the
     *                device.
     */
    public Vector updateData() throws InvalidValueException, CommunicationException {

        GetResult result = null;
        Vector changes = null;
        try {
            result = getNonCachedData(kStateOid);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException wontHappen) {
            // we're ok here, cause we know our OID
        }

        // getNonCachedData stores only Integer values, so this cast holds.
        Integer newValue = (Integer) result.getValue();
        // A change is reported only when the status differs from the cache. Otherwise null is
        // returned.
        if (null == theCachedValue || !theCachedValue.equals(newValue)) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kStateOid, theCachedValue));
        }
        return changes;
    }

    /**
     * Implementation required for the IWritableDataObject interface. This
     * method takes the new value to be set, and writes it to the device using
     * the <code>IDeviceTranslator</code>.
     * 
     * @param anObjectId
     *            The Oid for the calibration command
     * @param aValue
     *            The value to be set
     * @param aResult
     *            A reference to a SetResult object, so we can set the result of
     *            our operation.
     * 
     * @return always null.
     * 
     * @exception InvalidObjectIdException
     *                When the Oid is not supported.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {

        // Check whether the Oid is supported
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("RuntimeCalibration invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        if (null == aResult) {
            throw new InvalidValueException();
        }

        DataChange value_changes = null;
        try {
            Integer bc_cmd = null;
            // Any supported Oid other than kPerformTestOid maps to the abort command.
            if (kPerformTestOid.equals(anObjectId)) {
                bc_cmd = kTestCommand;
            } else {
                bc_cmd = kAbortCommand;
            }

            // A refusal is thrown here and caught below, so the caller sees only aResult set to
            // false.
            if (!okToExecute(bc_cmd)) {
                if (M11Debug.Development) {
                    M11Debug.log("Can&t execute set" + theCachedValue.toString());
                }
                throw new InvalidValueException();
            }

            // The command number (1 or 2) is written to the device. aValue itself is not sent.
            theDeviceTranslator.writeToDevice(anObjectId.toString(), bc_cmd);
            aResult.setSuccessful(true);
        } catch (Exception any) {
            aResult.setSuccessful(false);
            if (M11Debug.Development) {
                M11Debug.log("Failed to write " + any.toString());
            }
        }
        // Always null. The outcome is reported only through aResult.
        return value_changes;
    }

    /**
     * Determines whether it is OK to execute a particular Calibration command.
     * 
     * @param aCalibrationCmd
     *            to execute (start = 1, abort = 2)
     * 
     * @return is it allowed or not?
     */
    private boolean okToExecute(Integer aCalibrationCmd) {
        // Without a known status, no command is allowed.
        if (theCachedValue == null) {
            return false;
        }

        // Do not allow calibration commands if the output line load is
        // valid and less than 10 percent.
        Float load = (Float) (get(OutputLineLoad.kOid));
        if (null != load) {
            if (load.floatValue() < 10) {
                return false;
            }
        }

        int status = theCachedValue.intValue();
        boolean ret_val = true;

        if (kTestCommand.equals(aCalibrationCmd)) { // is it a start command?
            // Not already started or aborting?
            if (((status & kMLUsageStart) != kMLUsageStart) && ((status & kMLUsageAbort) != kMLUsageAbort)) {
                try {
                    // The start is allowed only while AC is present
                    GetResult read_status = thePowerSource.getNonCached(kACPresentId);
                    Boolean on_line = (Boolean) (read_status.getValue());
                    ret_val = on_line.booleanValue();
                } catch (Exception ex) {
                    // The start is refused when AC presence cannot be read
                    ret_val = false;
                }
            } else {
                // Status says we are already going.
                ret_val = false;
            }
        } else if (kAbortCommand.equals(aCalibrationCmd)) { // Is it an abort
            // command?
            // Abort is only allowed while the abort status bit is set
            if ((status & kMLUsageAbort) != kMLUsageAbort) {
                ret_val = false;
            }
        }
        return ret_val;
    }

    /**
     * Wrapper method to hide the retrieval of data from the PowerSource object.
     * 
     * @param anOID
     *            The Oid to retrieve.
     * 
     * @return The requested values' Object.
     */
    public Object get(ObjectId anOID) {
        // A null Oid returns null without querying the data source. InvalidObjectId and
        // Communication failures are logged and also return null, so a null result does not
        // distinguish "no value" from "read failed".
        Object result = null;
        if (null == anOID) {
            return result;
        }
        String error_msg;
        try {
            GetResult get = thePowerSource.get(anOID);
            result = get.getValue();
        } catch (InvalidObjectIdException invalid_id) {
            error_msg = "getObject: InvalidObjectIdException - " + anOID.toString();
            DEBUG.Trace(error_msg);
            DEBUG.Log(this.getClass().getName(), error_msg, new StackTraceDebugModel(invalid_id));
        } catch (CommunicationException comm_failure) {
            error_msg = "getObject: CommunicationException - " + anOID.toString();
            DEBUG.Trace(error_msg);
            DEBUG.Log(this.getClass().getName(), error_msg, new StackTraceDebugModel(comm_failure));
        }
        return result;
    }

}
