package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;

/**
 * Mimics IPermanentStorage. All entries in permanent storage by USB
 * protocol will have a prefix of "USB."
 */
public class USBPermanentStorage implements IPermanentStorage
{
	/**
	 * The prefix is added to every key, so "Mode" is stored as "USB.Mode" under the unchanged
	 * component ID.
	 */
	private static final String kProtocolSubKey = "USB.";

	protected IPermanentStorage theRealPermStorage;

	public USBPermanentStorage(IPermanentStorage aRealPermStorage)
	{
		theRealPermStorage = aRealPermStorage;
	}


	public boolean getObfuscate()
	{
		return false;
	}

	/**
	 * Read, write and remove must use the same prefix, or entries written here could not be found
	 * again.
	 */
	public Object readData (ComponentID aComponentID, String aKeyName) throws StorageEntryException
	{
		// call the M11 (real) permanent storage class with this component ID and the
		// generated key name (prefixed with USB. to isolate it from the other protocol components)
		return theRealPermStorage.readData(aComponentID, kProtocolSubKey + aKeyName);
	}

	public void removeData(ComponentID aComponentID, String aKeyName) throws StorageEntryException
	{
		theRealPermStorage.removeData(aComponentID, kProtocolSubKey + aKeyName);
	}

	public void setObfuscate(boolean anObfuscatedFlag) throws StorageEntryException
	{
	}

	public void writeData(ComponentID aComponentID, String aKeyName, Object aNewValue) throws StorageEntryException
	{
		theRealPermStorage.writeData(aComponentID, kProtocolSubKey + aKeyName, aNewValue);
	}

}
