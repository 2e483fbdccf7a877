package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;

/**
 * Configuration object for USB.  Holds the permanent storage and
 * component id references used by the USB protocol objects.
 */
public class Configuration implements IConfiguration
{
	/**
	 * Both references stay null when the no-argument constructor is used, until the setters are
	 * called.
	 */
	IPermanentStorage thePermStorage;
	ComponentID theComponentId;

	/**
	 * ctor
	 */
	public Configuration( IPermanentStorage aPermStorage,
		ComponentID aComponentId )
	{
		// USBDeviceTranslator reads both values once in its constructor, so later setter calls do
		// not reach a translator that already exists.
		thePermStorage = aPermStorage;
		theComponentId = aComponentId;
	}

	/**
	 * No references or storage needed
	 */
	public Configuration( )
	{
	}

	/**
	 * Sets the value of the permanent storage
	 *
	 * @param  aPermStorage  the new value
	 */
	public void setPermanentStorage( IPermanentStorage aPermStorage )
	{
		thePermStorage = aPermStorage;
	}

	/**
	 * Returns the reference to the current permanent storage
	 *
	 * @return  the reference
	 */
	public IPermanentStorage getPermanentStorage( )
	{
		return thePermStorage;
	}

	/**
	 * Sets the value of the component id
	 *
	 * @param  aComponentId  the new value
	 */
	public void setComponentId( ComponentID aComponentId )
	{
		theComponentId = aComponentId;
	}

	/**
	 * Gets the component id
	 *
	 * @return  The value of the component id
	 */
	public ComponentID getComponentId( )
	{
		return theComponentId;
	}

}
