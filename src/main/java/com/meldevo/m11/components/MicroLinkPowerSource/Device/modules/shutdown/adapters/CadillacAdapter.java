package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.debug.M11Debug;

/**
 * Drives outlets by writing one command word to the slave's OutletCommand_BF usage. The word holds
 * one base command bit, optional delay and cold-boot flags, the caller's outlet bits and a
 * source-port bit.
 */
public class CadillacAdapter extends Adapter {

	/**
	 * Each flag has its own bit, so flags are combined with OR and tested with hasBit.
	 */
	private static final int kOutletCommandCancel = 0x1;
	private static final int kOutletCommandOutputOn = 0x2;
	private static final int kOutletCommandOutputOff = 0x4;
	private static final int kOutletCommandOutputShutdown = 0x8;
	private static final int kOutletCommandOutputReboot = 0x10;
	private static final int kOutletCommandColdBootAllowed = 0x20;
	private static final int kOutletCommandUseOnDelay = 0x40;
	private static final int kOutletCommandUseOffDelay = 0x80;
	
	/**
	 * At most one of these source bits is added to a command, chosen by getSourceBit.
	 */
	private static final int kOutletCommandSourceUSBPort = 0x1000; // 0001 0000 0000 0000
	private static final int kOutletCommandSourceRJ45Port = 0x4000; // 0100 0000 0000 0000
	
	private static final boolean kWritesDelaysWithCommand = false;

	/**
	 * Static, so one flag is shared by every CadillacAdapter instance and read through the static
	 * shutdownCommanded().
	 */
	private static boolean shutdownCommanded = false;

	/**
	 * This tells the class to ignore the Shutdown command.
	 */
	private static boolean ignoreShutdownCommand = false;

	/**
	 * Create a new instance of the CadillacAdapter
	 *
	 * @param aMicroLinkSlave This is the reference to the slave that this module is loaded for.
	 * @param aPermanentStorage This is a reference to the permanent storage for the module.
	 * @param aComponentID This is the component ID for the module
	 */
	public CadillacAdapter(IMicroLinkSlave aMicroLinkSlave, IPermanentStorage aPermanentStorage, ComponentID aComponentID) {
		super(aMicroLinkSlave, aPermanentStorage, aComponentID);
	}

