/*
 * Holds the permanent storage and component id for a component. They are set either together
 * through the two-argument constructor or one by one through the setters after the empty
 * constructor. Nothing is checked, so each getter returns null until its value has been set.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;

public class Configuration implements IConfiguration
{
	IPermanentStorage thePermStorage;
	ComponentID theComponentId;
	
    public Configuration( IPermanentStorage aPermStorage, ComponentID aComponentId )
    {
        thePermStorage = aPermStorage;
        theComponentId = aComponentId;
    }
    
    public Configuration()
    {
    }
    // Interface methods
    public void setPermanentStorage( IPermanentStorage aPermStorage )
    {
    	thePermStorage = aPermStorage;
    }
    
    public IPermanentStorage getPermanentStorage()
    {
    	return thePermStorage;
    }
    
    public void setComponentId( ComponentID aComponentId )
    {
    	theComponentId = aComponentId;
    }
    
    public ComponentID getComponentId()
    {
    	return theComponentId;
    }
    
}
