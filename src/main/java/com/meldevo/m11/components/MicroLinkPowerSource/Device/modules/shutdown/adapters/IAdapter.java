package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;

/**
 * This is the interface for the shutdown adapter abstract class. 
 */
public interface IAdapter {
	
	/**
	 * Method allowing the adapter to send the command to cancel any outstanding command.
	 *
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException
	 * @throws CommunicationException 
	 * @throws TimeoutException 
	 */
	void cancelCommand(int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException;
	
	/**
	 * This function sends the TURN OFF command to the actual UPS.
	 *
	 * @param isTurnOffDelay Parameter to indicate if this TurnOff command should implement the use of Delays (Off Delay Time)
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException the Data was NOT sent correctly
	 * @throws CommunicationException Data could not be sent to UPS or UPS does not respond
	 * @throws TimeoutException 
	 */
	void turnOff(boolean isTurnOffDelay, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException;
	
	/**
	 * This function sends the TURN ON command to the actual UPS.
	 *
	 * @param isTurnOnDelay Parameter to indicate if this TurnOn command should implement the use of Delays
	 	* @param isColdBootAllowed Parameter to indicate if this TurnOn command should implement a cold boot
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException the Data was NOT sent correctly
	 * @throws CommunicationException Data could not be sent to UPS or UPS does not respond 
	 * @throws TimeoutException
	 */
	void turnOn(boolean isTurnOnDelay, boolean isColdBootAllowed, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException;
	
	/**
	 * This function sends the Shutdown Command to the UPS
	 * @param isTurnOffDelay Parameter to indicate if this Shutdown command should implement the use of Off Delays
	 	* @param isTurnOnDelay Parameter to indicate if this Shutdown command should implement the use of On Delays
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException the Data was NOT sent correctly
	 * @throws CommunicationException Data could not be sent to UPS or UPS does not respond
	 * @throws TimeoutException
	 */
	void shutdown(boolean isTurnOffDelay, boolean isTurnOnDelay, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException;
	
	/**
	 * This function sends the Reboot Command to the UPS
	 * @param isTurnOffDelay Parameter to indicate if this Reboot command should implement the use of Off Delays
	 	* @param isTurnOnDelay Parameter to indicate if this Reboot command should implement the use of On Delays
	 	* @param isColdBootAllowed Parameter to indicate if this Reboot command should implement a cold boot
	 * @param outletsBitTotal The bitwise total representing the outlet bits to be used.
	 * @throws MicroLinkWriteException the Data was NOT sent correctly
	 * @throws CommunicationException Data could not be sent to UPS or UPS does not respond
	 * @throws TimeoutException 
	 */
	void reboot(boolean isTurnOffDelay, boolean isTurnOnDelay, boolean isColdBootAllowed, int outletsBitTotal) throws MicroLinkWriteException, CommunicationException, TimeoutException;
	
	/**
	 * This method should return true or false which tells the shutdown controller
	 * whether or not this particular UPS intends to send the delay value with the command.
	 * 
	 * @return True or false indicating if the delay is sent with the command.
	 */
	boolean writesDelaysWithCommand ();
	
	/**
	 * Tells the adapter whether a shutdown has been commanded.
	 *
	 * @param shutdownCommanded True if a shutdown has been commanded
	 */
	void setShutdownCommanded (boolean shutdownCommanded);
}
