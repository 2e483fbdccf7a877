package com.meldevo.m11.components.MicroLinkPowerSource.Device.modules.shutdown.adapters;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.debug.M11Debug;

/**
 * This is the generic Adapter class, and should be inherited by all of the device-specific adapter classes. 
 */
public abstract class Adapter implements IAdapter {
	
	/**
	 * This is the reference to the slave that this module is loaded for.
	 */
	protected IMicroLinkSlave theMicroLinkSlave;
	
	/**
	 * A reference to this module's permanent storage object, to
	 * be used for retrieving various data entries.
	 */
	protected IPermanentStorage thePermanentStorage;
	
	/**
	 * The component ID for this module
	 */
	protected ComponentID theComponentID;

	/**
	 * Constructor, which the shutdown controller will pass the correct arguments to when loading the adapter.
	 * 
	 * @param aMicroLinkSlave This is the reference to the slave that this module is loaded for.
	 * @param aPermanentStorage This is a reference to the permanent storage for the module.
	 * @param aComponentID This is the component ID for the module
	 */
	public Adapter(IMicroLinkSlave aMicroLinkSlave, IPermanentStorage aPermanentStorage, ComponentID aComponentID) {
		// Assigned before any subclass constructor body runs, so LynxAdapter can already query the
		// slave and the storage while it is being constructed.
		theMicroLinkSlave = aMicroLinkSlave;
		thePermanentStorage = aPermanentStorage;
		theComponentID = aComponentID;
	}
	
	/**
	* This will write data to the slave up to 2 times in the case that the first write attempt throws an exception. 
	* Set as protected so that it's accessible to the adapter that inherits this.
	*
	* @param aFQUN This is the FQUN that the data should be written to.
	* @param aValue The actual value to write above
	* @throws MicroLinkWriteException There was a problem the second time writing the data
	* @throws TimeoutException The slave took to long to respond. 
	* @throws CommunicationException There was an error communicating with the device. 
	*/
	protected void writeAndRetry(String aFQUN, Object aValue) throws MicroLinkWriteException, TimeoutException, CommunicationException {
		// Any exception on the first attempt triggers exactly one more attempt with the same
		// arguments. An exception from the second attempt reaches the caller, so at most two
		// writes are made.
		try {
			theMicroLinkSlave.setData(aFQUN, aValue);
		}
		catch (Exception e) {
			// Retry the write once.
			theMicroLinkSlave.setData(aFQUN, aValue);
		}
	}

	/**
	 * Reads data from the permanent storage
	 *
	 * @param key The key to be extracted from the storage
	 * @return Object matching the key given
	 */
	protected Object readData(String key)
	{

		// Stays null when the read fails, so callers must check for null and for the expected type
		// before using the result.
		Object value = null;
		try
		{
			value = thePermanentStorage.readData(theComponentID, key);
		}
		catch (StorageEntryException e)
		{
			// Read failures are swallowed, and outside development builds they leave no trace.
			if (M11Debug.Development)
			{
				M11Debug.log("Could not read data from the permanent storage: " + e);
			}
		}
		return value;
	}

	/**
	 * Writes data to the permanent storage
	 *
	 * @param key The  string key to which the value will be associated.
	 * @param value The value to write.
	 */
	protected void writeData(String key, Object value)
	{
		// A failed write is dropped, so the stored entry keeps its previous value and the caller
		// is not told.
		try
		{
			// A null key skips the write silently and raises no exception.
			if (key != null) // just to be safe.
			{
				thePermanentStorage.writeData(theComponentID, key, value);
			}
		}
		catch (StorageEntryException e)
		{
			if (M11Debug.Development)
			{
				M11Debug.log("Could not write to the permanent storage: " + e);
			}
		}
	}
	
	/**
	 * Sets whether a shutdown has been commanded. Does nothing by default;
	 * overridden by the CadillacAdapter.
	 */
	public void setShutdownCommanded (boolean shutdownCommanded) {
		
	}

}
