/*
 * Handles requests to start a UPS self test by writing a test command through the power source
 * data source, but only when conditions allow it. setData checks the object id and result holder,
 * asks okToExecute whether the unit is on AC power and neither calibration nor a self test is
 * already running, and then forwards the command. Refusals and failures are reported through the
 * SetResult's success flag rather than as exceptions.
 */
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
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus;

/**
 * PerformSelfTest gets forwarded to the USB device.
 */
public class PerformSelfTest  extends BaseDataObject
    implements IWritableDataObject
{
    /**
     * Used both to read the preconditions and to send the test command.
     */
    private IPowerSourceDataSource thePowerSource;

    private static final String   kDataObjectName = "PerformSelfTest";
    private static final ObjectId kPerformTestOid =
                com.meldevo.m11.ds.powersource.diagnostics.selfTest.PerformSelfTest.kOid;
    private static final ObjectId kACPresentId =
                com.meldevo.m11.ds.powersource.state.ACPresent.kOid;
    private static final ObjectId kBCStatusId = CalibrationStatus.kOid;
    private static final ObjectId kSTStatusId = SelfTestStatus.kOid;
    private static final ObjectId kTestStatusId = TestState.kOid;
    /**
     * The command value written to the test-state object to start the test.
     */
    private static final Integer  kTestCommand = new Integer(1);


    public PerformSelfTest(IPowerSourceDataSource aPowerSource)
    {
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        addSupportedOid(kPerformTestOid);
    }

    /**
     * Always returns null, so callers get no change notification from this object; the outcome is
     * only in aResult.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue,
                              SetResult   aResult)
        throws InvalidObjectIdException, CommunicationException,
               InvalidValueException
    {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("PerformSelfTest invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // aResult is required because the outcome is reported through it.
        if (null == aResult) {
            throw new InvalidValueException();
        }

        DataChange change_notify = null;

        try  {
            // This refusal is thrown inside the try, so the catch below turns it into an
            // unsuccessful result instead of letting it reach the caller.
            if (!okToExecute()) {
                throw new InvalidValueException();
            }

            // The outcome of the underlying set is copied as-is, so a failed write also appears as
            // unsuccessful.
            SetResult exe_test = thePowerSource.set(kTestStatusId,kTestCommand);
            aResult.setSuccessful(exe_test.wasSuccessful());
        }
        catch (Exception any) {
            // Any failure here, including a refusal from okToExecute, leaves aResult unsuccessful.
            aResult.setSuccessful(false);
        }
        
        return (change_notify);
    }

    /**
     * Returns true only when AC is present and both the calibration status and the self-test
     * status read false; any other outcome returns false.
     */
    private boolean okToExecute()
    {
        boolean ret_flag = true;

        try {
            // make sure we're on line
            GetResult read_status = thePowerSource.getNonCached(kACPresentId);
            Boolean on_line = (Boolean)read_status.getValue();
            if (on_line.booleanValue()) {
                // and not running one of the two test
                read_status = thePowerSource.get(kBCStatusId);
                Boolean bc_state = (Boolean)read_status.getValue();
                if (bc_state.booleanValue()) {
                    ret_flag = false;
                }
                else {
                    read_status = thePowerSource.get(kSTStatusId);
                    Boolean st_state = (Boolean)read_status.getValue();
                    if (st_state.booleanValue()) {
                        ret_flag = false;
                    }
                }
            }
            else {
                ret_flag = false;
            }
        }
        catch(Exception ignored) {
            // A failed read, a null value or a non-Boolean value all end up here and block the
            // test.
            ret_flag = false;
        }

        return ret_flag;
    }

}
