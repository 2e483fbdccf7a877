package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.DataModelException;
import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.datamodel.IOutletCommandValidator;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletGroup;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletGroupCommand;
import com.meldevo.datamodel.ISwitchedOutletGroup.OutletStatusBF_bit;
import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;

/**
 * Works out which commands an outlet group may take from its status bit field, the MOG status and
 * the SOG statuses. NO_ACTION is always the first element of the result, and the other commands
 * keep the order in which they are added below.
 */
public class OutletCommandValidator implements IOutletCommandValidator {
    private IOSShutdown theOSShutdown;

    /**
     * A method that returns a list of commands that are allowed on the
     * outlet group specified by the anOutletGroup argument.
     * @param anOutletGroup - Outlet group for which the list of the commands
     * is requested.
     * @param aMOGOutletStatus - MOG outlet status value.
     * @param aSOGOutletStatusArray - SOG array of outlet states.
     * @return an array of allowed commands for the outlet specified.
     */
    @Override
    public OutletGroupCommand[] getAllowedOutletCommands(OutletGroup anOutletGroup, int aMOGOutletStatus,
                                                         int[] aSOGOutletStatusArray,
                                                         int aTargetTurnOnCountdownSetting, int aTargetTurnOffCountdownSetting) {
        // The lookup result is stored in a field because isCancelAllowed reads it later in this
        // same call. It is fetched again on every call, and a null result is only logged;
        // processing continues.
        theOSShutdown = (IOSShutdown) DataModelRegistry.getDataModel(IOSShutdown.class);

        if (theOSShutdown == null) {
            M11Debug.log(M11Debug.kSeverityCritical, "getAllowedOutletCommands() - Cannot retrieve OS Shutdown component");
        }

        ArrayList<OutletGroupCommand> allowed_commands = new ArrayList<OutletGroupCommand>();

        // Unconditionally add No Action command to the list
        allowed_commands.add(OutletGroupCommand.NO_ACTION);

        if (anOutletGroup == null) {
            M11Debug.log(M11Debug.kSeverityCritical, "getAllowedOutletCommands() - null outlet group passed in");
            // A null group yields exactly one command, NO_ACTION.
            return allowed_commands.toArray(new OutletGroupCommand[allowed_commands.size()]);
        }

        // Retrieve the given's outlet group state value
        int outlet_status = 0;

        if (anOutletGroup == OutletGroup.MOG) {
            outlet_status = aMOGOutletStatus;
        }

        else {
            // SOG slots are zero-based by group value, so the group with value 1 reads slot 0. For
            // any non-MOG group the array must be non-null, because its length is read here.
            int sog_index = anOutletGroup.getValue() - 1;
            if (sog_index >= 0 && sog_index < aSOGOutletStatusArray.length) {
                outlet_status = aSOGOutletStatusArray[sog_index];
            }

            else {
                if (M11Debug.Development) {
                    M11Debug.log("getAllowedOutletCommands() - No state value passed in for outlet: " + anOutletGroup);
                }
            }
        }

        // If the outlet is in ProcessXxx state, only No Action and Cancel can be offered
        if (isProcessXXX(outlet_status)) {
            // Building a new list drops everything gathered so far. Returning early skips the on,
            // off, shutdown and reboot checks.
            allowed_commands = new ArrayList<OutletGroupCommand>(2);
            allowed_commands.add(OutletGroupCommand.NO_ACTION);

            if (isCancelAllowed(outlet_status, anOutletGroup, aMOGOutletStatus, aSOGOutletStatusArray))
                allowed_commands.add(OutletGroupCommand.CANCEL_COMMAND);

            // Stop processing here
            return allowed_commands.toArray(new OutletGroupCommand[0]);
        }

        // isOnAllowed returns either "true" or a refusal reason, so the result has to be compared
        // by content.
        if (isOnAllowed(outlet_status, anOutletGroup, aMOGOutletStatus).equals("true")) {
            // Add ONDelay commands only if ONDelay is set
            if (aTargetTurnOnCountdownSetting > -1) {
                allowed_commands.add(OutletGroupCommand.ON_DELAY);
            }

            // Add OnImmediate commands unconditionally
            allowed_commands.add(OutletGroupCommand.ON_IMMEDIATELY);
        }

        // A null process type makes matchProcess always false. For plain OFF on the MOG, any SOG
        // that is on, or off and pending on, blocks the command.
        if (isOffAllowed(outlet_status, anOutletGroup, aMOGOutletStatus, aSOGOutletStatusArray, null)) {
            // Add OFFDelay commands only if OFFDelay is set
            if (aTargetTurnOffCountdownSetting > -1) {
                allowed_commands.add(OutletGroupCommand.OFF_DELAY);
            }

            // Add OffImmediate commands unconditionally
            allowed_commands.add(OutletGroupCommand.OFF_IMMEDIATELY);
        }

        // A SOG that carries PROCESS_SHUTDOWN does not block shutting down the MOG.
        if (isOffAllowed(outlet_status, anOutletGroup, aMOGOutletStatus,
                aSOGOutletStatusArray, OutletStatusBF_bit.PROCESS_SHUTDOWN)) {
            // Add Shutdown commands only if OFFDelay is set
            if (aTargetTurnOffCountdownSetting > -1) {
                allowed_commands.add(OutletGroupCommand.SHUTDOWN_DELAY);
            }

            // Add ShutdownImmediate command unconditionally
            allowed_commands.add(OutletGroupCommand.SHUTDOWN_IMMEDIATELY);

        }

        // A SOG that carries PROCESS_REBOOT, or is off with PROCESS_SLEEP, does not block
        // rebooting the MOG.
        if (isOffAllowed(outlet_status, anOutletGroup, aMOGOutletStatus,
                aSOGOutletStatusArray, OutletStatusBF_bit.PROCESS_REBOOT)) {
            // Add Reboot commands only if OFFDelay is set
            if (aTargetTurnOffCountdownSetting > -1) {
                allowed_commands.add(OutletGroupCommand.REBOOT_DELAY);
            }

            // Add Reboot command unconditionally
            allowed_commands.add(OutletGroupCommand.REBOOT_IMMEDIATELY);
        }

        if (isCancelAllowed(outlet_status, anOutletGroup, aMOGOutletStatus, aSOGOutletStatusArray)) {
            allowed_commands.add(OutletGroupCommand.CANCEL_COMMAND);
        }

        return allowed_commands.toArray(new OutletGroupCommand[0]);
    }

