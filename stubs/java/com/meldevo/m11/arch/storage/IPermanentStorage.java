// Stand-in for the M11 host API: IPermanentStorage.
package com.meldevo.m11.arch.storage;

import com.meldevo.m11.arch.component.ComponentID;

public interface IPermanentStorage {

	Object readData(ComponentID aComponent, String aKey) throws StorageEntryException;

	void writeData(ComponentID aComponent, String aKey, Object aValue) throws StorageEntryException;

	void removeData(ComponentID aComponent, String aKey) throws StorageEntryException;

	boolean getObfuscate();

	void setObfuscate(boolean isObfuscated) throws StorageEntryException;
}
