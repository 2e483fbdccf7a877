package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkUpdatablePublicDataCache;

import java.util.Map;

/**
 * The interface meant to represent data from microlink object.
 */
public interface IMicroLinkDataObject {
    
    /**
     * This method should be called whenever the Microlink report descriptor changes.
     * It should reset all associated logical variables to default values and/or variable visible states.
     */
    void reset(Map<String, IMicroLinkDataObject> aDataObjectMap, boolean aIsFullReset, IMicrolinkUpdate anIMicrolinkUpdate, IMicroLinkUpdatablePublicDataCache aPublicDataCache);

    /**
     * This method is called when an IMicrolinkUpdate comes.
     */
    void update(IMicrolinkUpdate anIMicrolinkUpdate, IMicroLinkUpdatablePublicDataCache aPublicDataCache);

    /**
     * This method sets the value on the Microlink device.
     * 
     * @param aSlaveEngine The core engine responsible for reading and writing to the Microlink object.
     * @param aValue The new value to set.
     * @return The status of the set operation.
     */
    int setValue(SlaveEngine aSlaveEngine, Object aValue);
}