    /**
     * A method that sets the list of the commands that are allowed on the
     * outlet groupspecified by the anOutletGroup argument based on the outlet status
     * that is found in the OutletGroup dataModels contained in the aSwitchedOutletGroupsList.
     * @param anOutletGroup - the outlet group for which the comamnds list is requested.
     * @param aSwitchedOuletGroupsList - a list of data models to get the status of the outlets from.
     * @return an array of allowed commands
     */
    @Override
    public OutletGroupCommand[] getAllowedOutletCommands(OutletGroup anOutletGroup, ArrayList<ISwitchedOutletGroup> aSwitchedOuletGroupsList) {
        OutletGroupCommand[] result;
        // A null or empty list yields only NO_ACTION, and the other overload is not called.
        result = new OutletGroupCommand[] { OutletGroupCommand.NO_ACTION };

        int MOG_status = 0;

        if (aSwitchedOuletGroupsList != null && aSwitchedOuletGroupsList.size() > 0) {
            int[] SOG_status = new int[aSwitchedOuletGroupsList.size()];
            int sog_index = 0;
            // These countdowns stay 0 when no entry matches the target group. Because 0 > -1, the
            // DELAY commands are then offered.
            int aTargetTurnOnCountdownSetting = 0;
            int aTargetTurnOffCountdownSetting = 0;

            // Collect the MOG status and an array of the SOG statuses
            for (int i = 0; i < aSwitchedOuletGroupsList.size(); ++i) {
                ISwitchedOutletGroup outlet_group = aSwitchedOuletGroupsList.get(i);

                if (outlet_group != null) {
                    // An entry counts as the MOG only at index 0 and only if isMainOutlet() is
                    // true. A main outlet found anywhere else is stored as a SOG.
                    if (i == 0 && outlet_group.isMainOutlet()) {
                        MOG_status = outlet_group.getOutletStatus();
                        if (anOutletGroup == OutletGroup.MOG) {
                            aTargetTurnOnCountdownSetting = outlet_group.getTurnOnCountdownSetting();
                            aTargetTurnOffCountdownSetting = outlet_group.getTurnOffCountdownSetting();
                        }
                    } // end of MOG condition
                    else {
                        // The array has one slot per list entry. When the MOG or null entries are
                        // skipped, the trailing slots stay 0 (unknown), and 0 slots never block an
                        // OFF on the MOG.
                        SOG_status[sog_index++] = outlet_group.getOutletStatus();
                        // The index has already been incremented here, so it is the 1-based count
                        // of SOGs seen so far. For example, ordinal() 2 matches the first SOG.
                        if (anOutletGroup != OutletGroup.MOG && sog_index == anOutletGroup.ordinal() - 1) {
                            aTargetTurnOnCountdownSetting = outlet_group.getTurnOnCountdownSetting();
                            aTargetTurnOffCountdownSetting = outlet_group.getTurnOffCountdownSetting();
                        }
                    }
                } // end of non-null datamodel condition
            }

            // Now we have all the data to retrieve the allowed commands for this outlet
            result = getAllowedOutletCommands(anOutletGroup, MOG_status, SOG_status, aTargetTurnOnCountdownSetting, aTargetTurnOffCountdownSetting);

        }

        return result;
    }

