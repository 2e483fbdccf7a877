package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.temperature.InternalTemperatureExceeded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.temperature.InternalTemperatureInRange;
import com.meldevo.m11.ds.events.flexEvents.powerSource.temperature.InternalTemperatureWarning;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempExceeded;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempWarning;
import com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold;

import java.util.Vector;

/**
 * State data object tracking the internal battery temperature against its
 * warning and high thresholds.
 */
public class InternalTemp extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{

  /* ------------------------------ Constants ------------------------------- */
  // the internal temperature exceeded event id
  private static final ObjectId kFaultEventId = InternalTemperatureExceeded.kOid;

  // the internal temperature warning event id
  private static final ObjectId kWarningEventId = InternalTemperatureWarning.kOid;

  // the internal temperature in range (normal) event id
  private static final ObjectId kNormalEventId = InternalTemperatureInRange.kOid;

  // the internal temp cached value id
  private static final ObjectId kInternalTempId = InternalBatteryTemp.kOid;

  // the internal temp warning threshold cached value id
  private static final ObjectId kWarningTempThresholdId = InternalTempWarningThreshold.kOid;

  // the internal temp high threshold cached value id
  private static final ObjectId kHiTempThresholdId = HiInternalTempThreshold.kOid;

  private static final String kDataObjectName = "InternalTemp";


  /**
   * These two oids are the only ones getData accepts, and under get type 0 both read the same
   * fault flag.
   */
  private static final ObjectId kObjectId1 = InternalBatteryTempExceeded.kOid;
  private static final ObjectId kObjectId2 = InternalBatteryTempWarning.kOid;
  private static final String kWarningTemp = "WarningTemp";
  private static final String kHiTemp = "HiTemp";

  /* ------------------------------ Members ------------------------------ */
  // have a reference to our data source
  private IPowerSourceDataSource thePowerSource;

  // the internal temperature cached value
  private Float theCachedTemp = null;

  // the cached warning threshold for the internal temperature
  private Float theCachedWarningThreshold = null;

  // the cached hi threshold for the internal temperature
  private Float theCachedHiThreshold = null;

  /**
   * checkViolations never leaves both flags TRUE, because each transition either clears the other
   * flag or finds it already FALSE.
   */
  private Boolean isInWarning = Boolean.FALSE;
  private Boolean isInFault   = Boolean.FALSE;

  /**
   * Event from the latest transition; it is handed to undoLastEvent before the next event is
   * added.
   */
  private Event theLastEvent = null;

  /* ------------------------------ Methods -------------------------------*/

