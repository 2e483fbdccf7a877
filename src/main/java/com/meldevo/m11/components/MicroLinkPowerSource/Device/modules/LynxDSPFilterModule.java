package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataQueryHandler;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBitFieldUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DelegationNotSupportedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDetectCallback;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.bypass.PutInBypass;
import com.meldevo.m11.ds.powersource.bypass.ReturnFromBypass;
import com.meldevo.m11.ds.powersource.identification.DeviceID;
import com.meldevo.m11.ds.powersource.state.StatusRegister;

import java.util.Vector;

/** Filter module for handling Lynx DSP commands. Its OIDs are supported only when the
 * UPS is a Lynx DSP.
 */
public class LynxDSPFilterModule implements IModule, IDetectCallback
{
    private static final String kDeviceID = DeviceID.kOid.toString();
    private static final String kPutInBypassID = PutInBypass.kOid.toString();
    private static final String kReturnBypassID = ReturnFromBypass.kOid.toString();
    // get status only - no set supported
    private static final String kStatusRegisterID = StatusRegister.kOid.toString();
    
    //- Holds supported OIDs
    private Vector<String> theSupportedOids = new Vector<String>();

    /** The MicroLinkSlave object. */
    private IMicroLinkSlave theMicroLinkSlave;

    /** The MicroLink data query handler. */
    private IDataQueryHandler theDataQueryHandler;

    /** The Permanent Storage object. */
    private IPermanentStorage thePermanentStorage;
    
    /** The component id associated with the UPS. */
    private ComponentID theComponentId;
    
    /**
     * Gates every get, set and support query. Stays false when the constructor's check fails,
     * until deviceDetected succeeds.
     */
    private boolean theIsLynxDSP = false;
    
    /** The key string used to store name of Lynx UPS. */
    private static final String kDeviceNameConfigurationKey = "LynxDSPDeviceName";

    /** The key string used to store the last commanded bypass state. */
    private static final String kBypassCommandedKey = "LynxDSPBypassCommanded";
    
    /** kPutInBypassCMd for test the integer command from master driver. */
    private static final Integer kPutInBypassCMd = new Integer(0x0010);
    
    /** kReturnFromBypassCmd for test the integer command from master driver. */
    private static final Integer kReturnFromBypassCmd = new Integer(0x0020);
    
    /**
     * Created on the first DeviceID read and reused afterwards.
     */
    IStringDescriptor theNameStrDescriptor;

    // Polling attempts and delay (ms) used while waiting for the status register to
    // report bypass.
    private static final int kNumberOfPollingAttempts = 5;
    
    /**
     * Five attempts with a 100 ms sleep after each unconfirmed one give at most about 500 ms of
     * sleeping before a put-in-bypass is rejected. The return-from-bypass wait uses 50 × 100 ms =
     * 5000 ms.
     */
    private static final int kPollingDelay = 100;
    
