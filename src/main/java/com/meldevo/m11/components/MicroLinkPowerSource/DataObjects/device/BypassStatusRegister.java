package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.bypass.BypassState;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * Tracks the device status register as an Integer. Reads and queries use the status register OID,
 * but changes are published under the bypass state OID.
 */
public class BypassStatusRegister extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {
    private IDeviceTranslator theDeviceTranslator;
    private Integer theCachedValue;
    private static final String kDataObjectName = "BypassStatusRegister";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.StatusRegister.kOid;
    private static final ObjectId kBypassStateId = BypassState.kOid;

    public BypassStatusRegister(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * Implements interface method for Component To retrieve data.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        if (!(supportsOid(anObjectId))) {
            if (M11Debug.Development) {
                M11Debug.log("BypassStatusRegister invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch (aGetType) {
        // Type 0 returns the cached register value, type 1 its availability; every other type
        // yields an error result.
        case 0:
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;

        case 1:
            result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
            break;

        default:
            result.setError();
            break;
        }

        return result;
    }

    /**
     * Implements interface method for updater object to get the most recent value from the device.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws com.meldevo.m11.arch.InvalidObjectIdException,
            com.meldevo.m11.arch.CommunicationException, com.meldevo.m11.arch.InvalidValueException {
        if (!(supportsOid(anObjectId))) {
            if (M11Debug.Development) {
                M11Debug.log("BypassStatusRegister invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // Create a GetResult object to return read results
        GetResult result = new GetResult();

        IUsageData newValue = null;
        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        } catch (Exception any) {
            // propagate the error message up the line
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }

        // A missing reply, or one without data, is treated as an invalid value rather than a
        // communication failure.
        if ((null == newValue) || (!(newValue.isDataPresent()))) {
            if (M11Debug.Development) {
                M11Debug.log("BypassStatusRegister not present " + newValue);
            }
            throw new InvalidValueException();
        }

        // Validate the value just read
        if (null != newValue.toInteger()) {
            result.setValue(newValue.toInteger());
        } else {
            if (M11Debug.Development) {
                M11Debug.log("BypassStatusRegister validate failed " + newValue);
            }
            throw new InvalidValueException();
        }

        return result;
    }

    /**
     * Implements interface method for updater object to advance the state of this data object, if a change in data has
     * taken place.
     */
    public Vector updateData() throws com.meldevo.m11.arch.InvalidValueException,
            com.meldevo.m11.arch.CommunicationException {
        GetResult read_result = null;
        Vector value_changes = null;

        Integer new_value = null;

        // Errors are remapped to the declared exceptions: an OID error becomes a
        // CommunicationException and a non-Integer value becomes an InvalidValueException.
        try {
            // Request the most recent valid data
            read_result = getNonCachedData(kObjectId);
            new_value = (Integer) read_result.getValue();
        } catch (InvalidObjectIdException oidx) {
            // Propagate the error
            throw new CommunicationException(oidx.getMessage(), oidx);
        } catch (ClassCastException ccx) {
            throw new InvalidValueException(ccx.getMessage(), ccx);
        }

        // See if the new value is different from the cached one
        if ((null == theCachedValue) || (!(new_value.equals(theCachedValue)))) {
            if (OEMDebug.OEM) {
                // Logged in hex. For example, a register value of 26 prints "0x1a"; negative
                // values print as eight hex digits.
                OEMDebug.log("0x" + Integer.toHexString(new_value.intValue()));
            }
            // Assign new value to the cache
            theCachedValue = new_value;

            // Create a change vector to notify subscribers
            value_changes = new Vector();
            value_changes.addElement(new DataChange(kBypassStateId, theCachedValue));
            if (M11Debug.Development) {
                M11Debug.log(theCachedValue.toString());
            }
            if (OEMDebug.OEM) {
                OEMDebug.log(theCachedValue.toString());
            }
        }

        // Null when the register is unchanged. Otherwise it holds a single change for the bypass
        // state OID.
        return value_changes;
    }
}
