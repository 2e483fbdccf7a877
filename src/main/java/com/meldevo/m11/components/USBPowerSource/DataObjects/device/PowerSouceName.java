/*
 * Reports a fixed protocol name for the power source identification oid and never contacts a
 * device. getData and getNonCachedData both return the constant kProtocol, and availability is
 * always reported, so there is no cache, no update step and no call order to respect. Creation and
 * rejected oids are logged only when development debugging is on.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.identification.PowerSourceID;

public class PowerSouceName extends BaseDataObject implements
        IReadableDataObject {

    /**
     * Constant returned as the value by both read methods.
     */
    private final static String kProtocol = "UPSLink";

    private final static String kDataObjectName = "PowerSouceName";

    private final static ObjectId kObjectId = PowerSourceID.kOid;

    /**
     * setDynamic is not called here, unlike the polled data objects.
     */
    public PowerSouceName() {
        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
        if (M11Debug.Development)
            M11Debug.log("Created " + kDataObjectName
                    + " for USBPowerSource, protocol= " + kProtocol);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {

        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development)
                M11Debug.log(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch (aGetType) {

        // Type 0 needs no initialization and returns the constant at once. Type 1 is always
        // available, and types other than 0, 1 and 3 give an error result.
        case 0: // value
            result.setValue(kProtocol);
            break;

        case 1: // availability
            result.setValue(kAvailable);
            break;

        case 3: // formatter
            // The constant is paired with a simple formatter, not a number formatter.
            result.setValue(new SimpleFormatter(this));
            break;

        default:
            result.setError();
            break;
        }

        return result;
    }

    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
            InvalidValueException {

        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development)
                M11Debug.log(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        // Same constant as the cached path, so cached and live reads always agree.
        result.setValue(kProtocol);

        return result;

    }

}