    /**
     * A method that returns a string value that indicates whether the immediate or the delayed
     * ON command can be issued on the given outlet with the current value of the outlet status value.
     * @param anOutletStatus - the outlet status value of the given outlet.
     * @param anOutletGroup - the outlet group on which the state of the outlet has to be changed.
     * @param aMOGOutletStatus - the outlet status of the MOG fo the SOG to be able to decide whether
     *                         the given SOG can be turned on.
     * @return "true" string - if the command is allowed.
     */
    public String isOnAllowed(int anOutletStatus, OutletGroup anOutletGroup, int aMOGOutletStatus) {
        // Any return value other than "true" is a human-readable reason for refusal.
        String result = "true";

        if (anOutletStatus == 0) {
            return "Unknown Outlet Status";
        }

        // To turn on a SOG the MOG has to be powered "on" in order for the SOG to be on.
        boolean MOG_status_OK_for_SOG_ON_command = true;
        // The MOG is checked only for SOG targets, and only when its status is above the
        // STATE_NOT_SET value. An unset MOG does not block turning on a SOG.
        if (anOutletGroup != OutletGroup.MOG && aMOGOutletStatus > OutletStatusBF_bit.STATE_NOT_SET.getuLBitFieldValue()) {
            MOG_status_OK_for_SOG_ON_command = isOn(aMOGOutletStatus) && !isPendingOff(aMOGOutletStatus);
        }

        if (!MOG_status_OK_for_SOG_ON_command) {
            return "MOG is off or Pending Off";
        }


        // An outlet can only be in one state:  Either in ON, OFF, Pending ON or Pending OFF
        // An outlet can be ON and also pendingOFF at the same time or
        // The only condition the outlet can be pending ON is when it is in OFF state.
        if (isOn(anOutletStatus) || (isOff(anOutletStatus) && isPendingOn(anOutletStatus))) {
            return "Outlet either On or Off while pending on";
        }

        // else if the outlet is pending off then both ON and OFF commands are allowed
        return result;
    }

