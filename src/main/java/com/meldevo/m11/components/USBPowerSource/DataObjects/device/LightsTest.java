package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;

/*
 * Class implements given data object. See {@link com.meldevo.m11.ds.powersource.control.LightsTest}
 * for datamodel .<br/>
 * Not cached dynamic data object. Update triggered by write requests. <br/>
 * Data volitile. Write only. <br/>
 * Any written value triggers the test; the value itself is ignored.
 * @see com.meldevo.m11.components.USBPowerSource.BaseDataObject
 * @see com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject
 */
public class LightsTest extends BaseDataObject implements IWritableDataObject
{
    //The data source
    private IDeviceTranslator theDeviceTranslator;

    private static final String kDataObjectName = "LightsTest";
    /**
     * The only id accepted. Writes go to the device under its string form.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.control.LightsTest.kOid;

    /**
     * Initialize object with given name, set for updateable usage, and add supported ids.
     *
     * @param aDeviceTranslator the low level data source
     */
    public LightsTest(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        // No value is cached, so nothing is ever refreshed for this object.
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * Trigger the lights test on the device.
     *
     * @param anObjectId the object id of the value to set on the device.
     * @param aValue ignored.
     * @param aResult the result object to set details on
     *
     * @throws  InvalidObjectIdException if object does not support given Id.
     * @throws  CommunicationException communication problem with device occured.
     * @throws  InvalidValueException result object missing, or write rejected by device.
     *
     * @return always null.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("LightsTest invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // Only the result object is required. The value is never examined and may be null.
        if (null == aResult)
        {
            DEBUG.Trace("LightsTest invalid value exception");
            throw new InvalidValueException();
        }
        try
        {
            // Always sends Integer 1, whatever was passed in, so every successful call starts the
            // test again.
            theDeviceTranslator.writeToDevice(this.kObjectId.toString(), new Integer(1));
        }
        catch(Exception any)
        {
            //Pass along the handling to caller
            if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            if (any instanceof InvalidValueException)
            {
                throw new InvalidValueException(any);
            }
            // Any failure other than a value or id exception is reported as a communication
            // problem.
            throw new CommunicationException(any);
        }
        // Nothing is cached or re-read after the write.
        aResult.setSuccessful(true);
        // Null means callers receive no data change for this write.
        return null;
    }
}