  public InternalTemp(IPowerSourceDataSource aPowerSource)
  {
    thePowerSource = aPowerSource;
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId1);
    addSupportedOid(kObjectId2);
  }


  /**
   * Gets the data for the given object id by the given get type.
   *
   * Handled Get Types:
   *    0 (fault state; warning state for InternalBatteryTempWarning),
   *    1 (available state)
   *
   * @param anObjectId Id of the object being requested
   * @param aGetType Requested state to be returned
   * @return GetResult Result of operation
   * @throws InvalidObjectIdException Invalid id used for retrieval
   * @throws NotInitializedException No temperature has been cached yet
   */
  public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
  {
    if(!supportsOid(anObjectId))
    {
      if (M11Debug.Development)
      {
        M11Debug.log("InternalTemp invalid oid exception");
      }
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    // get the data for the indicated get type
    switch(aGetType)
    {
      case 0:
      {
        // Type 0 stays uninitialized until the first temperature arrives, even if both thresholds
        // are already cached.
        if (theCachedTemp != null)
        {
          result.setValue(anObjectId.equals(kObjectId2) ? isInWarning : isInFault);
        }
        else
        {
          throw new NotInitializedException();
        }
      } break;

      case 1:
      {
        // Availability depends only on whether a temperature is cached, not on the thresholds.
        result.setValue(null == theCachedTemp ? kNotAvailable : kAvailable);
      } break;

      default:
      {
        result.setError();
      } break;
    }

    return result;
  }


  /**
   * This method accepts a data change notification for the given object ID.
   * Caching of data may be done, as well as event generation based on business
   * logic.
   *
   * Supported ObjectId's:
   *  InternalBatteryTemp
   *  InternalTempWarningThreshold
   *  HiInternalTempThreshold
   *
   * @param anObjectId Oid of the object being changed
   * @param aValue The new value of the object being changed
   * @return Vector A Vector of all resulting events to be sent; empty if no
   *                events should be sent.
   */
  public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
  {
    Vector events = new Vector();

    // A null oid, an oid not listed above, or an unchanged value yields an empty vector. For the
    // listed oids aValue must be a Float, since the cast is unchecked.
    if (anObjectId != null)
    {
      if (anObjectId.equals(kInternalTempId))
      {
        events.addAll(processTempChange((Float)aValue));
      }
      else if (anObjectId.equals(kWarningTempThresholdId))
      {
        events.addAll(processThresholdChange((Float)aValue, kWarningTemp));
      }
      else if (anObjectId.equals(kHiTempThresholdId))
      {
        events.addAll(processThresholdChange((Float)aValue, kHiTemp));
      }
    }
    return events;
  }


  /**
   * Handles the temp changed event for the battery
   * Uses a local field to cache it, so that it knows the previous value
   *
   * @param aValue the new temperature
   * @return the resulting events
   */
  private Vector processTempChange(Float aValue)
  {
    Vector events = new Vector();
    // An unchanged reading returns no events and skips the threshold fetch.
    if (theCachedTemp == null || !(theCachedTemp.equals(aValue)))
    {
      // Thresholds are fetched lazily from the source. An error result or an exception leaves a
      // threshold null, and the fetch is retried on the next changed reading; until then the
      // checks that need it stay false.
      if ( theCachedHiThreshold == null )
      {
        try
        {
          GetResult aResult = thePowerSource.getNonCached( kHiTempThresholdId );
          if ( !aResult.hasError() )
          {
            theCachedHiThreshold = (Float)aResult.getValue();
          }
        }
        catch(Exception e)
        {
        }
      }

      if ( theCachedWarningThreshold == null )
      {
        try
        {
          GetResult aResult = thePowerSource.getNonCached( kWarningTempThresholdId );
          if ( !aResult.hasError() )
          {
            theCachedWarningThreshold = (Float)aResult.getValue();
          }
        }
        catch(Exception e)
        {
        }
      }
      // Cache the reading before checkViolations, which reads only the cached fields.
      theCachedTemp = new Float(aValue.floatValue());
      events.addAll(checkViolations());
    }
    return events;
  }

  private Vector processThresholdChange(Float aValue, String type)
  {
    Vector events = new Vector();

    // Both blocks run on every call, but type decides which field may change, and each block
    // compares aValue with its own cached threshold. Example: type HiTemp with value 55, when 55
    // is already cached as hi, gives no events.
    if ( theCachedHiThreshold == null || !(theCachedHiThreshold.equals(aValue)) )
    {
      if (type.equals(kHiTemp))
      {
        theCachedHiThreshold = new Float(aValue.floatValue());
        events.addAll(checkViolations());
      }  
    }

    if ( theCachedWarningThreshold == null || !(theCachedWarningThreshold.equals(aValue)) )
    {
      if (type.equals(kWarningTemp))
      {
        theCachedWarningThreshold = new Float(aValue.floatValue());
        events.addAll(checkViolations());
      }  
    }
    return events;
  }

  /**
   * The states are normal, warning and fault. At most one transition happens per call, so the
   * result is either empty or undo output followed by exactly one new event. Example with warning
   * 45 and hi 55: 50 gives warning, 55 gives fault, 44.9 gives in range. From normal, a jump to 55
   * goes straight to fault.
   */
  private Vector checkViolations()
  {
    Vector events = new Vector();

    Event tmpEvent=null;
    // Deal with the possible combinations of conditions

      if ( (!isInFault) && (!isInWarning) && (isWarning()))
      {
        isInWarning = Boolean.TRUE;
        // undoLastEvent runs before the new event is appended, so anything it adds comes first in
        // the vector.
        undoLastEvent(events,this.theLastEvent);
        tmpEvent = makeEvent(kWarningEventId);
        events.addElement(tmpEvent);
        theLastEvent = tmpEvent;
      }
      else if ( !isInFault && isInWarning && isHiExceeded() )
      {
        isInFault = Boolean.TRUE;
        isInWarning = Boolean.FALSE;
        undoLastEvent(events,this.theLastEvent);
        tmpEvent = makeEvent(kFaultEventId);
        events.addElement(tmpEvent);
        theLastEvent = tmpEvent;
      }
      else if ( !isInFault && !isInWarning && isHiExceeded() )
      {
        isInFault = Boolean.TRUE;
        undoLastEvent(events,this.theLastEvent);
        tmpEvent = makeEvent(kFaultEventId);
        events.addElement(tmpEvent);
        theLastEvent = tmpEvent;
      }
      else if ( !isInFault  && isInWarning && isNormal() )
      {
        isInWarning = Boolean.FALSE;
        undoLastEvent(events,this.theLastEvent);
        tmpEvent = makeEvent(kNormalEventId);
        events.addElement(tmpEvent);
        theLastEvent = tmpEvent;
      }
      else if ( isInFault && !isInWarning && isWarning() )
      {
        isInFault = Boolean.FALSE;
        isInWarning = Boolean.TRUE;
        undoLastEvent(events,this.theLastEvent);
        tmpEvent = makeEvent(kWarningEventId);
        events.addElement(tmpEvent);
        theLastEvent = tmpEvent;
      }
      else if ( isInFault && !isInWarning && isNormal() )
      {
        isInFault = Boolean.FALSE;
        undoLastEvent(events,this.theLastEvent);
        tmpEvent = makeEvent(kNormalEventId);
        events.addElement(tmpEvent);
        theLastEvent = tmpEvent;
      }

    return events;
  }

  /**
   * Inclusive, so a reading equal to the hi threshold is a fault. The result is false while the
   * temperature or the hi threshold is unknown.
   */
  private boolean isHiExceeded()
  {
    boolean retStat = false;

    if((theCachedHiThreshold != null) &&
       (theCachedTemp != null) &&
       (theCachedTemp >= theCachedHiThreshold))
    {
      retStat = true;
    }

    return retStat;
  }

  /**
   * The warning band is [warning, hi). It needs both thresholds and is empty when the warning
   * threshold is not below hi.
   */
  private boolean isWarning()
  {
    boolean retStat = false;

    if ((theCachedWarningThreshold != null)  &&
        (theCachedHiThreshold != null) &&
        (theCachedTemp != null) &&
        (theCachedTemp >= theCachedWarningThreshold) &&
        (theCachedTemp < theCachedHiThreshold))
    {
      retStat = true;
    }

    return retStat;
  }

  /**
   * Only the warning threshold is needed here; while it is unknown, no transition to in range can
   * occur.
   */
  private boolean isNormal()
  {
    boolean retStat = false;
    if ((theCachedWarningThreshold != null) &&
        (theCachedTemp != null) &&
        (theCachedTemp < theCachedWarningThreshold))
    {
      retStat = true;
    }
    return retStat;
  }
}