    /**
     * A method that returns a boolean value that indicates whether the immediate or the delayed
     * OFF command can be issued on the given outlet with the current value of the outlet status value,
     * the outlet status value for the MOG, as well as if there is a type of the process pending on
     * any of the SOGs.
     * @param anOutletStatus - the status of the given outlet in getting turned off.
     * @param  anOutletGroup - outlet group on which the OFF command is being considered.
     * @param aMOGOutletStatus - the status value of the MOG.
     * @param aSOGOutletStatusArray - an array of the statuses of the SOGs
     * @param aProcessType - process type to be considered for taking shutdown
     * or reboot commands.
     * @return boolean value that indicates whether or not OFF command can be issued.
     */
    private boolean isOffAllowed(int anOutletStatus, OutletGroup anOutletGroup, int aMOGOutletStatus,
                              int[] aSOGOutletStatusArray, OutletStatusBF_bit aProcessType) {
        boolean result = true;

        // An unknown status of 0 never allows OFF.
        if (anOutletStatus == 0) {
            return false;
        }

        // OFF is refused when the outlet is already off, or when it is on with an off already
        // pending.
        if (isOff(anOutletStatus) || (isOn(anOutletStatus) && isPendingOff(anOutletStatus))) {
            return false;
        }

        // at this point the outlet is not Off and is not On while Pending Off. If the outlet group is not
        // the MOG or the array of the SOG statuses is not available, then we good to go
        if (aSOGOutletStatusArray == null || anOutletGroup != OutletGroup.MOG) {
            return true;
        }

        // At this point we somehow need to decide whethre we can turn Off the MOG.
        // Assignment is that if any SOG is in PendingON state, then the MOG cannot be turned off.
        // An exception to the rule is when we may want to perform one of the tacks: shutdown/reboot at that time
        // all the other SOGs will be turned off regardless of their state.
        for (int sog_status : aSOGOutletStatusArray) {

            if (isOff(sog_status)) {

                // If the outlet is off and it is in the process of prcoess sleeping,
                // then we should behave that this outlet is in the process of PROCESS
                // REBOOT.
                if (isProcessSleep(sog_status)) {
                    // This changes only the loop copy, so a sleeping SOG counts as matching the
                    // PROCESS_REBOOT type and no other.
                    sog_status |= OutletStatusBF_bit.PROCESS_REBOOT.getuLBitFieldValue();
                }

                // If the SOG is pending ON and if the process bit is not set then we cannot
                // shutdown this MOG.
                if (isPendingOn(sog_status) && !matchProcess(sog_status, aProcessType)) {
                    result &= false;
                }

            }
            else {
                // An on SOG passes only when it is pending off and carries the requested process
                // bit. A SOG with neither the on nor the off bit never blocks.
                if (isOn(sog_status) && (!isPendingOff(sog_status) || !matchProcess(sog_status, aProcessType))) {
                    result &= false;
                }
            }
        }

        return result;
    }

    /**
     * A method that returns a boolean value that indicates whether the CANCEL operation can be issued
     * on the given outlet considering the values of the state for the given outlet.
     * @param anOutletStatus - the outlet status value that the CANCEL command is being issued on.
     * @param anOutletGroup - the outlet group being considered.
     * @param aMOGOutletStatus - the state value of the MOG.
     * @param aSOGOutletStatusArray - an array of the SOG statuses.
     * @return true if CANCEL is allowed, false otherwise
     */
    private boolean isCancelAllowed(int anOutletStatus, OutletGroup anOutletGroup, int aMOGOutletStatus,
                                  int[] aSOGOutletStatusArray) {
        boolean result = false;

        // An unknown status of 0 never allows CANCEL.
        if (anOutletStatus == 0) {
            return false;
        }

        // in order to Cancel a command on the given outlet, the outlet has to be pending XXX
        // otherwise, CANCEL cannot be executed.
        if (!isPendingXXX(anOutletStatus)) {
            return false;
        }

        // if either we have no access outlet status for any of the outlet groups or the outlet status
        // for the MOG is not known, OK to pass this command
        if (aSOGOutletStatusArray == null || aMOGOutletStatus
                == OutletStatusBF_bit.STATE_NOT_SET.getuLBitFieldValue()) {
            return true;
        }

        // For the MOG, cancel is not allowed while the MOG is PendingON and any of the SOGs are PendingON.
        // For a SOG, cancel is not allowed while the MOG is PendingOff and any of the SOGs are PendingOff.
        if (anOutletGroup == OutletGroup.MOG) {
            result = (!isPendingOn(aMOGOutletStatus) || !any_SOG_PendingOn(aSOGOutletStatusArray));
        }

        else {
            result = (!isPendingOff(aMOGOutletStatus) || !any_SOG_PendingOff(aSOGOutletStatusArray));
        }

        // At any point in time, if OS shutdown is in progress, deny the cancel command
        try {
            // Only a pending-off outlet is checked. Any nonzero shutdown status counts as a
            // shutdown in progress. This reads the field set at the start of
            // getAllowedOutletCommands.
            if (isPendingOff(anOutletStatus) && (theOSShutdown == null || theOSShutdown.getShutdownStatus() != 0)) {
                result = false;
            }
        }
        catch (DataModelException e) {
            // If the shutdown status cannot be read, CANCEL is denied.
            result = false;
            M11Debug.log(M11Debug.kSeverityCritical, "isCancelAllowed() - could not retrieve OS shutdown status");
        }

        return result;
    }

