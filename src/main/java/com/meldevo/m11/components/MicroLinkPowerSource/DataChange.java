/*
 * Pairs an object id with a new value so a change can be passed along as one item. Both are fixed
 * at construction and have no setters.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.ObjectId;

public class DataChange
{
	private ObjectId theObjectId;
	private Object theValue;
	
    public DataChange( ObjectId anObjectId, Object aValue )
    {
        theObjectId = anObjectId;
        theValue = aValue;
    }
    
    public ObjectId getObjectId()
    {
    	return theObjectId;
    }
    
    public Object getValue()
    {
    	return theValue;
    }
    
}
