package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.dataobjects;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.IMicroLinkDataObject;
import com.meldevo.m11.debug.M11Debug;

import java.util.Map;

//
//  This class implements a data object for use by an updatable public data cache.
//  A data object understands the relationship and semantics of its contents.
//
//  This class handles special mappings needed for Microlink usages.
//
//  The key idea behind all DataObjects is that they know how to handle their own
//  semantics. A MicroLinkDataObject holds:
//    - the usage key that it monitors
//    - an object derived from a Usage representing the point the DO is associated with
//    - an IUsageDescriptor or a derived type to create new IUsageData objects from a ulink update
//    
//
public class MicroLinkDataObject implements IMicroLinkDataObject
{
    // instance variables
    protected boolean       theNoCommSupportFlag; // no comm support
    /**
     * Fully qualified usage name. It is the key into the update snapshot, the supported-fqun map
     * and the cache.
     */
    protected String        theUsageId;
    protected Usage         theUsage;
    protected IUsageDescriptor theUsageDescriptor;
    protected boolean       theCommEstablishedMode;

    // constructor
    //
    //   aUsageId - a fully qualified Unique usage Name
    public  MicroLinkDataObject(String aUsageId, boolean isReadOnly, IUsageDescriptor aUsageDescriptor)
    {
        theUsageId = aUsageId;
        // A read-only object counts as having no comm support, so update and isFqunSupported act
        // on it even before comm is established.
        theNoCommSupportFlag = isReadOnly;
        theUsageDescriptor = aUsageDescriptor;
    }

    //
    //  Saves the communication state and, if the usage is supported,
    //  maps the usage ID to this object.
    //
    public void reset(Map<String,IMicroLinkDataObject> aSupportedFqunMap,
            boolean aCommEstablishedFlag,
            IMicrolinkUpdate aSeriesUpdate,
            IMicroLinkUpdatablePublicDataCache aNewDataCache)
    {
        // save the communication state
        theCommEstablishedMode = aCommEstablishedFlag;
        
        // if supported, map the fqun from update to this object
        if(isFqunSupported(aSeriesUpdate))
        {
            // put the fqun in to the map
            aSupportedFqunMap.put(theUsageId, this);
            
            // save this objects representation of this usage
            theUsage =  aSeriesUpdate != null ? aSeriesUpdate.getUsage(theUsageId) : null;
        } else
            theUsage = null;
    }
    
    
    
    //
    //  MicroLinkDataObject implements this to translate from its internal value
    //  to the update cache.
    //
    public void update(IMicrolinkUpdate aSeriesUpdate, IMicroLinkUpdatablePublicDataCache aNewDataCache)
    {
        // only update if comm established or no comm support
        if (theCommEstablishedMode || theNoCommSupportFlag)
        {
            // get the update data for this usageID:
            char[] update_value = aSeriesUpdate.getSnapshotValue(theUsageId);
            // A null snapshot means the update has no value for this usage. Nothing is written, so
            // the new cache holds no value for it.
            if (update_value != null) {
                // there is update data from microlink, now update the cache!
                try
                {
                    // compose this data object from the descriptor and update data
                    IUsageData data = null;
                    // The first matching descriptor type wins. A descriptor of none of these types
                    // yields null, and nothing is stored.
                    if(theUsageDescriptor instanceof IStringDescriptor)
                        data = ((IStringDescriptor)theUsageDescriptor).createUsageData(update_value);
                    else
                        if(theUsageDescriptor instanceof IBinaryPointIntegerDescriptor)
                            data = ((IBinaryPointIntegerDescriptor)theUsageDescriptor).createUsageData(update_value);
                        else
                            if(theUsageDescriptor instanceof IBitFieldDescriptor)
                                data = ((IBitFieldDescriptor)theUsageDescriptor).createUsageData(update_value);
                            else
                                if(theUsageDescriptor instanceof IEnumerationDescriptor)
                                    data = ((IEnumerationDescriptor)theUsageDescriptor).createUsageData(update_value);

                    // Any exception from building the data or from setValue, including from the
                    // listener it calls, is caught below and only logged in development builds.
                    if(data != null)
                        aNewDataCache.setValue(theUsageId, data);
                } catch (Exception x)
                { 
                    // log a debug message with the exception info
                    if (M11Debug.Development) M11Debug.log(theUsageId + ": problem translating from uLink, Exception: " + x);
                }
            } else {
            	if (M11Debug.Development) M11Debug.log(theUsageId + ": problem translating from uLink. Null update value.");
            }//NULL uLink update field
        }//Comm established || no comm support
    }
    
    /**
     * Base objects accept no writes: this always returns -13 and leaves the engine untouched.
     */
    public int setValue(SlaveEngine aSlaveEngine, Object aNewValue) {
        return -13;
    }
    
    
    //
    //  This method tests whether the Microlink UPS supports the value. Returns
    //  true if it is empty or if the aSeriesUpdate has a valid value for the
    //  key.  This method returns false if the communication has not been
    //  established yet and there is no comm support.
    //
    //  The parameter can be null, in which case it is treated as if no uLink
    //  Update was provided, so the key can only be supported if it was empty.
    //
    protected boolean isFqunSupported(IMicrolinkUpdate aSeriesUpdate)
    {        
        // init the return flag
        boolean ret_flag = false;
        
        // if comm established or no comm support
        if (theCommEstablishedMode || theNoCommSupportFlag)
        {
            // if the fqun is empty, or the aSeriesUpdate has data for this object, mark it as supported
            if ("".equals(theUsageId) || (aSeriesUpdate != null && aSeriesUpdate.getSnapshotValue(theUsageId) != null))
            {
                // mark the data object as supported for data processing in the future:
                ret_flag = true;
            } else {
                // not supported in this update anyway
                if (M11Debug.Development) M11Debug.log(theUsageId + ": Usage not supported by this device");
            }
        }
        // False whenever comm is not established and the object is not read-only, whatever the
        // update holds.
        return ret_flag;
    }

}
