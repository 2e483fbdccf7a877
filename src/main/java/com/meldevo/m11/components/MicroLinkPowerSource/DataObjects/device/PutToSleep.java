package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.control.Sleep;
import com.meldevo.util.OEMDebug.OEMDebug;

/**
 * This class is used as the data object for putting the MicroLink device to
 * sleep
 */
public class PutToSleep extends BaseDataObject implements IWritableDataObject {

    private IDeviceTranslator theDeviceTranslator;

    private IPowerSourceDataSource thePowerSource;

    private static final String kDataObjectName = "PutToSleep";

    private static final ObjectId kObjectId = Sleep.kOid;

    private static final ObjectId kShutdownDelay = com.meldevo.m11.ds.powersource.configuration.ShutdownDelay.kOid;

    private static final ObjectId kTurnOnDelay = com.meldevo.m11.ds.powersource.configuration.TurnOnDelay.kOid;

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
    public PutToSleep(IDeviceTranslator aDeviceTranslator,
            IPowerSourceDataSource aPowerSource) {
        theDeviceTranslator = aDeviceTranslator;
        thePowerSource = aPowerSource;
        // Set the name of the DataObject
        setDataObjectName(kDataObjectName);
        // Add the supported Oid
        addSupportedOid(kObjectId);
    }

    /**
     * See IWritableDataObject interface in MicroLinkPowerSource. This method is
     * overridden here.
     * 
     * Note: This method is coded to retry the set operation 3 times if it fails
     * the first time.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue,
            SetResult aResult) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException {

        // Check whether the Oid is supported
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("PutToSleep invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        // Check the SetResult and Value
        // Only an Integer needs to be sent to the device.
        if ((null == aResult) || !(aValue instanceof Integer)) {
            // aResult must be non-null and aValue an Integer. Both are checked before anything is
            // written to the device.
            throw new InvalidValueException();
        }

        // Local Variables
        Integer shutdown_delay = null;
        Integer turn_on_delay = null;

        // Get the shutdown delay and turn on delay, write them to the
        // device, followed by the PutToSleep.
        GetResult get_result = null;
        // Up to three attempts in total. Each attempt re-reads and rewrites both delays before the
        // sleep command, so a failed attempt repeats the whole sequence.
        for (int i = 0; i < 3; i++) {
            try {
                // Get the shutdown delay and write to the device
                get_result = thePowerSource.get(kShutdownDelay);
                // The delay is expected as a String. A non-String, null or non-numeric value
                // throws inside the try and counts as a failed attempt.
                shutdown_delay = new Integer((String) get_result
                        .getValue());

                if (OEMDebug.OEM) {
                    OEMDebug.log("Sleep ups (1) " + shutdown_delay.toString());
                }
                if (M11Debug.Development) {
                    M11Debug.log("Sleep ups (1) " + shutdown_delay.toString());
                }

                // Both delays are written before the sleep command, so they are in place by the
                // time the command reaches the device.
                theDeviceTranslator.writeToDevice(kShutdownDelay.toString(),
                        shutdown_delay);

                // Get the turn on delay and write to the device.
                get_result = thePowerSource.get(kTurnOnDelay);
                turn_on_delay = new Integer((String) get_result.getValue());

                if (OEMDebug.OEM) {
                    OEMDebug.log("Sleep ups (2) " + turn_on_delay.toString());
                }

                if (M11Debug.Development) {
                    M11Debug.log("Sleep ups (2) " + turn_on_delay.toString());
                }
                theDeviceTranslator.writeToDevice(kTurnOnDelay.toString(),
                        turn_on_delay);

                // Now write the PutToSleep... this will put the MicroLink to
                // sleep
                if (OEMDebug.OEM) {
                    OEMDebug.log("Sleep ups (3) " + aValue.toString());
                }
                if (M11Debug.Development) {
                    M11Debug.log("Sleep ups (3) " + aValue.toString());
                }
                theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);

                // Success is set only after all three writes have completed.
                aResult.setSuccessful(true);

                // The first fully successful attempt ends the retries.
                break;
            } catch (Exception any) {
                if (M11Debug.Critical) {
                    M11Debug.log(any);
                }
                if (OEMDebug.OEM) {
                    OEMDebug.log(any);
                }
                // Delay 50ms before retry
                try {
                    // The 50 ms pause also follows the third failure, so the final outcome is
                    // returned 50 ms later.
                    Thread.sleep(50);
                } catch (Exception ex) {
                    // Don't care
                }

                // The retry-over message is logged only after the third failed attempt.
                if (i == 2) {
                    if (M11Debug.Development) {
                        M11Debug.log("Failed to set PutToSleep. retry over.");
                    }

                    if (OEMDebug.OEM) {
                        OEMDebug.log("Failed to set PutToSleep. retry over.");
                    }
                }

                // Each failure marks the result as failed. A later successful attempt sets it back
                // to true.
                aResult.setSuccessful(false);
            }
        }
        // Always null. The outcome is reported only through aResult, and write failures never
        // propagate as exceptions.
        return null;
    }

}
