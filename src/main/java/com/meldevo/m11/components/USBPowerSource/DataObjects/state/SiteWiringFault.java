/*
 * Turns updates of the abnormal condition register into a sticky site-wiring fault flag plus
 * paired fault and normal events. dataChangeNotify wraps each Integer register value and hands it
 * to the transition method for the current flag. When the fault bit differs from the flag, that
 * method emits an undo of the last event, then the new event, and flips the flag. getData serves
 * the flag under the single supported oid and reports it unavailable until the first register
 * value arrives.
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
import com.meldevo.m11.ds.events.flexEvents.powerSource.device.SiteWiringNormal;
import com.meldevo.m11.ds.powersource.device.AbnormalConditionRegister;
import com.meldevo.m11.ds.powersource.device.AbnormalConditionRegisterData;

import java.util.Vector;

public class SiteWiringFault extends BaseStateDataObject implements IReadableDataObject, IStateDataObject    
{    
  //----- Instance Data ------------------------------------------------------

  private IPowerSourceDataSource thePowerSourceDataSource;

  //----- Class Data ---------------------------------------------------------

  private static final ObjectId kFaultEventId  = com.meldevo.m11.ds.events.flexEvents.powerSource.device.SiteWiringFault.kOid;
  private static final ObjectId kNormalEventId = SiteWiringNormal.kOid;

  private static final ObjectId kAbnormalCondId = AbnormalConditionRegister.kOid;

  private static final String kDataObjectName = "SiteWiringFault";

  /**
   * Fully qualified because this class shares the simple name SiteWiringFault; this oid names the
   * served flag, while kFaultEventId above takes the same simple name from the events package.
   */
  private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.device.SiteWiringFault.kOid;

  //----- Private Data -------------------------------------------------------

  private Boolean theCachedValue = null;
  /**
   * Most recent fault or normal event, kept so the next transition can undo it before adding its
   * own; null until the first transition.
   */
  private Event theLastEvent = null;

  //----- Public Operations --------------------------------------------------

  /**
   * Constructor
   */
  public SiteWiringFault(IPowerSourceDataSource aPowerSourceDataSource)
  {    
    // Save reference to data source
    thePowerSourceDataSource = aPowerSourceDataSource;

    // setup object name
    setDataObjectName(kDataObjectName);

    // setup object id
    addSupportedOid(kObjectId);
  }

  //----- IReadableDataObject Implementation ---------------------------------
  public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
  {
    // Make sure the object id is valid
    if (supportsOid(anObjectId) == false)
    {
      DEBUG.Trace("SiteWiringFault invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    // Get type 0 is the fault flag and 1 is availability; every other type, including 3, returns a
    // result marked as an error.
    switch (aGetType)
    {
      case 0:

        // Provide sticky Boolean value
        if ( null == theCachedValue )
        {
          throw new NotInitializedException();
        }

        result.setValue(theCachedValue);
        break;

      // availability
      case 1:
        // Becomes available after any register value, even one without a fault, because
        // dataChangeNotify sets the flag to false on the first value.
        result.setValue(theCachedValue == null ? kNotAvailable : kAvailable);
        break;

      default:
        // Invalid get type
        result.setError();
        break;
    }

    return(result);
  }

  public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
  {
    Vector ret_events = null;

    // Other oids or value types leave the state untouched and return null rather than an empty
    // vector.
    if (aValue != null && 
        kAbnormalCondId.equals(anObjectId) && 
        aValue instanceof Integer)
    {
      AbnormalConditionRegisterData new_acr = new AbnormalConditionRegisterData((Integer)aValue);

      // Dispatching on the current state means a register value that leaves the fault bit
      // unchanged returns null and sends no event. The first register counts as no fault before.
      if (theCachedValue == null)
      {
        theCachedValue = Boolean.FALSE;
      }
      if (theCachedValue.booleanValue())
      {
        ret_events = transitionFromFault(new_acr);
      }
      else
      {
        ret_events = transitionFromNoFault(new_acr);
      }
    }

    return ret_events;
  }

  //----- Private Operations -------------------------------------------------

  private Vector transitionFromNoFault(AbnormalConditionRegisterData aRegisterValue)
  {
    Vector trans_events = null;

    // Example: flag false and a register with the fault bit set gives a vector of the undo of
    // theLastEvent followed by the fault event, and the flag becomes true; without the bit this
    // returns null.
    if (aRegisterValue.isSiteWiringFault())
    {
      trans_events = new Vector();
      Event new_event = makeEvent(kFaultEventId);
      undoLastEvent(trans_events, theLastEvent);
      trans_events.addElement(new_event);
      theLastEvent = new_event;
      theCachedValue = Boolean.TRUE;
    }

    return trans_events;
  }

  private Vector transitionFromFault(AbnormalConditionRegisterData aRegisterValue)
  {
    Vector trans_events = null;

    // Mirrors transitionFromNoFault: a cleared fault bit emits the undo and then the normal event
    // and resets the flag, while a set bit returns null.
    if (!aRegisterValue.isSiteWiringFault())
    {
      trans_events = new Vector();
      Event new_event = makeEvent(kNormalEventId);
      undoLastEvent(trans_events, theLastEvent);
      trans_events.addElement(new_event);
      theLastEvent = new_event;
      theCachedValue = Boolean.FALSE;
    }

    return trans_events;
  }
}