    /**
    * The default constructor.
    */
    public LynxDSPFilterModule(IMicroLinkSlave aMicroLinkSlave, IPermanentStorage aPermanentStorage,
        ComponentID aComponentId, IDataQueryHandler aDataQueryHandler)
    {
        // Initialize the theMicroLinkSlave variable to the one passed in.
        theMicroLinkSlave = aMicroLinkSlave;
          
        thePermanentStorage = aPermanentStorage;
        
        theComponentId = aComponentId;
        
        theDataQueryHandler = aDataQueryHandler;
        
        // A comms failure here is only logged, so construction never fails; the module then
        // reports no OIDs.
        try
        {
            theIsLynxDSP = theMicroLinkSlave.isLynxDSP();
        }
        catch (CommunicationException e)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Could not establish whether the UPS is a LynxDSP");
            }
        }
        
        // The OIDs are always registered; getSupportedOids and isSupported hide them while
        // theIsLynxDSP is false.
        theSupportedOids.add(kDeviceID);
        theSupportedOids.add(kPutInBypassID);
        theSupportedOids.add(kReturnBypassID);
        theSupportedOids.add(kStatusRegisterID);
    }

    /** Delegates a get call to the behavior.
     *
     * @param anObjectId
     *              the object id to read the data from.
     *
     * @return instance of <code>IUsageData</code> with read data.
     * @throws DelegationNotSupportedException
     *
     */
    public IUsageData delegateGetData(String anObjectId) throws InvalidObjectIdException,
        CommunicationException, DelegationNotSupportedException
    {
        // Stays null, and is returned as null, for the supported PutInBypass and ReturnFromBypass
        // OIDs.
        IUsageData usageData = null;
        
        if (theIsLynxDSP)
        {           
            if (anObjectId.equals(kDeviceID))
            {
                String device_name = null;
                try
                {
                    // The device name comes only from permanent storage; it is never read from the
                    // UPS.
                    device_name = (String) thePermanentStorage.readData(theComponentId,
                        kDeviceNameConfigurationKey);
                }
                catch (StorageEntryException e1)
                {
                    if (M11Debug.Development)
                    {
                        M11Debug.log("Device name could NOT be read from permanent storage, " +
                            "attempting to write ''");
                    }
                }
            
                // A missing or unreadable name is stored as "" so later reads find an entry; if
                // that write also fails, "" is still returned.
                if (device_name == null)
                {
                    // store the value for future use
                    try
                    {
                        thePermanentStorage.writeData(theComponentId, kDeviceNameConfigurationKey,
                            "");
                    }
                    catch (StorageEntryException e1)
                    {
                        if (M11Debug.Development)
                        {
                            M11Debug.log("Device name: '' could NOT be written to permanent storage");
                        }
                    }
                    if (M11Debug.Development)
                    {
                        M11Debug.log("Device name: '' written to permanent storage");
                    }
                    device_name = "";
                }
            
                if (theNameStrDescriptor == null)
                {
                    theNameStrDescriptor = new MicroLinkStringDescriptor(16, "UTF-8");
                }
            
                usageData = new MicroLinkStringUsageData(device_name, theNameStrDescriptor);
            }
            
            if (anObjectId.equals(kStatusRegisterID))
            {
                // Only the first element of the driver's result is used. When bit 0x0008 is clear,
                // delegation is refused and permanent storage is not read.
                Integer bypass_status = null;
                // get the status register from the drivers
                usageData = theDataQueryHandler.getData(kStatusRegisterID)[0] ;
                // check to see a bypass is supported - the test is to check bit 0x0008 of
                // StatusRegister_BF
                if ((usageData.toInteger() & 0x0008) == 0x0008)
                {
                    // available and supported - i.e we have reached the if statement
                }
                else
                {
                    //not supported - throw DelegationNotSupportedException and let the
                    // component 
                    // handle the situation
                    throw new DelegationNotSupportedException();
                }
                
                // The descriptor is cast to IBitFieldDescriptor below; any other descriptor type
                // throws ClassCastException.
                IUsageDescriptor descriptor = theDataQueryHandler
                    .getUsageDescriptors(kStatusRegisterID)[0];

                // read the commanded bypass state from the permanent storage. The status
                // register is overridden to report bypass if commanded, until an explicit
                // return command is received.
                
                // if in commanded state, we must be in bypass.
                try
                {
                    // A failed read leaves bypass_status null, which counts as not commanded. The
                    // stored value is the last accepted command: 0x0010 after a put, 0x0020 after
                    // a return.
                    bypass_status = (Integer) thePermanentStorage.readData(theComponentId,
                        kBypassCommandedKey); 
                }
                catch (StorageEntryException e)
                {
                    if (M11Debug.Development)
                    {
                        M11Debug.log("Bypass status could NOT be read from permanent storage");
                    }
                }
                // The stored command outranks the live register: after a put, every read returns
                // 0x0408 whatever the UPS reports, until a return command replaces the stored
                // value. Otherwise a register with both 0x0028 bits set gives 0x0028, e.g. 0x002C
                // & 0x0028 = 0x0028, and anything else gives 0x0808, e.g. 0x000C & 0x0028 =
                // 0x0008.
                if (bypass_status != null &&
                    (kPutInBypassCMd.intValue() == bypass_status.intValue()))
                {
                    // was commanded to be in bypass, so force the return.
                    usageData = new MicroLinkBitFieldUsageData(new Integer(0x0408),
                        (IBitFieldDescriptor)descriptor);
                }
                else
                {
                    // check if status indicates bypass has been set, but was not commanded
                    if ((usageData.toInteger() & 0x0028) == 0x0028)
                    {
                        //  remove all bits but alarm and bypass -  i.e has been set but we havnt
                        // received a command.
                        usageData = new MicroLinkBitFieldUsageData(new Integer(0x0028),
                            (IBitFieldDescriptor)descriptor);
                    }
                    else
                    {
                        // clear all bits - was not commanded
                        usageData = new MicroLinkBitFieldUsageData(new Integer(0x0808),
                            (IBitFieldDescriptor)descriptor);
                    }
                }
            }
        }
        else
        {
            // On a UPS that is not a Lynx DSP every get is refused, including DeviceID.
            throw new DelegationNotSupportedException();
        }
        
        return usageData;
    }

    /** 
     * Delegates a get call to the module.
     * 
     * @param anObjectId the object id to read the descriptor.
     * 
     * @return instance of <code>IUsageDescriptor</code> that was retrieved.
     * 
     * @throws InvalidObjectIdException if the objectId cannot be found.
     * @throws CommunicationException if unable to contact the UPS 
     * @throws DelegationNotSupportedException if we can't support the operation - use the driver
     * default instead.
     */
    public IUsageDescriptor delegateGetDescriptor(String anObjectId) throws
        InvalidObjectIdException, CommunicationException, DelegationNotSupportedException
    {
        // Always refused, whether or not the UPS is a Lynx DSP.
        IUsageDescriptor descriptor = null;
        // the descriptor is left to the driver, which handles the exception
        throw new DelegationNotSupportedException();
    }


    /** Delegates a set call to the module. For DeviceID, the value is stored locally (behaviour),
     * the bypass commands are passed on through the DataQueryHandler.
     * 
     * @param anObjectId the object id to write the data.
     *         
     * @param aValue the value to write.
     *  
     * @throws DelegationNotSupportedException if we can't support the operation
     * 
    */
    public void delegateSet(String anObjectId, Object aValue) throws InvalidObjectIdException,
        InvalidValueException, MicroLinkWriteException, CommunicationException,
        TimeoutException, DelegationNotSupportedException
    {
        if (theIsLynxDSP)
        {
            // DeviceID is stored locally and never sent to the UPS; the next get returns it.
            if (anObjectId.equals(kDeviceID))
            {
                if (!(aValue instanceof String)) 
                {
                    throw new InvalidValueException("value passed in is not String: " + aValue);
                }
            
                // store the value for future use
                try
                {
                    // A storage failure is only logged; the set still returns normally and the
                    // next get returns whatever entry is already stored, or "".
                    thePermanentStorage.writeData(theComponentId, kDeviceNameConfigurationKey,
                        aValue);
                }
                catch (StorageEntryException e)
                {
                    if (M11Debug.Development)
                    {
                        M11Debug.log("Device name: '" + aValue + 
                            "' could NOT be written to permanent storage");
                    }
                }
                if (M11Debug.Development)
                {
                    M11Debug.log("Device name: '" + aValue + "' written to permanent storage");
                }
            }
            else
            {
                if (anObjectId.equals(kPutInBypassID))
                {
                    // check value is an integer
                    if (!(aValue instanceof Integer))
                    {
                        throw new InvalidValueException("value passed in is not Integer: " +
                            aValue);
                    }
                    
                    // this drives a bypass, we need to check that our status register has been
                    // updated
                    // only move on if we have been commanded to put the unit into bypass AND
                    // we have received confirmation that its done.
                    if (kPutInBypassCMd.intValue() == ((Integer)aValue).intValue())
                    {
                        // send the command to the UPS
                        theDataQueryHandler.set(anObjectId, aValue);
                        //check the bypass status is updated
                        boolean wasWritten = false;
                        // hold the lock while polling the status register
                        synchronized (this)
                        {
                            // The command has already been sent, so a timeout throws without
                            // storing the commanded state. The monitor is held through every
                            // sleep, so this loop and the return-from-bypass wait never overlap on
                            // one instance; the delegate methods themselves are not synchronized.
                            for (int i=0; i < kNumberOfPollingAttempts; i++)
                            {
                                // get the status register from the drivers
                                IUsageData usageData = theDataQueryHandler.getData(
                                    kStatusRegisterID)[0] ;
                                if (M11Debug.Development)
                                {
                                    M11Debug.log(
                                        "Checking bypass status has been updated" +
                                        ", status: " +
                                        usageData.toInteger() +
                                        " bypass status should be: " +
                                        0x0008);
                                }
                                // check to see if we're in bypass
                                if ((usageData.toInteger() & 0x0008) == 0x0008)
                                {
                                    wasWritten = true;
                                    break;
                                }
                                // Also sleeps after the last failed attempt. An interrupt only
                                // cuts the current sleep short; polling continues.
                                try
                                {
                                    // allow us to get the status until we have our state change
                                    Thread.sleep(kPollingDelay);
                                }
                                catch (Exception e)
                                {
                                //ignore the interrupt
                                }
                            }
                        }// the thread lock has been released at this point
                        // Storage is written only after confirmation, so an unconfirmed put leaves
                        // the previous command stored.
                        if (!wasWritten) // we havnt been able to drive the unit in BYPASS
                        {
                            throw new InvalidValueException(
                                "UPSStatus_BF not changed to in Bypass");
                        }
                        // store the commanded state for future use
                        try
                        {
                            // From here on, StatusRegister reads report 0x0408 until a return
                            // command is stored.
                            thePermanentStorage.writeData(theComponentId, kBypassCommandedKey,
                                aValue); // integer value
                        }
                        catch (StorageEntryException e)
                        {
                            if (M11Debug.Development)
                            {
                                M11Debug.log("Bypass status: '" + aValue +
                                    "' could NOT be written to permanent storage");
                            }
                        }
                        if (M11Debug.Development)
                        {
                            M11Debug.log("Bypass status: '" + aValue +
                            "' written to permanent storage");
                        }
                    }
                    else
                    {
                        // not a legitimate command - log the attempt
                        if (M11Debug.Development)
                        {
                            // Any other Integer returns normally: nothing is sent and nothing is
                            // stored.
                            M11Debug.log(
                                "Invalid Bypass status: '" + aValue +
                                "' when commanded to put unit in bypass");
                        }
                    }
                }// if kPutInBypassID
                else
                {
                    // StatusRegister and any other OID fall through here with no action and no
                    // exception.
                    if (anObjectId.equals(kReturnBypassID))
                    {
                        // check value is an integer
                        if (!(aValue instanceof Integer))
                        {
                            throw new InvalidValueException("value passed in is not Integer: " +
                                aValue);
                        }
                        // only the return command is sent to the unit
                        if (kReturnFromBypassCmd.intValue() == ((Integer)aValue).intValue())
                        {
                            // send the command to the UPS
                            theDataQueryHandler.set(anObjectId, aValue);
                            // store the commanded state for future use
                            try
                            {
                                // Storing 0x0020 ends the forced bypass report in delegateGetData.
                                // Unlike the put, the return is not confirmed from the status
                                // register.
                                thePermanentStorage.writeData(theComponentId, kBypassCommandedKey,
                                    aValue); // integer value
                            }
                            catch (StorageEntryException e)
                            {
                                if (M11Debug.Development)
                                {
                                    M11Debug.log("Bypass status: '" + aValue +
                                    "' could NOT be written to permanent storage");
                                }
                            }
                            if (M11Debug.Development)
                            {
                                M11Debug.log("Bypass status: '" + aValue +
                                "' written to permanent storage");
                            }
                            // give the device time to return from bypass before we contact it again
                            synchronized (this)
                            {
                                try
                                {
                                    // The monitor is held for the whole 5000 ms, so a put's
                                    // polling on the same instance waits behind it; an interrupt
                                    // shortens the wait.
                                    Thread.sleep(kPollingDelay * 50); // 5 seconds
                                }
                                catch (Exception e)
                                {
                                    // just catch and ignore
                                }
                            }
                        }
                        else
                        {
                            // not a legitimate command - log the attempt
                            if (M11Debug.Development)
                            {
                                // As with the put, other Integers are ignored without error.
                                M11Debug.log(
                                    "Invalid Bypass status: '" + aValue +
                                    "' when commanded to return the unit from bypass");
                            }
                        }
                    }
                }// else kReturnBypassID
            }
        }
        else
        {
            // On a UPS that is not a Lynx DSP every set is refused.
            throw new DelegationNotSupportedException();
        }
    }

    /** Returns list of supported oids.
     * 
     */
    public Vector<String> getSupportedOids()
    {
        
        // A fresh empty vector when not a Lynx DSP, otherwise the live vector, not a copy.
        if (!theIsLynxDSP) 
        {
            return new Vector<String>();
        }
        
        return theSupportedOids;
    }

    /** Checks if the oid is supported.
     * 
     * @param anObjectId 	the id to use.
     */ 
    public boolean isSupported(String anObjectId)
    {
        if (!theIsLynxDSP)
        {
            return false;
        }
        return theSupportedOids.contains(anObjectId);
    }
    
    /**
     * MicroLink Comms have been lost.
     * 
     * @param modelName - defines the model of the device hooked up to he microlink.
     * @param serialNumber the serial number of the UPS.
     * 
     */
    public void deviceCommsLost(String modelName, String serialNumber)
    {
        // Makes every OID unsupported until a later detection confirms a Lynx DSP.
        theIsLynxDSP = false;
    }

    /**
     * A MicroLink device has been detected in.  The parameters identify the device.
     * 
     * @param modelName - defines the model of the device hooked up to he microlink.
     * @param serialNumber the serial number of the UPS.
     */
    public void deviceDetected(String modelName, String serialNumber)
    {
        try
        {
            // If the check fails, the flag keeps its previous value.
            theIsLynxDSP = theMicroLinkSlave.isLynxDSP();
        }
        catch (CommunicationException e)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Could not establish whether the UPS is a LynxDSP");
            }
        }
    }
}
