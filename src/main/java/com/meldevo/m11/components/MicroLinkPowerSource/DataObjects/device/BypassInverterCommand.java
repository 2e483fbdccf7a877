/*
 * Sends put-into-bypass and return-from-bypass commands to the device. It keeps no cached value
 * and offers no reads. setData picks the command by which of its two OIDs is given and writes a
 * fixed command code through the device translator. For put-into-bypass, it then checks the status
 * register. Any failure after the argument checks is reported through SetResult rather than
 * thrown.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.bypass.PutInBypass;
import com.meldevo.m11.ds.powersource.bypass.ReturnFromBypass;
import com.meldevo.m11.ds.powersource.state.StatusRegister;

public class BypassInverterCommand extends BaseDataObject implements IWritableDataObject {

    // Delegate - only run time set
    private IDeviceTranslator theDeviceTranslator;

    // Static/Final
    private static final String kDataObjectName = "BypassInverterCommand";
    private static final ObjectId kObjectId = PutInBypass.kOid;
    private static final ObjectId kReturnBypass = ReturnFromBypass.kOid;
    private static final String kStatusRegisterID = StatusRegister.kOid.toString();

    // MicroLink Communication Utilities
    private static final Integer kPutInBypassCMd = new Integer(0x0010);
    private static final Integer kReturnFromBypassCmd = new Integer(0x0020);

    /**
     * Tested as a bit mask against the status register value read after the bypass command.
     */
    public static final int kMLIndexStateOnline = 2;

    public BypassInverterCommand(IDeviceTranslator aDeviceTranslator) {
        super();
        // Put the delegate in place
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(false);
        addSupportedOid(kObjectId);
        addSupportedOid(kReturnBypass);
    }

    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException,
        CommunicationException, InvalidValueException {
        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("BypassInverterCommand invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // A null SetResult is rejected up front because every outcome below is reported through
        // it.
        if (aResult == null) {
            throw new InvalidValueException();
        }

        DataChange value_changes = null;
        try {
            if (anObjectId.equals(kObjectId)) {
                theDeviceTranslator.writeToDevice(anObjectId.toString(), kPutInBypassCMd);

                // The status register is read straight after the write, with no delay, and its
                // integer form is tested for the online bit.
                IUsageData usageData = theDeviceTranslator.queryDevice(kStatusRegisterID);
                int UPSStatus = usageData.toInteger();

                if (M11Debug.Development) {
                    M11Debug.log("UPSStatus_BF: " + UPSStatus + " Status online: " + kMLIndexStateOnline);
                }

                // Still online means the unit did not go into bypass
                if ((UPSStatus & kMLIndexStateOnline) == kMLIndexStateOnline) {
                    // A status of 6 gives 6 & 2 == 2, so this throws; a status of 4 gives 0 and
                    // the command counts as successful.
                    throw new InvalidValueException("UPSStatus_BF not changed to in Bypass");
                }

            } else if (anObjectId.equals(kReturnBypass)) {
                theDeviceTranslator.writeToDevice(anObjectId.toString(), kReturnFromBypassCmd);
            }

            // The change is keyed on the put-into-bypass OID for both commands and carries aValue
            // unchanged.
            value_changes = new DataChange(kObjectId, aValue);
            aResult.setSuccessful(true);

        } catch (Exception any) {
            if (M11Debug.Development) {
                M11Debug.log(any);
            }
            // Every exception in the try lands here, and the method returns null with the result
            // marked unsuccessful instead of throwing. This includes the status check, a null
            // reply from queryDevice (which fails on toInteger) and a write failure.
            aResult.setSuccessful(false);
        }

        return value_changes;

    }
}
