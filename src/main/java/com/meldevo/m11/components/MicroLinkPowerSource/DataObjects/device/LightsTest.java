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
import com.meldevo.m11.debug.DEBUG;

/**
 * This component sets control value of lights test.
 * Value always is ON.
 * 
 */
public class LightsTest extends BaseDataObject implements IWritableDataObject {

    private IDeviceTranslator theDeviceTranslator;
    private final static String kDataObjectName = "LightsTest";
    private final static ObjectId kObjectId = 
        com.meldevo.m11.ds.powersource.control.LightsTest.kOid;
    /**
     * This is always 1; writes never use the caller's value.
     */
    private final static int kShortTest = new Integer(1).intValue();
    
    /**
     * Construct a new instance.
     * 
     * @param aDeviceTranslator
     *            the device translator.
     */
    public LightsTest(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }
    
    /**
     * Set new value of control object by specified oid.
     * 
     * @param anObjectId
     *            the specified object ID.
     * @param aValue
     *            the new value for control object.
     * @param aResult
     *            the result of set operation.
     * @return the data change record with OID of changed object and its new data
     * @throws InvalidObjectIdException
     *             if object ID is not supported by this object.
     * @throws CommunicationException
     *             in case of failure during communication with device.
     * @throws InvalidValueException
     *             if non-valid object data detected
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, 
                              SetResult aResult) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException {
        // aValue is never examined, so any value, including null, triggers the same test.
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("LightsTest invalid oid exception");
            throw new InvalidObjectIdException();
        } else if (null == aResult) {
            DEBUG.Trace("LightsTest invalid value exception");
            throw new InvalidValueException();
        } else {
            try {
                // we always do a short test
                theDeviceTranslator.writeToDevice(kObjectId.toString(), 
                                                  kShortTest);
            } catch (Exception any) {
                // Write failures are rewrapped. InvalidObjectIdException and InvalidValueException
                // keep their type, and any other exception becomes a CommunicationException.
                if (any instanceof InvalidObjectIdException) {
                    throw new InvalidObjectIdException(any);
                } else if (any instanceof InvalidValueException) {
                    throw new InvalidValueException(any);
                } else {
                    throw new CommunicationException(any);
                }
            }
            // Success is recorded only after the write returns without an exception.
            aResult.setSuccessful(true);
        }
        // Null is returned on every path that does not throw, so a lights test never produces a
        // DataChange.
        return null;
    }
}
