/*
 * Holds the permanent storage and the component id of the configuration, each with a setter and a
 * getter.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;

public interface IConfiguration
{
	void setPermanentStorage(IPermanentStorage aPermStorage);
	IPermanentStorage getPermanentStorage();
	void setComponentId(ComponentID aComponentId);
	ComponentID getComponentId();
}
