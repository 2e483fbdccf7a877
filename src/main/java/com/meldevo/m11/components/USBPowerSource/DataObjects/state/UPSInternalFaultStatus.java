/*
 * Derives a UPS internal-fault flag from the bypass state register and emits fault or normal
 * events when it changes. dataChangeNotify accepts Integer updates for the bypass state id and
 * marks the object initialized. It then calls the transition method that matches the current flag.
 * getData reports the flag and whether any register value has arrived yet.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassEnded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassInternalFault;
import com.meldevo.m11.ds.powersource.bypass.BypassState;

import java.util.Vector;

public class UPSInternalFaultStatus
    extends BaseStateDataObject
    implements IReadableDataObject, IStateDataObject
{
  private IPowerSourceDataSource  thePowerSource;
  private boolean                 isInFault;
  /**
   * Set by the first accepted register update and never cleared in this class.
   */
  private boolean                 isInitialized;

  private  static final ObjectId  kFaultEventId      = BypassInternalFault.kOid;
  private  static final ObjectId  kNormalEventId     = BypassEnded.kOid;
  private  static final ObjectId  kRegisterId        = BypassState.kOid;
  private  static final String    kDataObjectName    = "UPSInternalFaultStatus";
  private  static final ObjectId  kObjectId          = com.meldevo.m11.ds.powersource.device.UPSInternalFaultStatus.kOid;

  public UPSInternalFaultStatus(IPowerSourceDataSource aPowerSource)
  {
    super();
    thePowerSource = aPowerSource;
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }

  public  GetResult getData(ObjectId   anObjectId,
                                     int        aGetType)
                              throws InvalidObjectIdException,
                                     NotInitializedException
  {
    GetResult   result;

    // Logs a trace before rejecting an id the inherited supportsOid check refuses.
    if (supportsOid(anObjectId) == false)
    {
      DEBUG.Trace("UPSInternalFaultStatus invalid oid exception");
      throw new InvalidObjectIdException();
    }

    result = new GetResult();
    switch (aGetType)
    {
      case 0:
        if (isInitialized)
          result.setValue(new Boolean(isInFault));
        else
          throw new NotInitializedException();
        break;
      case 1:
        // Availability here comes from the inherited kAvailable and kNotAvailable constants.
        result.setValue((isInitialized)?kAvailable:kNotAvailable);
        break;
      default:
        result.setError();
        break;
    }

    return result;
  }

  public Vector dataChangeNotify(ObjectId   anObjectId,
                                 Object     aValue)
  {
    Vector ret_value = new Vector();

    // Other ids, null values and non-Integer values leave the state untouched and return an empty
    // vector.
    if (aValue != null  &&  kRegisterId.equals(anObjectId)  &&  (aValue instanceof Integer))
    {
      int bypass_state_value = ((Integer)aValue).intValue();
      isInitialized = true;
      // When no transition happens, the chosen method returns null, so the caller receives null
      // rather than an empty vector.
      if (isInFault)
        ret_value = transitionFromFault(bypass_state_value);
      else
        ret_value = transitionFromNoFault(bypass_state_value);
    }
    
    return ret_value;
  }

  private Vector transitionFromFault(int aBypassStateValue)
  {
    Vector trans_events = null;
    Event  new_event;

    // Only value 2 clears the fault; any other value keeps it set and returns null.
    if (aBypassStateValue == 2) 
    {

      trans_events = new Vector();

      // The new event is built first, but it is appended after undoLastEvent has run on the
      // previous one.
      new_event = makeEvent(kNormalEventId);
      undoLastEvent(trans_events, theLastEvent);
      trans_events.addElement(new_event);
      theLastEvent = new_event;
      isInFault = false;

    }


    return trans_events;
  }

  private Vector transitionFromNoFault(int aBypassStateValue)
  {
    Vector ret_value = null;
    Event  new_event;

    // Only value 3 raises the fault; for example, value 2 while not in fault produces nothing.
    if (aBypassStateValue == 3) 
    {
      ret_value = new Vector();

      new_event = makeEvent(kFaultEventId);
      undoLastEvent(ret_value, theLastEvent);
      ret_value.addElement(new_event);
      theLastEvent = new_event;
      isInFault = true;
    }

    return ret_value;
  }
}
