/*
 * Turns the comm state code of each update into a reason-state value in the new data cache. reset
 * re-registers the object and records that no established link has been seen yet. update then maps
 * code 3 to established, code 2 to no device or lost depending on whether code 3 was seen since
 * that reset, and any other code to unknown. Updates are ignored unless comm is established or the
 * object was built read-only.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.dataobjects;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IMicroLinkUpdatablePublicDataCache;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReasonStateValue;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.ds.powersource.communication.CommunicationState;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.ReasonStateValue;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.IMicroLinkDataObject;
import com.meldevo.m11.debug.M11Debug;

import java.util.Map;

public class CommunicationStateDO extends MicroLinkDataObject
{
    // class constants
    private static final ObjectId kObjectId = CommunicationState.kOid;
    /**
     * State codes stored in the cache; the reason part paired with them is always
     * kUnknownReasonValue.
     */
    private static final Integer  kEstablishedStateValue = new Integer(0);
    private static final Integer  kUnknownStateValue     = new Integer(1);
    private static final Integer  kNoDeviceStateValue    = new Integer(2);
    private static final Integer  kLostStateValue        = new Integer(3);
    private static final Integer  kUnknownReasonValue    = new Integer(0);
    private static final IReasonStateValue kEstablishedReasonStateValue
                = new ReasonStateValue(
                          kEstablishedStateValue,
                            kUnknownReasonValue);
    /**
     * Public because the data cache uses it as its initial comm state.
     */
    public static final IReasonStateValue kUnknownReasonStateValue
                = new ReasonStateValue(
                            kUnknownStateValue,
                            kUnknownReasonValue);

    // instance variable
    private boolean theNoCommYetFlag;

    // constructor
    public  CommunicationStateDO(boolean isReadOnly, IUsageDescriptor aUsageDescriptor)
    {
        // The object is identified by the string form of the CommunicationState ObjectId.
        super(kObjectId.toString(), isReadOnly, aUsageDescriptor);
        // Until code 3 arrives, a code 2 is reported as no device rather than lost.
        theNoCommYetFlag = true;

        if (M11Debug.Development) M11Debug.log("CommunicationStateDO - constructed");
    }
    
    //
    // the communication state is always mapped, whatever the update holds
    //
    public void reset(Map<String,IMicroLinkDataObject> aSupportedFqunMap, boolean aCommEstablishedFlag, IMicrolinkUpdate aSeriesUpdate, IMicroLinkUpdatablePublicDataCache aNewDataCache)
    {
        if (M11Debug.Development) M11Debug.log("CommunicationStateDO.reset() - called, theCommEstablishedMode = " + theCommEstablishedMode);
        
        // reset instance variable
        theNoCommYetFlag = true;

        // save references
        theCommEstablishedMode = aCommEstablishedFlag;
        // Registered without the isFqunSupported check the base class performs, so the comm state
        // is mapped even when the update holds no data for it.
        aSupportedFqunMap.put(kObjectId.toString(), this);
    }

    public void update(IMicrolinkUpdate aSeriesUpdate, IMicroLinkUpdatablePublicDataCache aNewDataCache)
    {
        // Read before the mode check, so aSeriesUpdate must be non-null on every call.
        int comm_state = aSeriesUpdate.getCommState();

        // only modify the status field if the comm is already established
        // or there is no comm support
        if (theCommEstablishedMode || theNoCommSupportFlag)
        {
          // decode the state value:
          switch (comm_state)
          {
              // Example: after reset, updates with codes 2, 3, 2 store no device, then
              // established, then lost.
              case 2:
                  // no device yet, or a device that had communicated was lost
                  if (theNoCommYetFlag)
                      aNewDataCache.setCommStateValue(new ReasonStateValue(kNoDeviceStateValue, kUnknownReasonValue));      
                  else
                      aNewDataCache.setCommStateValue(new ReasonStateValue(kLostStateValue, kUnknownReasonValue));
                  break;
              case 3:
                  aNewDataCache.setCommStateValue(kEstablishedReasonStateValue);
                  theNoCommYetFlag = false;
                  break;
              default:
                  if (M11Debug.Development) M11Debug.log("IMicrolinkUpdate.kCommStateUnknown");
                  // Any code other than 2 or 3 stores the shared unknown constant, the same value
                  // the cache starts with.
                  aNewDataCache.setCommStateValue(kUnknownReasonStateValue);
                  break;
          }
        }
    }

}
