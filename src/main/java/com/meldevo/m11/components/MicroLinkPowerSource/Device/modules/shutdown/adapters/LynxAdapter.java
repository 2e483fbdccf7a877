package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.debug.M11Debug;

/**
 * Drives the output through three countdown usages in the OutputSystem collection instead of a
 * command word. outletsBitTotal is ignored by every method.
 */
public class LynxAdapter extends Adapter {

	/**
	 * This is a flag used by the shutdown controller to determine
	 * whether or not to send any command with the shutdown delay.
	 */
	private static final boolean kWritesDelaysWithCommand = true;
	
	/**
	 * The turn off countdown used when no off delay is requested
	 */
	private static final int kNoTurnOff = 1;
	
	/**
	 * The turn on countdown used when no on delay is requested
	 */
	private static final int kNoTurnOn = 0;
	
	/**
	 * The stay off countdown value used to indicate that the output should not return
	 */
	private static final int kNoReturn = -1;

	/**
	 * This is what will be written to the theTurnOffCountdownFQUN to cancel a
	 * command.
	 */
	private static final int kCancellationValue = -1;

	/**
	 * This is the FQUN in the slave used to turn off the UPS. Set to null until
	 * enumerated.
	 */
	private String theTurnOffCountdownFQUN;

	/**
	 * This is the FQUN in the slave used for the stay off countdown. Set to null until
	 * enumerated.
	 */
	private String theStayOffCountdownFQUN;

	/**
	 * This is the FQUN used to set the value for turning the computer back on.
	 * Set to null until enumerated.
	 */
	private String theTurnOnCountdownFQUN;

	/**
	 * This is our current turnoffcountdown setting from the permanent storage
	 */
	private int turnOffCountdownSetting = 30;

	/**
	 * This is our current turnoncountdown setting from the permanent storage
	 */
	private int turnOnCountdownSetting = 0;
	
	/**
	 * This is our current stay off countdown setting from the permanent storage
	 */
	private int stayOffCountdownSetting = 8;

    /**
     * One-time stay off countdown for the next reboot; reset once used.
     */
    private int stayOffCountdown = 0;

	/**
	 * Create a new instance of the LynxAdapter
	 *
	 * @param microLinkSlave This is the reference to the slave that this module is loaded for.
	 * @param aPermanentStorage This is a reference to the permanent storage for the module.
	 * @param aComponentID This is the component ID for the module
	 * @throws CommunicationException 
	 */
	public LynxAdapter(IMicroLinkSlave microLinkSlave, IPermanentStorage aPermanentStorage, ComponentID aComponentID) throws CommunicationException {
		super(microLinkSlave, aPermanentStorage, aComponentID);
		// FQUNs are resolved once here. A failure aborts construction with CommunicationException,
		// so a constructed instance always has all three FQUNs set.
		enumerateUsages();
		// Where storage has no Integer entry, the field defaults stay: 30 for turn off, 0 for turn
		// on, 8 for stay off.
		updateCountdownsFromConfig();
	}

	/**
	 * Returns whether or not this adapter writes the delay with the command
	 * (true).
	 *
	 * @return True writes the delay with the command.
	 */
	public boolean writesDelaysWithCommand() {
		// True tells the shutdown controller that the countdowns are written as part of each
		// command.
		return kWritesDelaysWithCommand;
	}

