package com.meldevo.m11.components.USBPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.environment.humidity.HiHumidityThresholdProbe2;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;
import com.meldevo.m11.ds.environment.humidity.HumidityViolationProbe2;
import com.meldevo.m11.ds.environment.humidity.LowHumidityThresholdProbe2;
import com.meldevo.m11.ds.events.flexEvents.environment.HumidityInRangeProbe2;
import com.meldevo.m11.ds.events.flexEvents.environment.HumidityOutOfRangeProbe2;

import java.util.Vector;

/**
 * Humidity Probe 2 can be in two states, either a fault exists
 * or everything is normal. A fault is when the humidity is below
 * or above a given threshold.
 *
 * Dependencies:
 * HiHumidityThresholdProbe2
 * LowHumidityThresholdProbe2
 * HumidityProbe2
 *
 * Events:
 * HumidityOutOfRangeProbe2
 * HumidityInRangeProbe2
 */
public class HumidityProbe2State extends BaseStateDataObject implements IReadableDataObject,IStateDataObject
{
  //----- Instance Data ----------------------------------------------
  private IPowerSourceDataSource theDataSource;

  //----- Class Data -------------------------------------------------
  private static final ObjectId kHiThresholdId  = HiHumidityThresholdProbe2.kOid;
  /**
   * Each threshold is read in its own try, so a failed high read does not stop the low read. An
   * error result, an exception or a value that is not an Integer leaves the threshold null, which
   * isViolation treats as no limit on that side.
   */
  private static final ObjectId kLowThresholdId = LowHumidityThresholdProbe2.kOid;
  private static final ObjectId kHumidityId     = HumidityProbe2.kOid;

  private static final ObjectId kFaultEventId  = HumidityOutOfRangeProbe2.kOid;
  private static final ObjectId kNormalEventId = HumidityInRangeProbe2.kOid;

  private static final ObjectId kObjectId = HumidityViolationProbe2.kOid;

  private static final String kDataObjectName = "HumidityProbe2";

  //----- Private Data -----------------------------------------------
  private Float theCachedHumidityValue;
  private Integer theCachedHiThreshold;
  private Integer theCachedLowThreshold;
  /**
   * The fault flag changes only in checkViolations. theLastEvent holds the event most recently
   * emitted, so it can be undone before the next one.
   */
  private boolean isInFault = false;
  private Event theLastEvent = null;

  //----- Public Operations ------------------------------------------

  /**
   * Constructor
   */
  public HumidityProbe2State(IPowerSourceDataSource aPowerSourceDataSource)
  {
    // Save pointer
    theDataSource = aPowerSourceDataSource;

    // setup object name
    setDataObjectName(kDataObjectName);

    // setup object id
    addSupportedOid(kObjectId);
  }


  //----- Private Operations -----------------------------------------

  /**
   * initCachedValues: Read the threshold values from the data source
   *                   on the first humidity value change.
   */
  private void initCachedValues()
  {
    GetResult result = null;

    try
    {
      result = theDataSource.getNonCached(kHiThresholdId);
      if (result.hasError() == false)
      {
        Integer tmpValue = (Integer)(result.getValue());
        theCachedHiThreshold = new Integer(tmpValue.intValue());
      }
      else
        theCachedHiThreshold = null;
    }
    catch (Exception e)
    {
      theCachedHiThreshold = null;
    }

    try
    {
      result = theDataSource.getNonCached(kLowThresholdId);
      if (result.hasError() == false)
      {
        Integer tmpValue = (Integer)(result.getValue());
        theCachedLowThreshold = new Integer(tmpValue.intValue());
      }
      else
        theCachedLowThreshold = null;
    }
    catch (Exception e)
    {
      theCachedLowThreshold = null;
    }
  }


  //----- IReadableDataObject Implementation -------------------------

  /**
   * getData: Retrieve data to accompany the object id
   */
  public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
  {
    // Only the violation oid is served; a null oid is rejected as invalid too.
    if ((anObjectId == null) || (anObjectId.equals(kObjectId) == false))
    {
      throw new InvalidObjectIdException();
    }

    GetResult ret_value = new GetResult();

    switch (aGetType)
    {
      // current fault state
      case 0:
        // The fault state has no meaning until a humidity reading has arrived.
        if (theCachedHumidityValue == null)
        {
          throw new NotInitializedException();
        }
        ret_value.setValue(new Boolean(isInFault));
        break;

      // availability
      case 1:
        ret_value.setValue(new Availability(theCachedHumidityValue != null));
        break;

      // formatter
      case 3:
        ret_value.setValue(new TranslatingFormatter(this));
        break;

      // Get type 2 and any other unlisted type give an error result, not an exception.
      default:
        ret_value.setError();
        break;
    }

    return(ret_value);
  }

