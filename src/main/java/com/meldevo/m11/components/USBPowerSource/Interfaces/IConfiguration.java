/*
 * Hands a component the two things it reads from its setup: an IPermanentStorage and its
 * ComponentID.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;

/**
 * Configuration information of the component: its permanent storage and its id.
 */
public interface IConfiguration
{
    public IPermanentStorage getPermanentStorage();

    public ComponentID getComponentId();
}
