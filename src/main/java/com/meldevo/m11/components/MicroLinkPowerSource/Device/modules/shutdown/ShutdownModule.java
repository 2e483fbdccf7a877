/*
 * Routes the shutdown-related object IDs (turn-on, shutdown and sleep delays, plus the turn-off,
 * shutdown-on-battery and sleep commands) to outlet groups of the outlet system data model. Reads
 * go through delegateGetData, which queries the PCBE outlet group; writes go through delegateSet,
 * which checks the oid and value and hands them to dispatch. Both first call refreshAdapters,
 * which picks a Lynx or Cadillac adapter after construction and after each device detection,
 * unless setAdapter installed one. The deviceDetected and deviceCommsLost callbacks switch
 * deviceReady, and while it is false every read and write fails with CommunicationException.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.IMicroLinkOutletSupport;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IModule;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters.CadillacAdapter;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters.IAdapter;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters.LynxAdapter;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DelegationNotSupportedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDetectCallback;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.configuration.ShutdownDelay;
import com.meldevo.m11.ds.powersource.configuration.SleepTime;
import com.meldevo.m11.ds.powersource.configuration.TurnOnDelay;
import com.meldevo.m11.ds.powersource.control.ShutdownUPSOnBattery;
import com.meldevo.m11.ds.powersource.control.Sleep;
import com.meldevo.m11.ds.powersource.control.TurnOff;

import java.util.ArrayList;
import java.util.Vector;

public class ShutdownModule implements IModule, IDetectCallback
{
    private static final String kTurnOnDelay = TurnOnDelay.kOid.toString();

    private static final String kShutdownDelay = ShutdownDelay.kOid.toString();

    private static final String kSleepTime = SleepTime.kOid.toString();

    private static final String kTurnOff = TurnOff.kOid.toString();

    private static final String kShutdownUPSOnBattery = ShutdownUPSOnBattery.kOid.toString();

    private static final String kSleep = Sleep.kOid.toString();

    /**
     * Filled with the six oids in the constructor; getSupportedOids returns this same vector
     * rather than a copy, so callers share it.
     */
    private Vector<String> theSupportedOids;

    /**
     * Only consulted in dispatch, where writesDelaysWithCommand decides whether the turn-off and
     * shutdown-on-battery commands first write a countdown to the target outlet groups.
     */
    private IAdapter theShutdownAdapter;

    private IMicroLinkSlave theMicroLinkSlave;

    private IPermanentStorage thePermanentStorage;

    private ComponentID theComponentID;
    
    /**
     * False until deviceDetected is called and set back to false by deviceCommsLost; dispatch and
     * delegateGetData refuse to work while it is false.
     */
    private boolean deviceReady = false;
    
    /**
     * Starts true so the constructor's refreshAdapters call chooses an adapter; deviceDetected
     * sets it again so the next read or write re-chooses it.
     */
    private boolean refreshNeeded = true;
    
    /**
     * Once setAdapter has set this, refreshAdapters never replaces the adapter, even after a new
     * device is detected.
     */
    private boolean customAdapter = false;
    
    private IOutletSystem theOutletSystem;

    public ShutdownModule(IMicroLinkSlave aMicroLinkSlave, IPermanentStorage aPermanentStorage, ComponentID aComponentID)
    {
        theSupportedOids = new Vector<String>(4);
        theMicroLinkSlave = aMicroLinkSlave;
        thePermanentStorage = aPermanentStorage;
        theComponentID = aComponentID;
        theSupportedOids.add(kTurnOnDelay);
        theSupportedOids.add(kShutdownDelay);
        theSupportedOids.add(kSleepTime);
        theSupportedOids.add(kTurnOff);
        theSupportedOids.add(kShutdownUPSOnBattery);
        theSupportedOids.add(kSleep);
        // The outlet system is looked up once here and reused for every later read, write and
        // command.
        theOutletSystem = (IOutletSystem) DataModelRegistry.getDataModel(IOutletSystem.class);
        // Picks the initial adapter and clears refreshNeeded, so later calls skip selection until
        // deviceDetected runs.
        refreshAdapters();
    }

    /**
     * Installs a caller-chosen adapter and pins it, because customAdapter stops refreshAdapters
     * from overwriting it.
     */
    public void setAdapter(IAdapter anAdapter)
    {
        theShutdownAdapter = anAdapter;
        customAdapter = true;
    }

    public IUsageData delegateGetData(String anObjectId) throws CommunicationException, InvalidObjectIdException
    {
        refreshAdapters();
        IUsageData usageData = null;

        // The cast is needed because the delay getters live on IMicroLinkOutletSupport; the group
        // is fetched before the readiness check, so this lookup runs even when the device is not
        // ready.
        IMicroLinkOutletSupport pcbeOutlet = (IMicroLinkOutletSupport) theOutletSystem.getPCBEOutletGroup();

        if (deviceReady)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("delegateGetData() called!  Reading from pcbe outlet");
            }
            if (anObjectId.equals(kTurnOnDelay))
            {
                usageData = pcbeOutlet.getTurnOnDelay();
            }
            else if (anObjectId.equals(kShutdownDelay))
            {
                usageData = pcbeOutlet.getTurnOffDelay();
            }
            else if (anObjectId.equals(kSleepTime))
            {
                usageData = pcbeOutlet.getStayOffDelay();
            }
            else
            {
                // The three command oids are supported for writing, but reading any of them ends
                // here.
                throw new InvalidObjectIdException("Unsupported ObjectId delegated.");
            }
        }
        else
        {
            throw new CommunicationException("Cannot communicate with the device.");
        }

        return usageData;
    }

    /**
     * Descriptor requests always fail, so callers must obtain descriptors for these oids
     * elsewhere.
     */
    public IUsageDescriptor delegateGetDescriptor(String anObjectId) throws DelegationNotSupportedException
    {
        throw new DelegationNotSupportedException("The ShutdownModule does not support descriptor delegation.");
    }

    public void delegateSet(String anObjectId, Object aValue) throws InvalidObjectIdException, InvalidValueException, MicroLinkWriteException, CommunicationException,
            TimeoutException, DelegationNotSupportedException
    {
        refreshAdapters();

        // The oid is checked before the value, so an unsupported oid with a bad value reports
        // InvalidObjectIdException.
        if (theSupportedOids.contains(anObjectId))
        {
            // A null value passes this check; for the command oids null means run the command
            // without writing a countdown, while dispatch rejects null for the three delay
            // settings.
            if (isValidInteger(aValue))
            {
                dispatch(anObjectId, aValue);
            }
            else
            {
                throw new InvalidValueException("The supplied value is not acceptable.");
            }
        }
        else
        {
            throw new InvalidObjectIdException("Unsupported ObjectId delegated.");
        }
    }

    public Vector<String> getSupportedOids()
    {
        return theSupportedOids;
    }

    public boolean isSupported(String anObjectId)
    {
        return theSupportedOids.contains(anObjectId);
    }

    private void dispatch(final String anObjectId, Object aValue) throws InvalidObjectIdException, InvalidValueException,
            MicroLinkWriteException, CommunicationException, TimeoutException, DelegationNotSupportedException
    {
        if (deviceReady)
        {
            // Converted before the null checks below, so a null value becomes 0 here but is never
            // written for the delay settings.
            int anIntegerValue = getInteger(aValue);
            ISwitchedOutletGroup pcbeOutlet = theOutletSystem.getPCBEOutletGroup();

            if (anObjectId.equals(kTurnOnDelay))
            {
                M11Debug.log("kTurnOnDelay command issued!  Writing to pcbe outlet");
                // Without this check a null value would silently write a countdown of 0.
                if (aValue == null) { throw new InvalidValueException(); }
                pcbeOutlet.setTurnOnCountdownSetting(anIntegerValue);
            }
            else if (anObjectId.equals(kShutdownDelay))
            {
                M11Debug.log("kShutdownDelay command issued!  Writing to pcbe outlet");
                if (aValue == null) { throw new InvalidValueException(); }
                pcbeOutlet.setTurnOffCountdownSetting(anIntegerValue);
            }
            else if (anObjectId.equals(kSleepTime))
            {
                M11Debug.log("kSleepTime command issued!  Writing to pcbe outlet");
                if (aValue == null) { throw new InvalidValueException(); }
                
                pcbeOutlet.setStayOffCountdownSetting(anIntegerValue);
            }
            else if (anObjectId.equals(kTurnOff))
            {
                M11Debug.log("kTurnOff command issued!");                
                //capture the out models
                 ArrayList<ISwitchedOutletGroup> targetOutletGroups = null;
 
                //make the call
                if (aValue != null && theShutdownAdapter.writesDelaysWithCommand())
                {
                    M11Debug.log("kTurnOff writing delay to target outlets!");
                    //capture the out models
                    targetOutletGroups = theOutletSystem.getTargetOutletGroups();
    
                    for (ISwitchedOutletGroup sog : targetOutletGroups)
                    {
                        sog.setTurnOffCountdownSetting(anIntegerValue);
                    }
                }
                
                //Execute
                try
                {
                   theOutletSystem.turnOffTargetOutlets(true);
                }
                catch (DataModelException e)
                {
                    // Data model failures are reported to the caller as InvalidValueException,
                    // keeping the exception types declared by delegateSet.
                    throw new InvalidValueException(e);
                }
            }
            else if (anObjectId.equals(kShutdownUPSOnBattery))
            {
                M11Debug.log("kShutdownUPSOnBattery command issued!");     
                //capture the out models
                ArrayList<ISwitchedOutletGroup> targetOutletGroups = null;
 
                //make the call
                if (aValue != null && theShutdownAdapter.writesDelaysWithCommand())
                {
                    M11Debug.log("kShutdownUPSOnBattery writing delay to target outlets!");
                    //capture the out models
                    targetOutletGroups = theOutletSystem.getTargetOutletGroups();
    
                    for (ISwitchedOutletGroup sog : targetOutletGroups)
                    {
                        sog.setTurnOffCountdownSetting(anIntegerValue);
                    }
                }    
                
                try
                {
                   // The same countdown rule as turn-off applies; only the outlet system call
                   // differs.
                   theOutletSystem.shutdownTargetOutlets(true, true);
                }
                catch (DataModelException e)
                {
                    throw new InvalidValueException(e);
                }     
            }
            else if (anObjectId.equals(kSleep))
            {
                M11Debug.log(" kSleep command issued!");
                //capture the out models
                ArrayList<ISwitchedOutletGroup> targetOutletGroups = null;
                
                //make the call
                if (aValue != null)
                {
                    M11Debug.log(" kSleep writing delay to target outlets! " + anIntegerValue + " secs");
                    //capture the out models
                    targetOutletGroups = theOutletSystem.getTargetOutletGroups();
    
                    for (ISwitchedOutletGroup sog : targetOutletGroups)
                    {
                        sog.setStayOffCountdown(anIntegerValue);
                    }
                }    
                
                try
                {
                   theOutletSystem.rebootTargetOutlets(true, true, false);
                }
                catch (DataModelException e)
                {
                    throw new InvalidValueException(e);
                }                
            }
        }
        else
        {
            throw new CommunicationException("Cannot communicate with the device.");
        }
    }

    /**
     * A Long is narrowed with intValue, which keeps only its low 32 bits, and the result is boxed
     * and checked by the Integer branch; negative numbers and any other type, such as String or
     * Double, are rejected, while null is accepted.
     */
    private boolean isValidInteger(Object aValue)
    {
        if (aValue instanceof Long)
        {
            return isValidInteger(((Long) aValue).intValue());
        }
        else if (aValue instanceof Integer)
        {
            if (((Integer) aValue).intValue() >= 0)
            {
                return true;
            }
            return false;
        }
        else if (aValue == null)
        {
            return true;
        }
        return false;
    }

    /**
     * Follows the same narrowing as isValidInteger; null and any type other than Long or Integer
     * give 0.
     */
    private int getInteger(Object aValue)
    {
        int value = 0;

        if (aValue instanceof Long)
        {
            return getInteger(((Long) aValue).intValue());
        }
        else if (aValue instanceof Integer)
        {
            value = ((Integer) aValue).intValue();
        }

        return value;
    }

    private void refreshAdapters()
    {
        // Selection runs only when a refresh was requested and no adapter was set by setAdapter;
        // isLynxDSP decides between the two adapter types.
        if (refreshNeeded && !customAdapter)
        {
            try
            {
                if (theMicroLinkSlave.isLynxDSP())
                {
                    theShutdownAdapter = new LynxAdapter(theMicroLinkSlave, thePermanentStorage, theComponentID);
                }
                else
                {
                    theShutdownAdapter = new CadillacAdapter(theMicroLinkSlave, thePermanentStorage, theComponentID);
                }
            }
            catch(Exception e)
            {
                // A failure is only logged, and the previous adapter stays in place, which is null
                // if this happens during construction.
                if (M11Debug.Development) M11Debug.log("Error while refreshing the adapters: " + e.getMessage());
            }
        }
        // Cleared even after a failure, so a failed selection is not retried until the next
        // deviceDetected.
        refreshNeeded = false;
    }
    
     
    /**
     * The model name and serial number are not used; detection only marks the device ready and
     * requests a new adapter choice on the next read or write.
     */
    public void deviceDetected(String modelName, String serialNumber)
    {
        deviceReady = true;
        refreshNeeded = true;
    }

    public void deviceCommsLost(String modelName, String serialNumber)
    {
        // Leaves the adapter and refreshNeeded unchanged, so the current adapter is kept until the
        // next detection.
        deviceReady = false;
    }
}
