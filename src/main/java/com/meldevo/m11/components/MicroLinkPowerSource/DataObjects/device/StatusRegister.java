/*
 * Reads the device's raw status word and re-encodes it as a StatusRegisterData mask, combining it
 * with other power-source states and outlet shutdown status, then caches that mask for readers.
 * updateData is the polling entry point. It calls getNonCachedData, which queries the device
 * translator, validates the payload and converts it through getStatusData. A changed mask replaces
 * the cache and is reported as a single DataChange. getData serves only the cache, so it throws
 * NotInitializedException until updateData has stored a value. getStatusData may fall back to the
 * cached mask.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters.CadillacAdapter;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.device.SmartBoostStatus;
import com.meldevo.m11.ds.powersource.device.SmartTrimStatus;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CalibrationStatus;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus;
import com.meldevo.m11.ds.powersource.state.LowRuntime;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

public class StatusRegister extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    /**
     * Holds the translated mask from getStatusData, not the raw device word. It is null until the
     * first successful updateData.
     */
    private Integer theCachedValue = null;
    private IDeviceTranslator theDeviceTranslator;
    private IPowerSourceDataSource thePowerSource;
    /**
     * Looked up once from DataModelRegistry in the constructor and used to find the PCBE outlet
     * group.
     */
    private IOutletSystem theOutletSystem;
    
    private static final String kDataObjectName = "StatusRegister";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.StatusRegister.kOid;
    private static final ObjectId kCalibrationId = com.meldevo.m11.ds.powersource.state.RuntimeCalibrating.kOid;
    private static final ObjectId kSmartTrimId = SmartTrimStatus.kOid;
    private static final ObjectId kSmartBoostId = SmartBoostStatus.kOid;
    private static final ObjectId kOverloadId = com.meldevo.m11.ds.powersource.state.Overload.kOid;
    private static final ObjectId kLowBatteryId = LowRuntime.kOid;
    private static final ObjectId kBadBatteryId = com.meldevo.m11.ds.powersource.state.BatteryNeedsReplacing.kOid;
    private static final ObjectId kSelfTestId = SelfTestStatus.kOid;
    
    /**
     * Bit masks for the raw word returned by the device query. getStatusData tests only OnLine,
     * OnBattery and Test.
     */
    public static final int kMLIndexStatusChange         = 0x0001;
    public static final int kMLIndexStateOnLine          = 0x0002;
    public static final int kMLIndexStateOnBattery       = 0x0004;
    public static final int kMLIndexStateBypass          = 0x0008;
    public static final int kMLIndexStateOutputOff       = 0x0010;
    public static final int kMLIndexFault                = 0x0020;
    public static final int kMLIndexInputBad             = 0x0040;
    public static final int kMLIndexTest                 = 0x0080;
    public static final int kMLIndexPendingOutputOn      = 0x0100;
    public static final int kMLIndexPendingOutputOff     = 0x0200;
    public static final int kMLIndexCommanded            = 0x0400;
    public static final int kMLIndexMaintenance          = 0x0800;
    public static final int kMLIndexInquiring            = 0x1000;
    
    private static final String kSOGStatusKey = "sog_status";
    
    /**
     * Bits of an outlet-group status word. Any one of them being set makes isOutletShuttingDown
     * return true.
     */
    private static final int kOutletStatusStateOff = 0x02;
    private static final int kOutletStatusProcessReboot = 0x04;
    private static final int kOutletStatusProcessShutdown = 0x08;
    private static final int kOutletStatusProcessSleep = 0x10;
    private static final int kOutletStatusPendingOffDelay = 0x200;
    
    public StatusRegister(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource) 
    {
        theDeviceTranslator = aDeviceTranslator;
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
        theOutletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType)
    	throws InvalidObjectIdException, NotInitializedException
    {
        if (supportsOid(anObjectId) == false)
        {
            if(M11Debug.Development)
                M11Debug.log("StatusRegister invalid oid exception");
            throw new InvalidObjectIdException();
        }        

        GetResult result = new GetResult();

        // Type 0 returns the cached mask, and type 1 returns kAvailable or kNotAvailable depending
        // on whether a mask is cached. Any other type yields an error result rather than an
        // exception.
        switch (aGetType)
        {
            // get value from cache
        case 0:

        	if (theCachedValue == null)
        	{
        		throw new NotInitializedException();
        	}
        	result.setValue(theCachedValue);
        	break;

            // get present
        case 1:
            result.setValue((theCachedValue == null ? kNotAvailable : kAvailable));
            break;

            // get something else
        default:
            result.setError();
            break;
        }
        return result;
    }

    /**
     * Goes to the device on every call, bypassing the cache. The value returned is the translated
     * mask, which getStatusData may replace with the cached one.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId)
    	throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        Integer newValue = null;
        IUsageData     data = null;

        if (supportsOid(anObjectId) == false)
        {
            if(M11Debug.Development)
                M11Debug.log("StatusRegister invalid oid exception");
            throw new InvalidObjectIdException();
        }        
        GetResult result = new GetResult();

        // Query ML
        try
        {
            data   = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any)
        {
            // Narrows the query failure to the three declared exception types. Anything other than
            // InvalidValueException or InvalidObjectIdException is treated as a communication
            // failure.
            if (any instanceof InvalidValueException)
            {
                throw new InvalidValueException(any);
            }            
            else if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            else
            {
                throw new CommunicationException(any);
            }
        }        

        // An absent payload or one with no integer form is rejected as InvalidValueException
        // before any translation.
        if (data == null || data.isDataPresent() == false)
        {
          if(M11Debug.Development)
              M11Debug.log("StatusRegister not present "+data);
          throw new InvalidValueException();
        }

        if (data.toInteger() != null)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("StatusRegisternewValue "+data);
            }
            newValue = data.toInteger();
            result.setValue(getStatusData(newValue.intValue()));
        }
        else
        {
           if(M11Debug.Development)
               M11Debug.log("StatusRegister validate failed "+data);
           throw new InvalidValueException();
        }
        return result;
    }

    public Vector updateData()
    	throws InvalidValueException, CommunicationException
    {
        GetResult    read_result = null;
        Vector       value_changes   = null;
        Integer      new_value       = null;
        
        try
        {
            // get non_cached data from device
            read_result = getNonCachedData(kObjectId);
            // A non-Integer value surfaces as ClassCastException and is reported as
            // InvalidValueException. An InvalidObjectIdException is reported as a
            // CommunicationException, since the id queried is this object's own.
            new_value = (Integer) read_result.getValue();
            if (M11Debug.Development)
                M11Debug.log(("0x"+Integer.toHexString(new_value.intValue())));
        }
        catch (InvalidObjectIdException oidx)
        {
            throw new CommunicationException(oidx.getMessage(), oidx);
        }
        catch (ClassCastException ccx)
        {
            throw new InvalidValueException(ccx.getMessage(), ccx);
        }

        // Returns null when the mask equals the cache, so callers must read null as "no change".
        // The first successful read always yields a change because the cache starts null.
        if ((theCachedValue == null) || new_value.equals(theCachedValue) == false)
        {
            if(OEMDebug.OEM)
			    OEMDebug.log(("0x"+Integer.toHexString(new_value.intValue())));
            theCachedValue = new_value;
            
            // create changed vector
            value_changes = new Vector();
            value_changes.addElement(new DataChange(kObjectId, theCachedValue));
            
            // debug payload
            if (M11Debug.Development)
            {
                M11Debug.log(theCachedValue.toString());
            }
			
            if(OEMDebug.OEM)
                OEMDebug.log(theCachedValue.toString());
        }
        return value_changes;
    }
    
    /**
     * Starts from StatusRegisterData(0), so any bit not set below stays clear. For example, raw
     * 0x0004 (on battery, no test) sets bit 8 and leaves 256 clear. Raw 0x0084 (on battery plus
     * test) clears 8 and sets 256, reporting a self-test in progress.
     */
    private Integer getStatusData(int anValue)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        Integer ret_val = null;
        StatusRegisterData new_mask = new StatusRegisterData(0);
        boolean outletShutdownInProgress = false;
        
        // Is outlet shutting down (not checked for Lynx DSP devices)
     	if (theDeviceTranslator.isLynxDSP() == false)
     	{
     		// The outlet check runs only when isLynxDSP is false. Otherwise
     		// outletShutdownInProgress stays false and the raw word alone decides the mask.
     		try
     		{
     			long outletStatus = 0;
		        ISwitchedOutletGroup pcbeOutlet = theOutletSystem.getPCBEOutletGroup();
		        // Prefers the PCBE outlet group's status. Without that group, sog_status is
		        // queried instead; a null reply leaves the status at 0, which counts as not
		        // shutting down.
		        if (pcbeOutlet != null)
		        {
		        	outletStatus = pcbeOutlet.getOutletStatus();		
		        }
		        else // if we couldn't get the pcbe outlet, then fallback to getting the sog #1
		        {
		        	IUsageData sog1orMog = theDeviceTranslator.queryDevice(kSOGStatusKey);
		        	if (sog1orMog != null)
		        		outletStatus = sog1orMog.toLong();
		        }
		        
		        // If the shutdown adapter reports the shutdown as commanded, the flag is not
		        // raised and the mask is built from the raw word as usual.
		        if (isOutletShuttingDown(outletStatus))// if the pcbe outlet group is shutting down
		        {
		        	// but the shutdown was commanded from PCBE, then ignore
			        if(CadillacAdapter.shutdownCommanded())
			        {
			        	if (M11Debug.Development)
							M11Debug.log("PCBE outlet is turning off; however, the shutdown command came from PCBE so we're ignoring the event.");
		            }
		        	// otherwise, flag it so the normal state handling below is skipped
		        	else
		        	{
		        		outletShutdownInProgress = true;
					    CadillacAdapter.ignoreShutdownCommand(true);
		        		M11Debug.log("PCBE outlet is turning off; setting outletShutdownInProgress = true");
		        	}
		        }
	
    			// Bits 8 and 64 are the ones the normal branch uses for on-battery and
    			// low-runtime, so an outlet shutdown is reported with both set and the raw-word
    			// branch is skipped. When the flag is false, these writes are overwritten below.
    			new_mask.updateBitValue(8, outletShutdownInProgress);
    			new_mask.updateBitValue(64, outletShutdownInProgress);
     		}
     		catch (DeviceClosedException e)
     		{
     			// A closed device skips only the outlet check. The flag stays false and the mask
     			// is still built from the raw word.
     			if (M11Debug.Development)
     				M11Debug.log(e.getMessage());
     		}
     	}

     
		    if (!outletShutdownInProgress)
		    {
		        // set ml calibration bit
		        new_mask.updateBitValue(1, 
		            isStateSet(kCalibrationId));
		        
		        // On-battery is reported only while the Test bit is clear, so a self-test running
		        // on battery appears as bit 256, not bit 8.
		        boolean on_batttery = (kMLIndexStateOnBattery & anValue) == kMLIndexStateOnBattery;
		        on_batttery = on_batttery && ((kMLIndexTest & anValue) != kMLIndexTest);
		        new_mask.updateBitValue(8,on_batttery);
		        
		        // Bit 16 follows the raw OnLine bit. Smart trim and boost are read only when it is
		        // set, so otherwise bits 2 and 4 stay clear.
		        new_mask.updateBitValue(16,
		            ((kMLIndexStateOnLine & anValue) != 0));
		            
		        // set overload status
		        new_mask.updateBitValue(32,
		            isStateSet(kOverloadId));
		            
		        // set low battery status
		        new_mask.updateBitValue(64, isStateSet(kLowBatteryId));
		        
		        // set battery failure status
		        new_mask.updateBitValue(128, isStateSet(kBadBatteryId));
		        
		        // set smarttest in progress
		        boolean selftest_in_progress = (kMLIndexStateOnBattery & anValue) ==  kMLIndexStateOnBattery;
		        selftest_in_progress = selftest_in_progress && (kMLIndexTest & anValue) == kMLIndexTest;
		        new_mask.updateBitValue(256, selftest_in_progress);
		
		        // set bypass status
		        new_mask.updateBitValue(512, false);
		
		        // set aVR status
		        if (new_mask.isBitSet(16))
		        {
		            new_mask.updateBitValue(2, isStateSet(kSmartTrimId));
		            new_mask.updateBitValue(4, isStateSet(kSmartBoostId));                
		        }
		    }
        
        // set return type
        ret_val = new_mask.getRegisterData();
        
        // no UPS mode decoded: fall back to the cached value
        if (new_mask.getUpsMode() == 0)
		{
            // When getUpsMode reports 0, the freshly built mask is discarded in favour of the last
            // cached mask. With nothing cached, the read fails as a CommunicationException, which
            // updateData passes on.
            if (theCachedValue == null)
            {
                if (M11Debug.Development)
                {
                    M11Debug.log("NoStateMode and no cached value");
                }
                throw new CommunicationException();
            }
            ret_val = theCachedValue;
        }
        return ret_val;
    }
    
    /**
     * Reads another object through the power source. Any value that is not a Boolean, including
     * null, counts as false, while lookup exceptions propagate to getStatusData's caller.
     */
    private boolean isStateSet(ObjectId anObjectId)
    	throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        boolean ret_flag = false;
        
        // get ml data
        GetResult status_get = thePowerSource.get(anObjectId);
        Object new_flag = status_get.getValue();
        if (new_flag instanceof Boolean)
        {
            ret_flag = ((Boolean)new_flag).booleanValue();
        }
        return ret_flag;
    }

	// true if any off, reboot, shutdown, sleep or pending-off bit is set
	private boolean isOutletShuttingDown(long outletStatus)
	{
		// For example, 0x201 has the pending-off-delay bit 0x200 set and returns true, while 0x001
		// matches none of the bits and returns false.
		boolean isShuttingDown = false;
		if (((outletStatus & kOutletStatusStateOff) == kOutletStatusStateOff)
		|| ((outletStatus & kOutletStatusProcessReboot) == kOutletStatusProcessReboot)
		|| ((outletStatus & kOutletStatusProcessShutdown) == kOutletStatusProcessShutdown)
		|| ((outletStatus & kOutletStatusProcessSleep) == kOutletStatusProcessSleep)
		|| ((outletStatus & kOutletStatusPendingOffDelay) == kOutletStatusPendingOffDelay))
		{
			isShuttingDown = true;
		}
		return isShuttingDown;
	}
}