	/**
	 * Cancels the command.
	 *
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException 
	 * @throws CommunicationException
	 * @throws TimeoutException 
	 */
	public void cancelCommand(int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("New Cancel command issued!");
		}
		setOutletCommand_BF(kOutletCommandCancel, false, false, false, outletsBitTotal);
	}

	/**
	 * Sets the shutdownCommanded attribute.
	 *
	 * @param aShutdownCommanded The value of the attribute to set.
	 */
	@Override
	public void setShutdownCommanded(boolean aShutdownCommanded) {
		shutdownCommanded = aShutdownCommanded;
	}

	/**
	 * Turns off the output and, after a delay, turns the output back on.
	 *
	 * @param isTurnOffDelay If this is true, uses the off delay. If false, turns off immediately.
	 * @param isTurnOnDelay If this is true, uses the on delay to turn the output back on.
	 * @param isColdBootAllowed If this is true, allow a cold boot.  Otherwise, don't allow a cold boot.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException  There was an error writing data to the MicroLink slave.
	 * @throws CommunicationException 	There was an error communicating with the UPS
	 * @throws TimeoutException 
	 */
	public void reboot(boolean isTurnOffDelay, boolean isTurnOnDelay, boolean isColdBootAllowed, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("New Reboot command issued!");
		}
		setOutletCommand_BF(kOutletCommandOutputReboot, isTurnOffDelay, isTurnOnDelay, isColdBootAllowed, outletsBitTotal);
	}

	/**
	 * Performs an orderly shutdown of the attached computer systems, turns off the output and, after a delay, turns the output back on.
	 *
	 * @param isTurnOffDelay If this is true, uses the off delay. If false, turns off immediately.
	 * @param isTurnOnDelay If this is true, uses the on delay to turn the output back on.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException  There was an error writing data to the MicroLink slave.
	 * @throws CommunicationException 	There was an error communicating with the UPS
	 * @throws TimeoutException 
	 */
	public void shutdown(boolean isTurnOffDelay, boolean isTurnOnDelay, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("New Shutdown command issued!");
		}
		setOutletCommand_BF(kOutletCommandOutputShutdown, isTurnOffDelay, isTurnOnDelay, false, outletsBitTotal);
	}

	/**
	 * Turns output power off.
	 *
	 * @param isTurnOffDelay If this is true, uses the off delay. If false, turns off immediately.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException  There was an error writing data to the MicroLink slave.
	 * @throws CommunicationException 	There was an error communicating with the UPS
	 * @throws TimeoutException 
	 */
	public void turnOff(boolean isTurnOffDelay, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("New Turn off command issued!");
		}
		setOutletCommand_BF(kOutletCommandOutputOff, isTurnOffDelay, false, false, outletsBitTotal);
	}

	/**
	 * Turns output power on.
	 *
	 * @param isTurnOnDelay If this is true, uses the on delay to turn the output on.
	 * @param isColdBootAllowed If this is true, allow a cold boot.  Otherwise, don't allow a cold boot.
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException  There was an error writing data to the MicroLink slave.
	 * @throws CommunicationException 	There was an error communicating with the UPS
	 * @throws TimeoutException 
	 */
	public void turnOn(boolean isTurnOnDelay, boolean isColdBootAllowed, int outletsBitTotal)  throws MicroLinkWriteException, CommunicationException, TimeoutException {
		if (M11Debug.Development) {
			M11Debug.log("New Turn On command issued!");
		}
		setOutletCommand_BF(kOutletCommandOutputOn, false, isTurnOnDelay, isColdBootAllowed, outletsBitTotal);
	}

	/**
	 * Sets the outlet command bit field
	 *
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws CommunicationException Data could not be read from the UPS correctly
	 * @throws MicroLinkWriteException  There was an error writing data to the MicroLink slave.
	 * @throws TimeoutException 
	 */
	private void setOutletCommand_BF( int    anOutletCommand_BF,
			boolean useOffDelay, 
			boolean useOnDelay, 
			boolean coldBootAllowed, 
			int outletsBitTotal ) 
	throws CommunicationException, MicroLinkWriteException, TimeoutException {
		
		/* If the shutdownController told this class to ignore any shutdown commands
		 * do nothing
		 */		
		if (ignoreShutdownCommand && !hasBit(anOutletCommand_BF, kOutletCommandOutputOn))
		{//Ignore this command
			if (M11Debug.Development) {
				M11Debug.log("Told to ignore this shutdown command...");
			}
		 	// The ignore request covers only one command and is cleared here. An OutputOn command
		 	// is never ignored and leaves the request pending.
		 	ignoreShutdownCommand = false;
		 	return;
		}
		
		// Placeholder only: the lookup below either replaces it or the method throws.
		String outletCommandFQUN = new String();

		try {
			// Only the first FQUN returned is used. An empty result throws here and is rethrown as
			// CommunicationException.
			outletCommandFQUN = theMicroLinkSlave.getFQUN("//collection[@name='UPSSystem']/usage[@name='OutletCommand_BF']/fqun")[0];
		}
		catch (Exception e) {
			throw new CommunicationException("There was an error querying the device for FQUNs: ", e);
		}

		int mask;

		// Make sure the OutletCommand_BF descriptor is a bit field descriptor
		try {
			IUsageDescriptor outletCommandDescriptor = theMicroLinkSlave.getUsageDescriptor(outletCommandFQUN);
			// The cast fails unless the descriptor is a bit field descriptor, and that also
			// surfaces as CommunicationException.
			mask = (int)((MicroLinkBitFieldDescriptor) outletCommandDescriptor).getMask();
		}
		catch (Exception e) {
			throw new CommunicationException("Could not retrieve the OutletCommand_BF descriptor: ", e);
		}
		
		// Exactly one base command bit is accepted. A combined or unknown value is rejected before
		// anything is written.
		if ((anOutletCommand_BF != kOutletCommandOutputOff) &&
			(anOutletCommand_BF != kOutletCommandOutputShutdown) &&
			(anOutletCommand_BF != kOutletCommandOutputReboot) &&
			(anOutletCommand_BF != kOutletCommandOutputOn) &&
			(anOutletCommand_BF != kOutletCommandCancel))
		{// Only the Off, Shutdown, Reboot, On and Cancel commands are allowed to be used
			throw new CommunicationException("A command bit has not been set!");
		}
		else
		{
			// A conflicting option is dropped with a log entry rather than failing, and the
			// command is still sent without it.
			if (useOffDelay)
			{//Yes there has been a request to use the time off value
				if (hasBit(anOutletCommand_BF, kOutletCommandOutputOn))
				{//Can't do use off delay if the command is to turn on
					M11Debug.log("Rejected UseOffDelay as command is OutputOn");
				}
				else
				{
					anOutletCommand_BF |= kOutletCommandUseOffDelay;
				}
			}
			if (useOnDelay)
			{//Yes there has been a request to use the time on value
				if (hasBit(anOutletCommand_BF, kOutletCommandOutputOff))
				{//Can't do use on delay if the command is to turn off
					M11Debug.log("Rejected UseOnDelay as command is OutputOff");
				}
				else
				{
					anOutletCommand_BF |= kOutletCommandUseOnDelay;
				}
			}

			if (coldBootAllowed)
			{//Yes there has been a request to allow a cold boot
				if (hasBit(anOutletCommand_BF, kOutletCommandOutputOff) ||
						hasBit(anOutletCommand_BF, kOutletCommandOutputShutdown))
				{// Cannot enable the coldboot feature if the command is to turn off
					M11Debug.log("Rejected ColdBootAllowed as command is OutputOff or OutputShutdown");
				}
				else
				{
					anOutletCommand_BF |= kOutletCommandColdBootAllowed;
				}
			}
		}
		// The outlet and source bits are added, not ORed, so they must not overlap bits already
		// set. Example: reboot with off delay gives 0x10|0x80 = 0x90. Adding outlets 0x100 and the
		// USB bit 0x1000 gives 0x1190.
		anOutletCommand_BF += outletsBitTotal;
		anOutletCommand_BF += getSourceBit();
		
		if (M11Debug.Development) {
			M11Debug.log("Writing to outlet command: " + anOutletCommand_BF);
		}
		// The flag below changes only after a successful write. If both attempts fail, the
		// exception leaves shutdownCommanded unchanged.
		writeAndRetry(outletCommandFQUN, anOutletCommand_BF);
		
		// Any command word without the OutputOn bit, Cancel included, marks a shutdown as
		// commanded.
		if(!hasBit(anOutletCommand_BF, kOutletCommandOutputOn)){
			shutdownCommanded = true;
		} else {
			shutdownCommanded = false;
		}
		M11Debug.log("set shutdownCommanded to : " + shutdownCommanded);
		
	}

	/**
	 * This method gathers the connected interface for the command and translates it into the 
	 * corresponding bit for the command.
	 * 
	 * @return An int representing the bit to be added to the command
	 */
	private int getSourceBit () {
		// Returns 0 when ProtocolId is missing, is not a number, or is anything other than 1 or
		// 4. The failed read or parse is caught below.
		int sourceBit = 0;
		try {
			int protocolID = Integer.parseInt(this.readData("ProtocolId").toString());
			if (protocolID == 1) {
				// ProtocolId == 1 is the RJ45 port
				sourceBit = kOutletCommandSourceRJ45Port;
			}
			else if (protocolID == 4) {
				// ProtocolId == 4 is USB.
				sourceBit = kOutletCommandSourceUSBPort;
			}
		}
		catch (Exception e) {
			if (M11Debug.Development) {
				M11Debug.log("Error while trying to determine the source bit: " + e.getMessage());
			}
		}
		return sourceBit;
	}

	/**
	 * Checks if the given integer has the respective bit
	 * 
	 * @param mask Mask to be compared
	 * @param value Value to compare
	 * @return True if the bit is present, False otherwise 
	 */
	private boolean hasBit(int mask, int value)
	{
		// The first argument is the word being tested and the second is the flag. The result is
		// true only when every bit of the flag is set in the word.
		return ((mask & value) == value) ? true : false;
	}

	/**
	 * Returns whether this adapter writes the delay with the command (false).
	 *
	 * @return False, the delay is not written with the command.
	 */
	public boolean writesDelaysWithCommand() {
		// False tells the shutdown controller that delay values are not sent as part of the
		// command.
		return kWritesDelaysWithCommand;
	}

	/**
	 * Returns whether or not there has been a shutdown commanded.
	 *
	 * @return Returns whether or not there has been a shutdown commanded.
	 */
	public static boolean shutdownCommanded() {
		return shutdownCommanded;
	}
	/**
	 * Tell the class whether or not to ignore shutdown commands
	 * 
	 * @param ignore True if to ignore, False if not to ignore.
	 */
	public static void ignoreShutdownCommand(boolean ignore)
	{
		// The flag is static, so this affects every instance. The next non-On command consumes it.
		ignoreShutdownCommand = ignore;
	}
}
