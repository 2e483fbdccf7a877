/*
 * Immutable pair of an object id and its new value; DataObjectQueue reads both to call
 * dataChangeNotify for each change an update returns.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.ObjectId;

/**
 * <b>Description: </b>
 * <br>
 * <br>Packages changes in data values.
 */
public class DataChange {
	private ObjectId theObjectId;
	private Object theValue;

	public DataChange( ObjectId anObjectId, Object aValue ){
		theObjectId = anObjectId;
		theValue    = aValue;
	}

	public ObjectId getObjectId(){
		return theObjectId;
	}
	
	public Object getValue(){
		return theValue;
	}
}
