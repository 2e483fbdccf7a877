/*
 * Puts the UPS to sleep by writing the requested Integer to both the sleep-time and
 * delay-before-reboot settings through the power source data source. setData checks the object id
 * and value, then tries the pair of writes up to three times, pausing 50 ms after each failed
 * attempt. Success or failure is reported only through the SetResult, and the method returns null
 * in every case.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.configuration.SleepTime;
import com.meldevo.m11.ds.powersource.control.Sleep;
import com.meldevo.util.OEMDebug.OEMDebug;

/**
 * This data object puts the UPS to sleep by writing the given value to
 * the sleep time and the delay before reboot.
 */
public class PutToSleep  extends BaseDataObject
    implements IWritableDataObject
{

    /**
     * Target of both writes for each attempt.
     */
    private IPowerSourceDataSource thePowerSource;
 
    private static final String    kDataObjectName  = "PutToSleep";
    private static final ObjectId  kObjectId        = Sleep.kOid;
    private static final ObjectId  kDelayB4Reboot   =
                com.meldevo.m11.ds.powersource.configuration.DelayBeforeReboot.kOid;
    private static final ObjectId  kSleepTimeOid    = SleepTime.kOid;

    public PutToSleep(IPowerSourceDataSource aPowerSource)
    {
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }


    public DataChange setData(ObjectId anObjectId, Object aValue,
            SetResult   aResult)
        throws InvalidObjectIdException, CommunicationException,
               InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("PutToSleep invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        // A non-Integer value or a missing result holder is rejected before any write is
        // attempted.
        if ((null == aResult) || !(aValue instanceof Integer)) {
            throw new InvalidValueException();
        }
        
        // try up to three times before giving up
        for (int i = 0; i < 3; i++) {
            try {
                // The result of the sleep-time write is not checked; only the delay-before-reboot
                // write decides whether an attempt succeeded.
                thePowerSource.set(kSleepTimeOid, aValue);
                SetResult tmp = thePowerSource.set(kDelayB4Reboot, aValue);
                
                if (tmp.wasSuccessful()) {
                    aResult.setSuccessful( true );
                    
                    if (OEMDebug.OEM) {
                        OEMDebug.log("PutToSleep OK");
                    }
                    
                    // The first successful attempt ends the method at once, leaving aResult
                    // successful.
                    return null;
                }
            } catch (Exception any) {
                // An exception during an attempt is only logged, so the loop moves on to the next
                // try.
                if (M11Debug.Critical) {
                    M11Debug.log(any);
                }
                
                if (OEMDebug.OEM) {
                    OEMDebug.log(any);
                }
            }
            
            try {
                // The pause also runs after the third failed attempt, before the method returns.
                Thread.sleep(50);
            } catch (Exception ignored) {}
            
            if (i == 2) {
                if (OEMDebug.OEM) {
                    OEMDebug.log("Failed to set PutToSleep. retry over.");
                }
            }
            
            // Reset after every failed attempt, so after three failures aResult ends up
            // unsuccessful.
            aResult.setSuccessful( false );
        }
        return null;
    }

}