	/**
	 * This sends a shutdown command.
	 *
	 * @param isTurnOffDelay
	 *            If true, uses the time off delay. If false, uses no delay.
	 * @param isTurnOnDelay
	 *            If true, uses the time on delay. If false, uses no delay.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException 
	 * @throws CommunicationException
	 * @throws TimeoutException 
	 */
	public void shutdown(boolean isTurnOffDelay, boolean isTurnOnDelay, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("New Shutdown Command Issued!");
		}
		// Settings are reloaded on every command, so changes in storage take effect without
		// rebuilding the adapter.
		updateCountdownsFromConfig();
		// Without an off delay the turn-off countdown is kNoTurnOff (1), not 0.
		int turnOff = kNoTurnOff;
		if (isTurnOffDelay) {
			turnOff = turnOffCountdownSetting;
		}
		int turnOn = kNoTurnOn;
		if (isTurnOnDelay) {
			turnOn = turnOnCountdownSetting;
		}
		// The turn-on and stay-off countdowns are written first, so both are in place before the
		// turn-off countdown is written last.
		writeAndRetry(theTurnOnCountdownFQUN, turnOn);
		writeAndRetry(theStayOffCountdownFQUN, stayOffCountdownSetting);
		writeAndRetry(theTurnOffCountdownFQUN, turnOff);
	}

	/**
	 * This sends a Turn Off command. The output is not turned back on.
	 *
	 * @param isTurnOffDelay
	 *            If true, uses the time off delay. If false, uses no delay.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException 
	 * @throws CommunicationException
	 * @throws TimeoutException 
	 */
	public void turnOff(boolean isTurnOffDelay, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("New TurnOff Command Issued!");
		}
		updateCountdownsFromConfig();
		int turnOff = kNoTurnOff;
		if (isTurnOffDelay) {
			turnOff = turnOffCountdownSetting;
		}
		writeAndRetry(theTurnOnCountdownFQUN, kNoTurnOn);
		// kNoReturn (-1) as the stay-off countdown keeps the output from coming back on.
		writeAndRetry(theStayOffCountdownFQUN, kNoReturn);
		writeAndRetry(theTurnOffCountdownFQUN, turnOff);
	}

	/**
	 * This is a "No Operation". This will just return without throwing an
	 * exception, since the Lynx does not support the command.
	 *
	 * @param isTurnOnDelay
	 *            Ignored.
	 * @param isColdBootAllowed
	 *            Ignored.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException 
	 * @throws CommunicationException
	 * @throws TimeoutException 
	 */
	public void turnOn(boolean isTurnOnDelay, boolean isColdBootAllowed, int outletsBitTotal)
            throws MicroLinkWriteException, CommunicationException, TimeoutException {
		// This is a no operation. This will just return without throwing an
		// exception, since the Lynx does not support the command.
		return;
	}

	/**
	 * This sends a reboot command to the Lynx.
	 *
	 * @param isTurnOffDelay
	 *            If true, uses the time off delay. If false, no delay is used.
	 * @param isTurnOnDelay
	 *            If true, uses the time on delay. If false, no delay is used.
	 * @param isColdBootAllowed
	 *            Ignored.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException 
	 * @throws CommunicationException
	 * @throws TimeoutException 
	 */
	public void reboot(boolean isTurnOffDelay, boolean isTurnOnDelay, boolean isColdBootAllowed, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("Reboot Command Issued!");
		}
		// Same write order as shutdown, but a one-time stay-off value may replace the configured
		// one.
		updateCountdownsFromConfig();
		int turnOff = kNoTurnOff;
		if (isTurnOffDelay) {
			turnOff = turnOffCountdownSetting;
		}
		int turnOn = kNoTurnOn;
		if (isTurnOnDelay) {
			turnOn = turnOnCountdownSetting;
		}
		// Always use the stay off
        int stayOff = stayOffCountdownSetting;
        // A positive one-time StayOffCountdown overrides StayOff for this reboot only. It is reset
        // to 0 in storage before the writes, so it is used up even if they fail. Example: StayOff
        // 8 and StayOffCountdown 20 write 20, and the next reboot writes 8.
        if (stayOffCountdown > 0) {
            stayOff = stayOffCountdown;
            writeData("StayOffCountdown", 0);
        }
        writeAndRetry(theTurnOnCountdownFQUN, turnOn);
		writeAndRetry(theStayOffCountdownFQUN, stayOff);
		writeAndRetry(theTurnOffCountdownFQUN, turnOff);
	}

	/**
	 * Cancels the current command. This does so by writing kCancellationValue
	 * to the turn off FQUN.
	 *
	 * @throws TimeoutException 
	 * @throws CommunicationException 
	 * @throws MicroLinkWriteException 
	 *
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 */
	public void cancelCommand(int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		// Only the turn-off countdown is written. The turn-on and stay-off countdowns keep
		// whatever the last command set.
		writeAndRetry(theTurnOffCountdownFQUN, kCancellationValue);
	}

	/**
	 * This method will enumerate the usages for this UPS and store the
	 * respective FQUNs for each usage.
	 *
	 * @throws CommunicationException There was an error querying the device for FQUNs
	 */
	private void enumerateUsages () throws CommunicationException {
		try {
			// Get the collection FQUN
			String collectionFQUN = theMicroLinkSlave.getFQUN("//collection[@name='OutputSystem']/fqun")[0];
			theTurnOffCountdownFQUN = collectionFQUN + "." + "2D";
			theStayOffCountdownFQUN = collectionFQUN + "." + "2E";
			theTurnOnCountdownFQUN = collectionFQUN + "." + "2F";
		}
		catch (Exception e) {
			throw new CommunicationException("There was an error while querying the device for FQUNs.", e);
		}
	}

	/**
	 * Updates the local variables for the countdown settings from the
	 * permanent storage.
	 */
	private void updateCountdownsFromConfig () {
		Object turnOn = readData("TurnOn");
		// Values of any other type are ignored and the previous setting is kept. The same applies
		// to each entry below.
		if (turnOn!=null && turnOn instanceof Integer) {
			turnOnCountdownSetting = (Integer) turnOn;
		}
		Object turnOff = readData("TurnOff");
		if (turnOff!=null && turnOff instanceof Integer) {
			turnOffCountdownSetting = (Integer) turnOff;
		}
		Object stayOff = readData("StayOff");
        if (stayOff!=null && stayOff instanceof Integer) {
            stayOffCountdownSetting = (Integer) stayOff;
        }
        Object stayOffCounter = readData("StayOffCountdown");
        if (stayOffCounter!=null && stayOffCounter instanceof Integer) {
            stayOffCountdown = (Integer) stayOffCounter;
        }
	}
}
