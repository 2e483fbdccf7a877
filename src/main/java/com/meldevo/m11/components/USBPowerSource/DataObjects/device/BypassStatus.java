package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.powersource.bypass.BypassState;

import java.util.Vector;

/**
 * The BypassStatus object updates the PowerSource model
 * with new data from the PowerSource device object.
 */

public class BypassStatus extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {

    /**
     * The PowerSource device object.
     */
    private IDeviceTranslator theDeviceTranslator;

    /**
     * Holds a state code, not the Boolean the device returns; null until the first successful
     * update.
     */
    private Integer theCachedValue;

    private final static String kDataObjectName = "BypassStatus";

    private final static ObjectId kObjectId = BypassState.kOid;

    /**
     * These codes are what getData returns and the TranslatingFormatter receives. The device
     * reports only true or false, so an update always ends in 2 or 3.
     */
    private final static int kStateUnknown = 1,
            kStateInBypass = 3,
            kStateNotInBypass = 2;

    /**
     * The BypassStatus constructor.
     *
     * @param aDeviceTranslator	The device object.
     */
    public BypassStatus(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        setDynamic(true);

        addSupportedOid(kObjectId);
    }

    /**
     * Get method returns the requested data, or requested information
     * about the data based on an ObjectId.
     *
     * @param anObjectId The requested OID
     * @param aGetType The get modifier for model access
     * @return The result of the data get
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception NotInitializedException Thrown to notify the caller that the
     * 												data for the requested OID has not been initialized,
     * 												or does not exist.
     */

    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {
        if (!supportsOid(anObjectId)) {
            DEBUGTrace("BypassStatus invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        // There is no case 2: a request for allowed values falls to the default and returns an
        // error result.
        switch (aGetType) {
            case 0: // raw value
                // kObjectId is the only registered OID, so after the supportsOid check this is
                // always true.
                if (anObjectId.equals(kObjectId)) {
                    if (null != theCachedValue) {
                        result.setValue(theCachedValue);
                    } else {
                        throw new NotInitializedException();
                    }
                } else {
                    result.setError();
                }
                break;

            case 1: // availability status
                result.setValue(null == theCachedValue ?
                        kNotAvailable : kAvailable);
                break;

            case 3: // formatter
                result.setValue(new TranslatingFormatter(this));
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }

    /**
     * getNonCachedData method returns OID data from the PowerSource device object.
     *
     * @param anObjectId The requested OID (BypassState.kOid)
     * @return The OID data
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception CommunicationException Thrown to notify the caller that
     * 												a communications	error occurred with the PowerSource
     * 												device object for the requested OID
     * @exception InvalidValueException Thrown to notify the caller that
     *  											the value of the OID is not recognized,
     * 												or invalid
     */

    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        if (!supportsOid(anObjectId)) {
            DEBUGTrace("BypassStatus invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;
        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            //  reformat exceptions.
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any);
            if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException(any);
            throw new CommunicationException(any);
        }

        // The device must answer with a Boolean; null or any other type is an invalid value.
        if (newValue == null) {
            DEBUGTrace("BypassStatus null return value ");
            throw new InvalidValueException();
        }
        if (newValue instanceof Boolean) {
            result.setValue(newValue);
        } else {
            DEBUGTrace("BypassStatus invalid type " + newValue);
            throw new InvalidValueException();
        }

        return result;
    }

    public Vector updateData()
            throws InvalidValueException, CommunicationException {
        GetResult read_result = null;
        Vector changes = null;

        try {
            read_result = getNonCachedData(kObjectId);

            if (read_result.hasError()) {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen) {

        }

        if (null != read_result) {

            Boolean newValue = (Boolean) read_result.getValue();
            if (null != newValue) {

                // Seeding the cache with the unknown state makes the first successful read always
                // differ, so it always produces a change.
                if (theCachedValue == null)
                    theCachedValue = new Integer(kStateUnknown);
                //
                // Returned value is true if unit is in bypass.
                //
                if (newValue.booleanValue()) {
                    // Example: cache 2 and a reply of true gives cache 3 and one change; cache 3
                    // and true again gives null.
                    if (null != theCachedValue && theCachedValue.intValue() != kStateInBypass) {
                        theCachedValue = new Integer(kStateInBypass);
                        changes = new Vector();
                        changes.addElement(new DataChange(kObjectId, theCachedValue));
                    }
                } else {
                    if (null != theCachedValue && theCachedValue.intValue() != kStateNotInBypass) {
                        theCachedValue = new Integer(kStateNotInBypass);
                        changes = new Vector();
                        changes.addElement(new DataChange(kObjectId, theCachedValue));
                    }
                }
            }
        }
        return changes;
    } // updateData
}
