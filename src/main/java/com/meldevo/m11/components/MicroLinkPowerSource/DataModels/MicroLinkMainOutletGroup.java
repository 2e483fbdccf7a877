/*
 * Models the main outlet group as a switched outlet group fixed at index 0 and tagged MOG, which
 * always reports itself as the main outlet. It finds its collection FQUN through the slave's
 * UnswitchedOutletGroup collection query. getFullFQUN joins that collection name and a usage with
 * a dot to address single entries.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.datamodel.IMainOutletGroup;
import com.meldevo.datamodel.ISwitchedOutletGroup;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IMicroLinkSlave;

/**
 * 
 * The main (unswitched) outlet group of the MicroLink outlet tree. It is
 * always reported at index 0.
 * 
 */
public class MicroLinkMainOutletGroup extends MicroLinkSwitchedOutletGroup
        implements IMainOutletGroup {

    private static final String kMOGFQUNTemplate = "%s.%s";

    public MicroLinkMainOutletGroup(IMicroLinkSlave aMicroLinkSlave,
            IPermanentStorage aPermanentStorage, ComponentID aComponentID) {
        // Passes 0 as the group index, which getOutletGroupIndex reports back through theIndex.
        super(aMicroLinkSlave, aPermanentStorage, aComponentID, 0);
        theOutletGroup=ISwitchedOutletGroup.OutletGroup.MOG;
    }

    @Override
    public synchronized int getOutletGroupIndex() {
        return theIndex;
    }

    @Override
    public String getOutletLabel() {
        return super.getOutletLabel("MainOutletGroupLabel");
    }

    @Override
    public synchronized boolean isMainOutlet() {
        return true;
    }

    @Override
    protected void discoverFQUNs() {
        try {
            String[] results = null;
            results = theMicroLinkSlave
                    .getFQUN("//collection[@name='UnswitchedOutletGroup']/fqun");
            // Only the first match is kept; an empty result or a failed query is swallowed, so
            // theCollectionFQUN keeps its previous value.
            theCollectionFQUN = results[0];
        } catch (Exception e) {
            // Do nothing.
        }
    }

    @Override
    protected String getFullFQUN(String usage) {
        // For example, collection "C" and usage "U" give "C.U".
        return String.format(kMOGFQUNTemplate, theCollectionFQUN, usage);
    }
}