    /**
     * A method that indicates whether or not the STATE_ON bit is set in the given number.
     * @param anOutletStatus - the outlet status value to check for STATE_ON bit.
     * @return true if the on bit is set, false otherwise.
     */
    private boolean isOn(int anOutletStatus) {
        return OutletStatusBF_bit.isStatusbitSet(anOutletStatus, OutletStatusBF_bit.STATE_ON);
    }

    /**
     * A method that indicates whether or not the off bit is set in the given number.
     * @param anOutletStatus - the number in which to check for BF_bit.
     * @return true if the BF_bit is present in the given number, false otherwise.
     */
    private boolean isOff(int anOutletStatus) {
        return OutletStatusBF_bit.isStatusbitSet(anOutletStatus, OutletStatusBF_bit.STATE_OFF);
    }

    /**
     * A method that indicates whether or not any of the state bits for the PendingON state are
     * set in the given state value.
     * @param anOutletStatus - the number in which to check
     * @return true if any of the PendingON bits are set in the given number.
     */
    private boolean isPendingOn(int anOutletStatus) {
        return (OutletStatusBF_bit.isStatusbitSet(anOutletStatus,
                OutletStatusBF_bit.PENDING_ON_AC_PRESENCE)
                || OutletStatusBF_bit.isStatusbitSet(anOutletStatus,
                OutletStatusBF_bit.PENDING_ON_DELAY)
                || OutletStatusBF_bit.isStatusbitSet(anOutletStatus,
                OutletStatusBF_bit.PENDING_ON_MIN_RUNTIME));
    }

    /**
     * A method that indicates whether or not the given bit field is set in the given state.
     * @param anOutletStatus - the number to check for PendingOff state.
     * @return true if bit field is set, false otherwise.
     */
    private boolean isPendingOff(int anOutletStatus) {
        return OutletStatusBF_bit.isStatusbitSet(anOutletStatus,
                OutletStatusBF_bit.PENDING_OFF_DELAY);
    }

    /**
     * A method that returns a value that indicates whether or not the given outlet status
     * value contains any bits that indicate either PendingOff or PendingOn.
     *
     * @param anOutletStatus - the outlet status value in which to check for Pending bits.
     * @return true if the outlet status value contains any PendingXXX bit set.
     */
    private boolean isPendingXXX(int anOutletStatus) {
        return isPendingOn(anOutletStatus) || isPendingOff(anOutletStatus);
    }

    /**
     * A method that indicates whether or not the outlet status has a BF_bit set for PROCESS_REBOOT
     * @param anOutletStatus - the outlet status value in which to check fro PROCESS_REBOOT
     * @return true if BF_bit.PROCESS_REBOOT
     */
    private boolean isProcessReboot(int anOutletStatus) {
        return OutletStatusBF_bit.isStatusbitSet(anOutletStatus,
                OutletStatusBF_bit.PROCESS_REBOOT);
    }

    /**
     * A method that returns a boolean value that indicates whether or not the given outlet status value
     * has PROCESS_SHUTDOWN bit set.
     * @param anOutletStatus - the number in which to check for PROCESS SHUTDOWN bit.
     * @return true if PROCESS SHUTDOWN bit is present in the given number.
     */
    private boolean isProcessShutdown(int anOutletStatus) {
        return OutletStatusBF_bit.isStatusbitSet(anOutletStatus,
                OutletStatusBF_bit.PROCESS_SHUTDOWN);
    }

    /**
     * A method that returns a boolean value that indicates whether or not the given outlet status value
     * has PROCESS_SLEEP bit set.
     * @param anOutletStatus - the number in which to check for PROCESS SLEEP bit.
     * @return true if PROCESS SLEEP bit is present in the given number.
     */
    private boolean isProcessSleep(int anOutletStatus) {
        return OutletStatusBF_bit.isStatusbitSet(anOutletStatus,
                OutletStatusBF_bit.PROCESS_SLEEP);
    }

