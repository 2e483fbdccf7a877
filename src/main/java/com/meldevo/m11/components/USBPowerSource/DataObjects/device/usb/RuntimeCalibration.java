package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CalibrationStatus;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CancelCalibration;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.PerformCalibration;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus;

/**
 * Writable data object for starting and cancelling a runtime calibration. Both supported oids end
 * up as one command written to the test state oid.
 */
public class RuntimeCalibration extends BaseDataObject implements
        IWritableDataObject {
    private IPowerSourceDataSource thePowerSource;

    private static final String kDataObjectName = "RuntimeCalibration";

    private static final ObjectId kPerformTestOid = PerformCalibration.kOid;

    private static final ObjectId kAbortTestOid = CancelCalibration.kOid;

    private static final ObjectId kACPresentId = com.meldevo.m11.ds.powersource.state.ACPresent.kOid;

    private static final ObjectId kBCStatusId = CalibrationStatus.kOid;

    private static final ObjectId kSTStatusId = SelfTestStatus.kOid;

    private static final ObjectId kTestStatusId = TestState.kOid;

    /**
     * Command written to the test state oid for the perform calibration oid.
     */
    private static final Integer kTestCommand = new Integer(2);

    /**
     * Command written to the test state oid for the cancel calibration oid.
     */
    private static final Integer kAbortCommand = new Integer(3);

    /**
     * Creates a new RuntimeCalibration data object associated with the given
     * power source.
     * 
     * @param aPowerSource
     *            the power source to associate with
     */
    public RuntimeCalibration(IPowerSourceDataSource aPowerSource) {
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        addSupportedOid(kPerformTestOid);
        // setData treats every supported oid other than the perform oid as a cancel, so any oid
        // added here would also cancel.
        addSupportedOid(kAbortTestOid);
    }

    /**
     * Starts or cancels a runtime calibration for the supplied ObjectId.
     * 
     * @param anObjectId
     *            the oid of the element to change
     * @param aValue
     *            the new value of the data
     * @param aResult
     *            receives the indication of success of the set operation
     * @return always null
     * 
     * @throws InvalidObjectIdException
     *             thrown if the ObjectId does not correspond to this object
     * @throws CommunicationException
     *             thrown if unable to contact the data source
     * @throws InvalidValueException
     *             thrown if aResult is null.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue,
            SetResult aResult) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("RuntimeCalibration invalid oid exception");
            throw new InvalidObjectIdException();
        }
        if (aResult == null) {
            throw new InvalidValueException();
        }
        // Nothing assigns this, so setData always returns null.
        DataChange value_changes = null;
        try {
            Integer bc_cmd = null;
            if (kPerformTestOid.equals(anObjectId)) {
                bc_cmd = kTestCommand;
            } else {
                bc_cmd = kAbortCommand;
            }
            // The exception thrown here is caught below. A refused command is reported as a
            // failure through aResult, not thrown to the caller.
            if (!okToExecute(bc_cmd)) {
                throw new InvalidValueException();
            }
            SetResult exe_test = thePowerSource.set(kTestStatusId, bc_cmd);
            aResult.setSuccessful(exe_test.wasSuccessful());
        } catch (Exception any) {
            aResult.setSuccessful(false);
        }
        return value_changes;
    }

    // ensures a runtimecalibration command could be executed
    private boolean okToExecute(Integer aCalibrationCmd) {
        boolean ret_flag = true;
        try {
            // AC presence is read uncached so the check sees the current line state. The two test
            // states below are read through the normal get.
            GetResult read_status = thePowerSource
                    .getNonCached(kACPresentId);
            Boolean on_line = (Boolean) read_status.getValue();
            if (on_line.booleanValue()) {
                read_status = thePowerSource.get(kBCStatusId);
                Boolean bc_state = (Boolean) read_status.getValue();
                if (kTestCommand.equals(aCalibrationCmd)) {
                    if (bc_state.booleanValue()) {
                        ret_flag = false;
                    } else {
                        read_status = thePowerSource
                                .get(kSTStatusId);
                        Boolean st_state = (Boolean) read_status
                                .getValue();
                        if (st_state.booleanValue()) {
                            ret_flag = false;
                        }
                    }
                } else // abort scenario!
                {
                    if (!bc_state.booleanValue()) {
                        ret_flag = false;
                    }
                }
            } else {
                ret_flag = false;
            }
        } catch (Exception ignored) {
            // ignored; a start is refused when the checks cannot complete
            ret_flag = !kTestCommand.equals(aCalibrationCmd);
        }
        return ret_flag;
    }

}
