/*
 * Keeps the outlet groups of a detected UPS and sends outlet commands to it through a shutdown
 * adapter. When the device is detected, the groups are rebuilt: a Lynx device gets only a main
 * group, and other devices get one switched group per SwitchedOutletGroup FQUN plus a main group
 * when one is reported. A PCBE group and default targets are then chosen, and a matching Lynx or
 * Cadillac adapter is created; losing comms clears the switched groups and blocks commands.
 * Commands turn the target indexes into a bitfield for the adapter. A delayed turn-off that
 * includes the PCBE group also starts an OS shutdown thread and extends each target's countdown by
 * the OS shutdown delay. Target list, tooltip flag and shutdown type are kept in permanent
 * storage.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IMainOutletGroup;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IOutletCommandValidator;
import com.meldevo.datamodel.IOutletSystem;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.HelperClasses.OSShutdownThread;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters.CadillacAdapter;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters.IAdapter;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters.LynxAdapter;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDetectCallback;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkConstants;
import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class MicroLinkOutletSystem implements IOutletSystem, IDetectCallback,
        IMicroLinkConstants {
    private final static boolean UNUSED_INDICATOR = false;

    /** Pause in milliseconds after a cancel command that includes the PCBE outlet group */
    private final static int CANCEL_DELAY = 2000;

    /**
     * Value stored once the outlet groups have been configured
     */
    private static final String kOutletsConfigured = "1";

    /**
     * Global variable that is set after kOutletsConfigured has been written to the
     * PermanentStorage
     */
    private static String theHaveOutletsBeenConfigured = null;

    // The switched outlet groups
    private ArrayList<ISwitchedOutletGroup> switchedOutletGroups = new ArrayList<ISwitchedOutletGroup>();

    // The unswitched outlet
    private IMainOutletGroup unswitchedOutletGroup;

    /**
     * Created once in the constructor and handed out unchanged by getOutletCommandValidator.
     */
    private IOutletCommandValidator theOutletCommandValidator;

    private IMicroLinkSlave theMicroLinkSlave;

    private IPermanentStorage thePermanentStorage;

    private ComponentID theComponentID;

    /**
     * Null until refreshAdapters runs on the first detection, then replaced on each later
     * detection.
     */
    private IAdapter theShutdownAdapter;

    /**
     * Looked up lazily in checkDeviceReady and kept once found.
     */
    private IOSShutdown theOSShutdown;

    /**
     * Non-null only while a shutdown countdown started by commandTargetOutlets is pending. It is
     * cleared by cancelCommand or when the command that created it fails.
     */
    private OSShutdownThread theOSShutdownThread;

    // These bit values are used to send the commands to the Slave.
    private int microLinkUnswitchedOutlet = 0x100;

    private int microLinkFirstSwitchedOutlet = 0x200;

    private int microLinkSecondSwitchedOutlet = 0x400;

    private int microLinkThirdSwitchedOutlet = 0x800;

    /**
     * A target index is used directly as the position in this array, so index 0 maps to 0x100 and
     * index 3 to 0x800.
     */
    private int[] microLinkOutletBits = new int[] { microLinkUnswitchedOutlet,
            microLinkFirstSwitchedOutlet, microLinkSecondSwitchedOutlet,
            microLinkThirdSwitchedOutlet };

    /**
     * Set by deviceDetected and cleared by deviceCommsLost; checkDeviceReady refuses commands
     * while it is false.
     */
    private boolean isDeviceReady=false;
    

    public MicroLinkOutletSystem(IMicroLinkSlave aMicroLinkSlave,
            IPermanentStorage aPermanentStorage, ComponentID aComponentID) {

        // Outlet groups are discovered once the device has been detected.
        theMicroLinkSlave=aMicroLinkSlave;
        // Discovery runs only from the detect callback, so until then there are no groups and no
        // adapter.
        theMicroLinkSlave.addDetectCallbackListener(this);
        thePermanentStorage=aPermanentStorage;
        theComponentID=aComponentID;        
        theOutletCommandValidator=new OutletCommandValidator();
        
    }

    /**
     * Checks the passed in target list to see if the Outlet Group (OSG 1) that
     * communicates with Picard is in the list. OSG has many names such as PCBE,
     * Base, First Outlet, etc. Regardless of what it is called, it should all
     * be in one OSG.
     * 
     * @param aTargetOutlets
     *            List of target outlets.
     * @return True if the PCBE Outlet Group is in the list.
     */
    public boolean containsPCBEOutletGroup(ArrayList<Integer> aTargetOutlets) {

        // Resolves each target index through getOutletGroup and stops at the first group flagged
        // as PCBE; an empty list gives false.
        boolean containsPCBEOutlet = false;

        Iterator iterator = aTargetOutlets.iterator();
        while (iterator.hasNext()) {
            int outletGroupIndex = (Integer) iterator.next();
            ISwitchedOutletGroup outletGroup = getOutletGroup(outletGroupIndex);
            if (outletGroup.ispcbeOutlet()) {
                containsPCBEOutlet = true;
                break;
            }
        }

        return containsPCBEOutlet;
    }

    public ArrayList<ISwitchedOutletGroup> getAllOutletGroups() {

        // A new list is built on each call, so changing it does not touch the stored groups.
        // Because the main group comes first, index lookups check it before any switched group.
        ArrayList<ISwitchedOutletGroup> sogs = new ArrayList<ISwitchedOutletGroup>();

        // This is important. We want to add the MOG first, if there is one. 
        // If there isn't one then just add in all the SOGs. 
        // Else if there are some trailing SOGs they will be added. 
        if(hasMainOutletGroup()){
            sogs.add(unswitchedOutletGroup);  
        }
        sogs.addAll(switchedOutletGroups);
        
        return sogs;
    }

    public IOutletCommandValidator getOutletCommandValidator() {
        return theOutletCommandValidator;
    }

    public ISwitchedOutletGroup getOutletGroup(int outletGroupIndex) {

        ISwitchedOutletGroup selectedOG = null;
        // Linear search that returns the first group whose index matches, or null when none does.
        ArrayList<ISwitchedOutletGroup> allGroups = getAllOutletGroups();

        for (ISwitchedOutletGroup outletGroup : allGroups) {
            if (outletGroup.getOutletGroupIndex() == outletGroupIndex) {
                selectedOG = outletGroup;
                break;
            }
        }

        return selectedOG;
    }
    
    public ISwitchedOutletGroup getPCBEOutletGroup() {

        // Returns the first group flagged as PCBE, checking the main group first, or null if no
        // group is flagged.
        ISwitchedOutletGroup selectedOG = null;
        ArrayList<ISwitchedOutletGroup> allGroups = getAllOutletGroups();

        for (ISwitchedOutletGroup outletGroup : allGroups) {
            if (outletGroup.ispcbeOutlet()) {
                selectedOG = outletGroup;
                break;
            }
        }

        return selectedOG;
    }

    public synchronized ArrayList<Integer> getTargetOutlets() {

        // Get the persisted target outlets.
        ArrayList<Integer> arrTargetOutlets = new ArrayList<Integer>();

        try {
            // The cast checks only the container type, not the elements. On a read failure or a
            // stored value that is not an ArrayList, the empty list above is returned, which
            // callers treat as no targets.
            arrTargetOutlets = (ArrayList) thePermanentStorage.readData(
                    theComponentID, "TargetOutlets");
        } catch (StorageEntryException e) {

            if (M11Debug.Development)
                M11Debug.log("Could not read data from the permanent storage: "
                        + e);
        } catch (ClassCastException ce) {
            if (M11Debug.Development)
                M11Debug
                        .log("Did not retrieve target outlets from permanent storage as an Integer: "
                                + ce);
        }

        return arrTargetOutlets;
    }

    public ArrayList<ISwitchedOutletGroup> getTargetOutletGroups() {

        ArrayList<ISwitchedOutletGroup> targetOutletGroups = new ArrayList<ISwitchedOutletGroup>();

        ArrayList<Integer> targetOutlets = getTargetOutlets();

        // An index with no matching group adds a null entry, so the result has one entry per
        // stored target.
        for (Integer outletGroupIndex : targetOutlets) {
            targetOutletGroups.add(getOutletGroup(outletGroupIndex));
        }

        return targetOutletGroups;
    }

    public boolean hasMainOutletGroup() {

        return null != unswitchedOutletGroup;
    }

    public boolean isShowOutletCfgTooltips() {

        // Defaults to true, so a failed read still shows the tooltips.
        boolean showTooltips = true;

        try {
            showTooltips = (Boolean) thePermanentStorage.readData(
                    kPicardComponentID, "OutletCfgTooltips");
        } catch (StorageEntryException e) {
            M11Debug.log(M11Debug.kSeverityCritical,
                    "Failed to read from permanent storage: " + e);
            // If there is an error then show them, they aren't harmful.
            showTooltips = true;
        }

        return showTooltips;
    }

    public void setShowOutletCfgTooltips(boolean showTooltips) {

        try {
            thePermanentStorage.writeData(kPicardComponentID,
                    "OutletCfgTooltips", showTooltips);
        } catch (StorageEntryException e) {

            M11Debug.log(M11Debug.kSeverityCritical,
                    "Could not write to the permanent storage: " + e);
        }
    }

    public boolean isLoadSheddingSupported() {

        // True as soon as any group, main or switched, supports load shedding; with no groups it
        // stays false.
        boolean loadSheddingSupported = false;

        ArrayList<ISwitchedOutletGroup> allGroups = getAllOutletGroups();

        for (ISwitchedOutletGroup outletGroup : allGroups) {
            if (outletGroup.isLoadShedding_supported()) {
                loadSheddingSupported = true;
                break;
            }
        }

        return loadSheddingSupported;
    }

    public boolean isManualTurnOn() {

        boolean isManualTurnOn = false;
        // Starts at kShutdownValue, so a failed read counts as not manual turn-on.
        Integer typeOfShutdown = IMicroLinkConstants.kShutdownValue;

        try {
            typeOfShutdown = (Integer) thePermanentStorage.readData(
                    kPicardComponentID, "ShutdownType");
        } catch (StorageEntryException e) {
            M11Debug.log(M11Debug.kSeverityCritical,
                    "Could not write to the permanent storage: " + e);
        }

        // Integer.equals compares values, so boxed copies of the same constant still match.
        if (typeOfShutdown.equals(IMicroLinkConstants.kManualTurnOnValue)) {
            isManualTurnOn = true;
        }

        return isManualTurnOn;
    }

    public void setLocale(Locale aLocale) {
        // Forwards the locale to every group, main group first.
        ArrayList<ISwitchedOutletGroup> ogs = getAllOutletGroups();
        for (ISwitchedOutletGroup outletGroup : ogs) {
            outletGroup.setLocale(aLocale);
        }

    }

    public void setManualTurnOn(boolean isManualTurnOn) {

        // false stores kShutdownValue and true stores kManualTurnOnValue; a failed write is only
        // logged, so the stored setting stays as it was.
        Integer typeOfShutdown = IMicroLinkConstants.kShutdownValue;

        if (isManualTurnOn) {
            typeOfShutdown = IMicroLinkConstants.kManualTurnOnValue;
        }

        try {
            thePermanentStorage.writeData(kPicardComponentID, "ShutdownType",
                    typeOfShutdown);
        } catch (StorageEntryException e) {

            M11Debug.log(M11Debug.kSeverityCritical,
                    "Could not write to the permanent storage: " + e);
        }

    }

    // //////////////////////////////////////////////////////////////////////////
    // CommandTargetOutlets()
    // //////////////////////////////////////////////////////////////////////////

    public void cancelCommand(ArrayList<Integer> aTargetOutlets)
            throws DataModelException {

        // Check if OS Shutdown needs to be cancelled.
        // Check if the outlets being cancelled include the outlets that run
        // Picard.
        if (containsPCBEOutletGroup(aTargetOutlets)) {
            // A thread exists only when an earlier delayed turn-off that included the PCBE group
            // created it. Once the OS shutdown has begun, the cancel is refused before anything is
            // sent to the adapter.
            if (null != theOSShutdownThread) {
                if (theOSShutdownThread.isOSShuttingDown()) {
                    throw new DataModelException("OS Shutdown has already begun");
                } else {

                    // Tell the OS Shutdown to cancel.
                    theOSShutdownThread.cancelOSShutdown();
                    theOSShutdownThread = null;
                }
            }
        }

        // The cancel goes to the adapter whether or not an OS shutdown thread was cancelled.
        int outletsBitTotal = convertTargetOutletsToBitfieldTotal(aTargetOutlets);

        try {
            theShutdownAdapter.cancelCommand(outletsBitTotal);
        } catch (Exception e) {
            throw convertException(e,
                    ISwitchedOutletGroup.OutletGroupCommand.CANCEL_COMMAND.toString());
        }

        // Pause after cancelling a command that includes the PCBE outlet group.
        if (containsPCBEOutletGroup(aTargetOutlets)) {
            try {
                // Pauses for CANCEL_DELAY (2000 ms) only when the PCBE group is among the targets;
                // an interruption just ends the wait early.
                Thread.sleep(CANCEL_DELAY);
            } catch (InterruptedException e) {
                // If we are interrupted, then simply move on and clear shutdown
                // commanded.
            }
        }

        // Reached only when the adapter cancel succeeded, because any exception above is rethrown
        // before this point.
        theShutdownAdapter.setShutdownCommanded(false);
    }

    public synchronized void rebootTargetOutlets(boolean isTurnOffDelay,
            boolean isTurnOnDelay, boolean isColdBootAllowed)
            throws DataModelException {

        // Uses the persisted target list from getTargetOutlets.
        this.rebootTargetOutlets(isTurnOffDelay, isTurnOnDelay,
                isColdBootAllowed, getTargetOutlets());
    }

    public synchronized void rebootTargetOutlets(boolean isTurnOffDelay,
            boolean isTurnOnDelay, boolean isColdBootAllowed,
            ArrayList<Integer> aTargetOutlets) throws DataModelException {

        if (M11Debug.Development) {
            M11Debug.log("rebootTargetOutlets() started");
        }

        // Delegates to commandTargetOutlets, which checks readiness, may start the OS shutdown
        // thread and sends the reboot to the adapter.
        this.commandTargetOutlets(ISwitchedOutletGroup.OutletGroupCommand.REBOOT_DELAY,
                isTurnOffDelay, isTurnOnDelay, isColdBootAllowed,
                aTargetOutlets);

        if (M11Debug.Development) {
            M11Debug.log("rebootTargetOutlets() finished");
        }
    }

    public synchronized void turnOffTargetOutlets(boolean isTurnOffDelay)
            throws DataModelException {

        this.turnOffTargetOutlets(isTurnOffDelay, getTargetOutlets());

    }

    public synchronized void turnOffTargetOutlets(boolean isTurnOffDelay,
            ArrayList<Integer> aTargetOutlets) throws DataModelException {

        if (M11Debug.Development) {
            M11Debug.log("turnOffTargetOutlets() started");
        }

        // The turn-on delay and cold-boot arguments are given as false; the OFF_DELAY path passes
        // only the turn-off delay and bitfield to the adapter.
        this.commandTargetOutlets(ISwitchedOutletGroup.OutletGroupCommand.OFF_DELAY,
                isTurnOffDelay, false, false, aTargetOutlets);

        if (M11Debug.Development) {
            M11Debug.log("turnOffTargetOutlets() finished");
        }
    }

    public synchronized void turnOnTargetOutlets(boolean isTurnOnDelay,
            boolean isColdBootAllowed) throws DataModelException {

        turnOnTargetOutlets(isTurnOnDelay, isColdBootAllowed,
                getTargetOutlets());

    }

    public synchronized void turnOnTargetOutlets(boolean isTurnOnDelay,
            boolean isColdBootAllowed, ArrayList<Integer> aTargetOutlets)
            throws DataModelException {

        // Turn-on goes straight to the adapter and never starts or stops an OS shutdown thread.
        // checkDeviceReady still requires the device to be ready and the OS shutdown component to
        // be found.
        checkDeviceReady();
        
        int targetOutlets = convertTargetOutletsToBitfieldTotal(aTargetOutlets);

        try {
            theShutdownAdapter.turnOn(isTurnOnDelay, isColdBootAllowed,
                    targetOutlets);
        } catch (Exception e) {
            throw convertException(e,
                    ISwitchedOutletGroup.OutletGroupCommand.ON_DELAY.toString());
        }

    }

    public synchronized void shutdownTargetOutlets(boolean isTurnOffDelay,
            boolean isTurnOnDelay) throws DataModelException {

        shutdownTargetOutlets(isTurnOffDelay, isTurnOnDelay,
                getTargetOutlets());

    }

    public synchronized void shutdownTargetOutlets(boolean isTurnOffDelay,
            boolean isTurnOnDelay, ArrayList<Integer> aTargetOutlets)
            throws DataModelException {

        if (M11Debug.Development) {
            M11Debug.log("shutdownTargetOutlets() started");
        }

        // Cold boot is given as false; the SHUTDOWN_DELAY path does not pass it to the adapter.
        this.commandTargetOutlets(ISwitchedOutletGroup.OutletGroupCommand.SHUTDOWN_DELAY,
                isTurnOffDelay, isTurnOnDelay, false, aTargetOutlets);

        if (M11Debug.Development) {
            M11Debug.log("shutdownTargetOutlets() finished");
        }
    }

    // //////////////////////////////////////////////////////////////
    public void deviceCommsLost(String modelName, String serialNumber) {
       
        // Clear the ArrayList of SOGs
        switchedOutletGroups.clear();
        // Only the switched groups are cleared; the main group reference and the adapter stay
        // until the next detection replaces them.
        isDeviceReady=false;
        
    }

    public void deviceDetected(String modelName, String serialNumber) {

            // Discover Outlets
            discoverOutletGroups();
            
            // Refresh Adapters
            refreshAdapters();
            
            // This is set even when discovery or adapter refresh failed, since both swallow their
            // exceptions. deviceCommsLost resets it.
            isDeviceReady=true;
        
    }

    // Below are lower level functions
    /**
     * Sends a command to the target outlets through the shutdown adapter.
     * 
     * @param command
     *            The command to perform on the target outlets.
     * 
     * @param aTargetOutlets
     *            The outlets to be commanded as a list of integers.
     * 
     */
    private void commandTargetOutlets(ISwitchedOutletGroup.OutletGroupCommand command,
            boolean isTurnOffDelay, boolean isTurnOnDelay,
            boolean isColdBootAllowed, ArrayList<Integer> aTargetOutlets)
            throws DataModelException {

        // Records whether this call created the OS shutdown thread. Only then does a failure stop
        // the thread, and only then are the countdowns raised afterwards.
        boolean voteUpTurnOffDelay = false;

        // Besides checking readiness, this loads theOSShutdown, which the block below
        // dereferences.
        checkDeviceReady();
        
        // Check if an OS Shutdown thread needs to start. A new one needs to be
        // started if the PCBE outlet group is targeted and there is none already.
        if (isTurnOffDelay) {
            if (containsPCBEOutletGroup(aTargetOutlets)) {

                // If the OS Shutdown Thread isn't running, and OS Shutdown
                // hasn't started, then start the thread.
                if (null == theOSShutdownThread
                        && theOSShutdown.getShutdownStatus() == 0) {

                    if (M11Debug.Development) {
                        M11Debug.log("Creating OS Shutdown Thread");
                    }

                    // The thread is started before the adapter command is sent. If that command
                    // throws, the thread is cancelled and released, and the countdowns below
                    // are not raised.
                    theOSShutdownThread = new OSShutdownThread();
                    theOSShutdownThread.start();

                    voteUpTurnOffDelay = true;
                }

            }
        }

        // For example, targets [0, 2] give 0x100 + 0x400 = 0x500.
        int targetOutletsBitTotal = convertTargetOutletsToBitfieldTotal(aTargetOutlets);

    	// Do that shutdown op command. 
		if (command.equals(ISwitchedOutletGroup.OutletGroupCommand.OFF_DELAY)) {

		    try {
		        theShutdownAdapter.turnOff(isTurnOffDelay, targetOutletsBitTotal);
		    } catch (Exception e) {
		        if (voteUpTurnOffDelay) {
		            // Only a thread created by this call is stopped; a thread left by an earlier
		            // command keeps running.
		            stopOSShutdownThread();
		        }
		        throw convertException(e,
		                ISwitchedOutletGroup.OutletGroupCommand.OFF_DELAY
		                        .toString());
		    }

		} else if (command.equals(ISwitchedOutletGroup.OutletGroupCommand.REBOOT_DELAY)) {

		    try {
		        theShutdownAdapter.reboot(isTurnOffDelay, isTurnOnDelay,
		                isColdBootAllowed, targetOutletsBitTotal);
		    } catch (Exception e) {
		        if (voteUpTurnOffDelay) {
		            stopOSShutdownThread();
		        }
		        throw convertException(e,
		                ISwitchedOutletGroup.OutletGroupCommand.REBOOT_DELAY
		                        .toString());
		    }

		} else if (command.equals(ISwitchedOutletGroup.OutletGroupCommand.SHUTDOWN_DELAY)) {

		    try {
		        theShutdownAdapter.shutdown(isTurnOffDelay, isTurnOnDelay,
		                targetOutletsBitTotal);
		    } catch (Exception e) {
		        if (voteUpTurnOffDelay) {
		            stopOSShutdownThread();
		        }
		        throw convertException(e,
		                ISwitchedOutletGroup.OutletGroupCommand.SHUTDOWN_DELAY
		                        .toString());
		    }


		}// End shutdown op command.

        // Reached after a successful adapter call. For any command that matches none of the
        // branches above, nothing is sent to the adapter.
        if (voteUpTurnOffDelay) {
            ISwitchedOutletGroup targetedOutletGroup = null;
            for (int outletGroupIndex : aTargetOutlets) {
                targetedOutletGroup = getOutletGroup(outletGroupIndex);
                // Each target's countdown becomes its configured setting plus the OS shutdown
                // delay; a setting of 60 and a delay of 120 give 180.
                targetedOutletGroup
                        .setTurnOffCountdown(targetedOutletGroup
                                .getTurnOffCountdownSetting()
                                + theOSShutdown.getOSShutdownDelay());
            }

            if (M11Debug.Development) {
                M11Debug
                        .log("Voted up Turn Off Delays to include OS Shutdown Delay");
            }
        }

    }


	   private void discoverOutletGroups() {

        // The switched list is emptied before rediscovery, so groups from a previous detection
        // never mix with new ones.
        switchedOutletGroups.clear();

        try {
            // Discovery of OutletGroups is handled differently...
            // Ask the Slave if the device is Lynx or not

            if (theMicroLinkSlave.isLynxDSP()) {
                // A Lynx device gets only this main group.
                unswitchedOutletGroup = new LynxMainOutletGroup(theMicroLinkSlave,
                        thePermanentStorage, theComponentID);

                // Leave the switched outlet groups empty.

            } else {


                String[] sogs = theMicroLinkSlave.getFQUN("//collection[@name='SwitchedOutletGroup']/fqun");
                    
                String[] usog = theMicroLinkSlave.getFQUN("//collection[@name='UnswitchedOutletGroup']/fqun");
                
                // One switched group per FQUN returned, indexed from 0 in query order; three FQUNs
                // give indexes 0, 1 and 2.
                for (int i = 0; i < sogs.length; i++) {      
                    switchedOutletGroups.add(new MicroLinkSwitchedOutletGroup(
                            theMicroLinkSlave, thePermanentStorage,
                            theComponentID, i));
                }
                // The main group is created only when at least one unswitched FQUN is reported.
                if(usog.length >0){
                    // Instantiate the Unswitched outlet group.
                    unswitchedOutletGroup = new MicroLinkMainOutletGroup(
                                theMicroLinkSlave, thePermanentStorage,
                                theComponentID);   
                }
            }

            // -------- Now set the PCBEOutlet --------//
            // If no OSG communicates with Picard yet, use the first switched
            // outlet group, or the main outlet group if there are none.
            // This OSG could be First Outlet, Base, PCBE Outlet, etc.
            ISwitchedOutletGroup pcbeGroup = getPCBEOutletGroup();
            // An existing PCBE choice is kept. Otherwise the first switched group is flagged, or
            // the main group when there are no switched groups; with no groups at all, nothing is
            // flagged.
            if (null == pcbeGroup) {

                if (switchedOutletGroups.size() > 0) {
                    switchedOutletGroups.get(0).setPCBEOutlet(true);
                } else if (hasMainOutletGroup()) {
                    unswitchedOutletGroup.setPCBEOutlet(true);
                }

            }

            // ------- Target Outlets ---------------------------//
            // Make sure that there are targeted outlets. If not, set all
            // OutletGroups to be targeted.
            if (getTargetOutlets().size() == 0) {

                // An empty persisted list, which includes a failed read, makes every discovered
                // group a target.
                ArrayList<ISwitchedOutletGroup> allGroups = getAllOutletGroups();
                for (ISwitchedOutletGroup outletGroup : allGroups) {
                    outletGroup.setTargetOutlet(true);

                }
            }

        } catch (Exception e) {
            // Any failure stops discovery partway and is only logged; groups already created
            // remain, and deviceDetected still marks the device ready.
            M11Debug
                    .log("There was an error while discovering the outlet groups: "
                            + e);
        }

    }
    
	   private void checkDeviceReady() throws DataModelException{
	        // Rejects every command until deviceDetected has run, and again after deviceCommsLost.
	        if (!isDeviceReady) {
	            throw new DataModelException("Cannot communicate with the UPS device.");
	        }
	        
	        // Only assign theOSShutdown once.
	        if (null == theOSShutdown) {
	            // A null result is not cached, so the registry is asked again on the next call.
	            theOSShutdown = (IOSShutdown) DataModelRegistry
	                    .getDataModel(IOSShutdown.class);
	        }
	        
	        if (null == theOSShutdown) {
	            throw new DataModelException(
	                    "Cannot retrieve OS Shutdown component");
	        }
	        
	    }
	    

    private void stopOSShutdownThread() {
        // Requires a pending thread; callers invoke this only after this call created one.
        theOSShutdownThread.cancelOSShutdown();
        theOSShutdownThread = null;
    }

    private DataModelException convertException(Exception originalException,
            String commandType) {

        // This generic message is kept for any exception that is not one of the three types
        // checked below.
        DataModelException dme = new DataModelException(
                "Problem occured when setting data on Outlet System, original exception details: "
                        + originalException.getLocalizedMessage());

        if (originalException instanceof MicroLinkWriteException) {

            if (M11Debug.Development)
                M11Debug.log("Problem writing " + commandType
                        + " data to UPS: " + originalException);

            dme = new DataModelException("Problem writing " + commandType
                    + " data to UPS, " + "original exception details: "
                    + originalException.getLocalizedMessage());

        } else if (originalException instanceof CommunicationException) {

            if (M11Debug.Development)
                M11Debug.log("Problem communicating with Slave: "
                        + originalException);

            dme = new DataModelException(
                    "Problem communicating with UPS, original exception details: "
                            + originalException.getLocalizedMessage());

        } else if (originalException instanceof TimeoutException) {

            if (M11Debug.Development)
                M11Debug.log("Timed out while setting " + commandType
                        + " data on UPS: " + originalException);

            dme = new DataModelException("Timed out while setting "
                    + commandType + " data on UPS, "
                    + "original exception details: "
                    + originalException.getLocalizedMessage());
        }

        return dme;
    }

    private DataModelException convertException(Exception originalException,
            String commandType, String aValidationMessage) {
        DataModelException dme = convertException(originalException, commandType);
        // Same conversion as the two-argument version, with the validation message attached to the
        // result.
        dme.setValidationMessage(aValidationMessage);
        return dme;
    }

    private void refreshAdapters() {
        

        try {
            // Chosen by the same isLynxDSP query as discovery. If creation throws, the previous
            // adapter, or null on first detection, stays in place.
            if (theMicroLinkSlave.isLynxDSP()) {
                theShutdownAdapter = new LynxAdapter(theMicroLinkSlave, thePermanentStorage,
				theComponentID);
            } else {
                theShutdownAdapter = new CadillacAdapter(theMicroLinkSlave, thePermanentStorage,
				theComponentID);
            }
        } catch (Exception e) {
            if (M11Debug.Development) {
                M11Debug.log("Error while refreshing the adapters: "
                        + e.getMessage());
            }
        }
    }

    private int convertTargetOutletsToBitfieldTotal(
            ArrayList<Integer> targetOutlets) {

        // Sum of the bit values of all target outlet groups.
        int outletCommandTargets = 0;

        for (int i = 0; i < targetOutlets.size(); i++) {
            // Bit values are added, not OR-ed, so a repeated index is counted twice: [1, 1] gives
            // 0x400. An index outside 0..3 throws ArrayIndexOutOfBoundsException.
            outletCommandTargets += microLinkOutletBits[targetOutlets
                    .get(i)];
        }

        return outletCommandTargets;
    }

    public void setOutletsHaveBeenConfigured() {

        // The static cache is shared by every instance. After one successful write, later calls
        // skip storage, and a failed write leaves it unset so the next call tries again.
        if (theHaveOutletsBeenConfigured == null || !theHaveOutletsBeenConfigured.equals(kOutletsConfigured)) {
            try {
                thePermanentStorage.writeData(kPicardComponentID,
                        "OutletGroupsConfigured", kOutletsConfigured);
                theHaveOutletsBeenConfigured = kOutletsConfigured;
            } catch (StorageEntryException e) {
                if (M11Debug.Development) {
                    M11Debug
                            .log("Failure writing kOutletsConfigured to permanent storage: "
                                    + e);
                }
            }
        }
        
    }
  
}
