package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.obmenix.microlink.fwtool.microlinkengine.xml.IDataInterpreter;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatablePublicDataCache;

import java.util.Map;

/**
 * The interface meant to represent a data object identified by a public data id.
 */
public interface IDataObject {
    
    /**
     * This method should be called whenever the Microlink report descriptor changes.
     * It should reset all associated logical variables to default values and/or variable visible states.
     */
    void reset(Map aDataObjectMap, boolean aIsFullReset, IMicrolinkUpdate anIMicrolinkUpdate, IUpdatablePublicDataCache aPublicDataCache);

    /**
     * This method is called when an IMicrolinkUpdate comes.
     */
    void update(IMicrolinkUpdate anIMicrolinkUpdate, IUpdatablePublicDataCache aPublicDataCache);

    int setValue(SlaveEngine aSlaveEngine, Object aValue, IDataInterpreter anInterpreter);

    /**
     * This method returns this object's public data id.
     */
    ObjectId getObjectId();
}