    /**
     * A method that indicates whether or not any of the OutletState_bit bit field for
     * PROCESS (PROCESS_SHUTDOWN, PROCESS_REBOOT, PROCESS_SLEEP) is present i the given
     * outlet status value.
     * @param anOutletStatus - the outlet status number to check for the process xxx bit field.
     * @return true if any of the process bit fields is found and false otherwise.
     */
    private boolean isProcessXXX(int anOutletStatus) {
        return (isProcessReboot(anOutletStatus) || isProcessShutdown(anOutletStatus)
        || isProcessSleep(anOutletStatus));
    }

    /**
     * A method to check whether or not the type of the given process is present in the
     * given value of the outlet status value.
     * @param anOutletStatus - the outlet status value to check for the requested type of the
     *                       process.
     * @param aProcessType - the type of the process to be cheked for in the given anOutletStatus
     *                     outlet status value.
     * @return true if the given type of the process is found, false otherwise.
     */
    private boolean matchProcess(int anOutletStatus, OutletStatusBF_bit aProcessType) {
        boolean result = false;

        // A null type is how plain OFF is requested. It matches no SOG, so every SOG keeps its
        // veto.
        if (aProcessType == null) {
            return false;
        }

        switch (aProcessType) {
            case PROCESS_REBOOT:
                result = isProcessReboot(anOutletStatus);
                break;

            case PROCESS_SHUTDOWN:
                result = isProcessShutdown(anOutletStatus);
                break;

            case PROCESS_SLEEP:
                result = isProcessSleep(anOutletStatus);
                break;

            // Any bit other than the three process bits never matches.
            default:
                result = false;
                break;
        }

        return result;
    }


    /**
     * A method that returns a value that indicates whether or not any of the outlet status
     * values for the SOGs in the given array of the outlet status values are in PendingOn state
     * at this point in time.
     *
     * @param aSOGOutletStatusArray - an array of the outlet status values for all the SOGs.
     * @return - true if PendingOn state is found, false otherwise.
     */
    private boolean any_SOG_PendingOn(int[] aSOGOutletStatusArray) {
        // A null or empty array yields false.
        boolean result = false;

        // the more iterations we get we keep OR-ing the value of
        // the PendingOn with the previous value. If pending on is not found
        // then it will be false, however if at any point it is true, then
        // additional isPendingOn() check will return false, but sttil final result will remain true
        if (aSOGOutletStatusArray != null) {
            for (int aSOGOutletStatus : aSOGOutletStatusArray) {
                result |= isPendingOn(aSOGOutletStatus);
            }
        }

        return result;
    }

    /**
     * A method that returns a value that indicates whether or not any of the outlet status
     * values for the SOGs in the given array of the outlet status values are in PendingOff state
     * at this point in time.
     *
     * @param aSOGOutletStatusArray - an array of the outlet status values for all the SOGs.
     * @return - true if PendingOff state is found, false otherwise.
     */
    private boolean any_SOG_PendingOff(int[] aSOGOutletStatusArray) {
        boolean result = false;

        if (aSOGOutletStatusArray != null) {
            for (int aSOGOutletStatus : aSOGOutletStatusArray) {
                result |= isPendingOff(aSOGOutletStatus);
            }
        }

        return result;
    }

    /**
     * A method that prints out the outlet status out on the stdout
     * @param anOutletStatus - the number to print out
     */
    private void printOutletState(int anOutletStatus) {
        boolean on = isOn(anOutletStatus);
        boolean off = isOff(anOutletStatus);
        boolean pending_on = isPendingOn(anOutletStatus);
        boolean pending_off = isPendingOff(anOutletStatus);
        boolean process_reboot = isProcessReboot(anOutletStatus);
        boolean process_shutdown = isProcessShutdown(anOutletStatus);
        boolean process_sleep = isProcessSleep(anOutletStatus);
        boolean process_xxx = isProcessXXX(anOutletStatus);

        System.out.println("BF Value: \t\t" + anOutletStatus);
        System.out.println("on: \t\t\t" + on);
        System.out.println("off: \t\t\t" + off);
        System.out.println("pending_on: \t\t" + pending_on);
        System.out.println("pending_off: \t\t" + pending_off);
        System.out.println("process_reboot: \t" + process_reboot);
        System.out.println("process_shutdown: \t" + process_shutdown);
        System.out.println("process_sleep: \t\t" + process_sleep);
        System.out.println("process_xxx: \t\t" + process_xxx);
        System.out.println("\n");
    }

}
