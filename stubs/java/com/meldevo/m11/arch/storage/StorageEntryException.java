// Stand-in for the M11 host API: the checked StorageEntryException.
package com.meldevo.m11.arch.storage;

public class StorageEntryException extends Exception {

	public StorageEntryException(String aMessage) {
		super(aMessage);
	}
}