  /**
   * dataChangeNotify: Respond to a data change
   */
  public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
  {
    Vector events = new Vector();

    // Null oids and null values are dropped, so such a notification returns an empty Vector and
    // leaves the state as it was. Threshold values must be Integer and humidity values Float, or
    // the casts throw ClassCastException.
    if (anObjectId != null && aValue != null)
    {
      if (anObjectId.equals(kHiThresholdId))
      {
        // high threshold has changed
        processHiThresholdChange((Integer)aValue, events);
      }
      else if (anObjectId.equals(kLowThresholdId))
      {
        // low threshold has changed
        processLowThresholdChange((Integer)aValue, events);
      }
      else if (anObjectId.equals(kHumidityId))
      {
        // humidity has changed
        processHumidityChange((Float)aValue, events);
      }
    }

    return events;
  }

  /**
   * processHumidityChange: Compare new humidity value with old
   *                        humidity value and react accordingly.
   *                        Initialize the cached threshold values
   *                        if need be.
   */
  private void processHumidityChange(Float aValue, Vector events)
  {
    // An unchanged reading causes no re-check and no event. Float.equals compares exact values, so
    // any small change triggers a check.
    if (theCachedHumidityValue == null || theCachedHumidityValue.equals(aValue) == false)
    {
      // value has changed
      if (aValue != null)
      {
        // value is not null
        if (theCachedHumidityValue == null)
        {
          // Thresholds are read only on the first reading, before it is stored, so the check below
          // already sees them. Later threshold changes come through dataChangeNotify.
          initCachedValues();
        }

        theCachedHumidityValue = aValue;
      }
      else
      {
        // value is null
        theCachedHumidityValue = null;
      }

      checkViolations(events);
    }
  }

  /**
   * processHiThresholdChange: Store new high threshold value, then
   *                           check for special condition violations
   */
  private void processHiThresholdChange(Integer aValue, Vector events)
  {
    // A repeated, equal threshold is ignored; the first one is always stored and checked.
    if (theCachedHiThreshold == null || theCachedHiThreshold.equals(aValue) == false)
    {
      // store the new threshold value
      theCachedHiThreshold = aValue;

      // check for special condition violations
      checkViolations(events);
    }
  }

  /**
   * processLowThresholdChange: Store new low threshold value, then
   *                            check for special condition violations
   */
  private void processLowThresholdChange(Integer aValue, Vector events)
  {
    if (theCachedLowThreshold == null || theCachedLowThreshold.equals(aValue) == false)
    {
      // store the new threshold value
      theCachedLowThreshold = aValue;

      // check for special condition violations
      checkViolations(events);
    }
  }

  /**
   * checkViolations: Check for special condition violations, and generate event if necesary
   */
  private void checkViolations(Vector events)
  {
    Event tmpEvent = null;

    // Losing the humidity reading clears the fault and withdraws the fault event without raising
    // the in-range event.
    if ((isInFault) && (theCachedHumidityValue == null))
    {
      // currently in fault and no humidity value
      isInFault = false;
      undoLastEvent(events, theLastEvent);
    }
    else if ((isInFault == false) && (isViolation()))
    {
      // not in fault and a violation has occured
      isInFault = true;
      // The undo of the previous event is added before the new one, so listeners see them in that
      // order.
      undoLastEvent(events, theLastEvent);
      tmpEvent = makeEvent(kFaultEventId);
      events.addElement(tmpEvent);
      theLastEvent = tmpEvent;
    }
    else if ((isInFault) && (isViolation() == false))
    {
      // in fault and a violation is no longer occuring
      isInFault = false;
      undoLastEvent(events, theLastEvent);
      tmpEvent = makeEvent(kNormalEventId);
      events.addElement(tmpEvent);
      theLastEvent = tmpEvent;
    }
  }

  /**
   * isViolation: Determine if there is a violation
   */
  private boolean isViolation()
  {
    boolean retStat = false;

    // The high side is tested first and both comparisons are strict. With a high threshold of 60,
    // a reading of 60.0 is normal and 60.5 is a fault. With no humidity reading there is never a
    // violation.
    if (theCachedHumidityValue != null)
    {
      // check the high threshold value
      if ((theCachedHiThreshold != null) && (theCachedHumidityValue > theCachedHiThreshold))
        retStat = true;

      // check the low threshold value
      else if ((theCachedLowThreshold != null) && (theCachedHumidityValue < theCachedLowThreshold))
        retStat = true;
    }

    return retStat;
  }
}
