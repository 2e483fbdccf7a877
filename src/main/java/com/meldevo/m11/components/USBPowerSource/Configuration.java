package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;

/**
 * <b>Description: </b>
 * <br>
 * <br>Configuration information for USBPowerSource Component.
 */
public class Configuration implements IConfiguration
{
	/**
	 * Both may be null after the no-argument constructor until their setters are called.
	 */
	IPermanentStorage thePermStorage; 
	ComponentID theComponentId;
	
	public Configuration(IPermanentStorage aPermStorage, ComponentID aComponentId)
	{
		thePermStorage=aPermStorage;
		theComponentId=aComponentId;
	}
	public Configuration() {}
		
	public void setPermanentStorage(IPermanentStorage aPermStorage)
	{
		thePermStorage = aPermStorage;
	}

	/**
	 * Get the Permanent Storage
	 * @return the permanent storage, possibly null
	 */
	public IPermanentStorage getPermanentStorage()
    {
		return thePermStorage;
	}
	
	public void setComponentId(ComponentID aComponentId)
	{
		theComponentId = aComponentId;
	}

	/**
	 * Get the Component Id interface
	 * @return the component id, possibly null
	 */
	public ComponentID getComponentId()
	{
		return theComponentId;
	}
	
}
