package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.IndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.internalEvents.powerSource.XSleepInitialized;
import com.meldevo.m11.ds.powersource.configuration.SleepTime;
import com.meldevo.m11.ds.powersource.control.Sleep;

import java.util.Vector;

/**
 * Caches whether the UPS supports extended sleep as the string form of kNotSupported or
 * kIsSupported, so "0" or "1".
 */
public class ExtendedSleep extends BaseDataObject implements IReadableDataObject,IUpdatableDataObject
{

    private static final String kDataObjectName = "ExtendedSleep";
    private static final ObjectId kSleepOid = Sleep.kOid;
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.control.ExtendedSleep.kOid;

    private static final String kSleepTime = SleepTime.kOid.toString();
    private static final int kNotSupported = 0;
    private static final int kIsSupported = 1;
    /**
     * Threshold in hours: 359.9 × 3600 = 1,295,640 seconds.
     */
    private static final float kExtendedSleepHours = 359.9F;
    private static final float kHoursToSeconds = 3600.0F;
    /**
     * Two weeks, 336 hours: 336 × 3600 = 1,209,600 seconds.
     */
    private static final float kTwoWeeks = 336 * kHoursToSeconds;


    private IDeviceTranslator theDeviceTranslator;
    private IndependentPowerSource thePowerSource;
    private String theCachedValue;

    public ExtendedSleep(IDeviceTranslator aDeviceTranslator, IndependentPowerSource aPowerSource)
    {
        thePowerSource = aPowerSource;
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        //not a dynamic object
        setDynamic(false);
        //Add the oids that we support
        addSupportedOid(kObjectId);
    }
    
    /**
     * Type 0 throws until updateData has run once. After that, the cache only ever holds "0" or
     * "1".
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws
            InvalidObjectIdException,NotInitializedException
    {
        //if the oid for the data is not supported by this Component, then throw
        //an exception
        if(!supportsOid(anObjectId))
        {
            throw new InvalidObjectIdException();
        }
        //Create the GetResult object
        GetResult result = new GetResult();
        //Check the get type
        switch(aGetType)
        {
            case 0:
            {
                if(null == theCachedValue)
                    throw new NotInitializedException();

                result.setValue(theCachedValue);
                break;
            }
            case 1:
            {
                result.setValue(null == theCachedValue ? kNotAvailable
                        : kAvailable);
                break;
            }
            case 3:
            {
                result.setValue(new NumberFormatter(this));
                break;
            }
            //default for this switch results in an error
            default:
            {
                result.setError();
                break;
            }
        }
        return result;
    }

    /**
     * Returns the upper bound of the Sleep oid's range, not the SleepTime range that updateData
     * uses. With fewer than two range entries, the result carries no value.
     */
    public GetResult getNonCachedData(ObjectId anObjectId)
            throws
            InvalidObjectIdException, CommunicationException
    {
        //if the oid for the data is not supported by this Component, then throw
        //an exception
        if(!supportsOid(anObjectId))
        {
            throw new InvalidObjectIdException();
        }

        //Create the GetResult object
        GetResult result = new GetResult();
        //Used as the range
        Integer[] range = null;
        //get the range of the value
        try
        {
          range = (Integer[]) theDeviceTranslator.queryRange(kSleepOid.toString());
        }
        catch(DeviceClosedException e)
        {
            throw new CommunicationException(e.getMessage(), e);
        }
        //return the upper bound of the range
        if(range.length > 1)
        {
            result.setValue(range[1]);
        }
        return result;

    }

    /**
     * Determines from the maximum sleep time of the UPS whether extended sleep
     * is supported, caches the result and sends the XSleepInitialized event.
     */
    public Vector<DataChange> updateData()
    {
        Vector<DataChange> changes = new Vector<DataChange>();
        // Starts as not supported. A failed range query leaves upperLimit at 0, which passes
        // neither range test.
        Integer supported = kNotSupported;
        //Used as the range
        Integer[] range = null;
        //Used as the upper limit
        float upperLimit = 0f;
        //get the range of the value
        try
        {
            range = (Integer[]) theDeviceTranslator.queryRange(kSleepTime);
        }
        catch(Exception e)
        {
            if(M11Debug.Development)
            {
            M11Debug.log("Could not retrieve the maximum sleep time: " + e.getMessage());
            }
        }
        //take the upper bound of the range
        if(range != null && range.length > 1)
        {
            upperLimit = range[1].floatValue();
        }

        // Any maximum of at least 1,295,640 seconds counts as supported.
        if(upperLimit >= kExtendedSleepHours * kHoursToSeconds)
        {
            supported = kIsSupported;
        }
        // An exact maximum of 1,209,600 s also counts, although it is below the first threshold.
        // The float holds that integer exactly because it is under 2^24.
        if(upperLimit == kTwoWeeks)
        {
            supported = kIsSupported;
        }

        try
        {
            // Lynx DSP devices count as supported whatever the range says. If this check fails, it
            // is only logged and the range result stands.
            if(theDeviceTranslator.isLynxDSP())
            {
                supported = kIsSupported;
            }
        }
        catch (CommunicationException e)
        {
            if(M11Debug.Development)
            {
                M11Debug.log(e.getMessage());
            }
        }

        theCachedValue = supported.toString();
        changes.addElement(new DataChange(kObjectId, theCachedValue));

        // Sent on every call, even when the answer is unchanged. The returned vector always holds
        // one change and is never null.
        thePowerSource.sendEvent(new Event(XSleepInitialized.kOid, true));
        //return the value of the change
        return changes;
    }
}
