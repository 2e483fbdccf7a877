/*
 * Follows a second temperature probe and reports whether its reading lies outside a high/low
 * threshold band, emitting events when that changes. dataChangeNotify routes temperature and
 * threshold updates to their handlers. Each handler caches a changed value and calls
 * checkViolations. That method moves isInFault between states and pairs every new event with an
 * undo of the last one. The thresholds are loaded from the data source when the first temperature
 * arrives. getData exposes the flag, its availability and a formatter under the violation object
 * id only.
 */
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
import com.meldevo.m11.ds.environment.temperature.HiTempThresholdProbe2;
import com.meldevo.m11.ds.environment.temperature.LowTempThresholdProbe2;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;
import com.meldevo.m11.ds.environment.temperature.TempViolationProbe2;
import com.meldevo.m11.ds.events.flexEvents.environment.TempInRangeProbe2;
import com.meldevo.m11.ds.events.flexEvents.environment.TempOutOfRangeProbe2;

import java.util.Vector;

public class TempProbe2State
    extends BaseStateDataObject
    implements IReadableDataObject, IStateDataObject
{
  private IPowerSourceDataSource  theDataSource;

  private  static final ObjectId  kHiThresholdId   = HiTempThresholdProbe2.kOid;
  private  static final ObjectId  kLowThresholdId  = LowTempThresholdProbe2.kOid;
  private  static final ObjectId  kTempId          = TempProbe2.kOid;
  private  static final ObjectId  kFaultEventId    = TempOutOfRangeProbe2.kOid;
  private  static final ObjectId  kNormalEventId   = TempInRangeProbe2.kOid;
  private  static final ObjectId  kObjectId        = TempViolationProbe2.kOid;
  private  static final String    kDataObjectName   = "TempProbe2";
  /**
   * Null means no value is known yet; isViolation skips any null threshold and reports no
   * violation without a temperature.
   */
  private Float                 theCachedTempValue;
  private Float                 theCachedHiThreshold;
  private Float                 theCachedLowThreshold;
  private boolean                 isInFault        = false;
  private Event                   theLastEvent     = null;

  public TempProbe2State(IPowerSourceDataSource aPowerSourceDataSource)
  {
    super();
    theDataSource = aPowerSourceDataSource;
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }

  /**
   * Reads fresh threshold values with getNonCached. An error result or a thrown exception sets
   * that threshold to null instead of keeping an older value.
   */
  private void initCachedValues()
  {
    GetResult  result;
    Float tmpValue;

    try
    {
      result = theDataSource.getNonCached(kHiThresholdId);
      if (result.hasError() == false)
      {
        tmpValue = (Float) result.getValue();
        theCachedHiThreshold = new Float(tmpValue.floatValue());
      }
      else
      {
        theCachedHiThreshold = null;
      }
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
        tmpValue = (Float) result.getValue();
        theCachedLowThreshold = new Float(tmpValue.floatValue());
      }
      else
      {
        theCachedLowThreshold = null;
      }
    }
    catch (Exception e)
    {
      theCachedLowThreshold = null;
    }


  }

  public  GetResult getData(ObjectId   anObjectId,
                                     int        aGetType)
                              throws InvalidObjectIdException,
                                     NotInitializedException
  {
    GetResult   ret_value;

    // A null id or any id other than the violation id throws, including the probe and threshold
    // ids.
    if (anObjectId == null  ||  anObjectId.equals(kObjectId) == false)
    {
      throw new InvalidObjectIdException();
    }

    ret_value = new GetResult();
    switch (aGetType)
    {
      case 0:
        // The flag is only reported once a temperature exists; otherwise the caller gets
        // NotInitializedException.
        if (theCachedTempValue == null)
        {
          throw new NotInitializedException();
        }
        ret_value.setValue(new Boolean(isInFault));
        break;
      case 1:
        // Reports availability as soon as a temperature is cached, even if both thresholds are
        // null.
        ret_value.setValue(new Availability((theCachedTempValue != null)));
        break;
      case 3:
        ret_value.setValue(new TranslatingFormatter(this));
        break;
      default:
        ret_value.setError();
        break;
    }
    return ret_value;
  }

  public Vector dataChangeNotify(ObjectId   anObjectId,
                                 Object     aValue)
  {
    Vector ret_value = new Vector();
    
    // Updates with a null value are dropped here, so the cached temperature is never cleared
    // through this path.
    if (anObjectId != null  &&  aValue != null)
    {
      if (anObjectId.equals(kHiThresholdId))
      {
        ret_value.addAll(processHiThresholdChange((Float)aValue));        
      }
      else if (anObjectId.equals(kLowThresholdId))
      {
        ret_value.addAll(processLowThresholdChange((Float)aValue));
      }
      else if (anObjectId.equals(kTempId))
      {
        ret_value.addAll(processTempChange((Float)aValue));
      }
    }
    
    return ret_value;
  }

  private Vector processTempChange(Float   aValue)
  {
    Vector                    ret_value = new Vector();
    
    // The first reading always passes because nothing is cached yet. Later readings pass only when
    // they differ.
    if (theCachedTempValue == null  ||  theCachedTempValue.equals(aValue) == false)
    {
      if (aValue != null)
      {
        // The threshold fetch happens only on the transition from no reading to a reading,
        // overwriting thresholds received before that.
        if (theCachedTempValue == null)
        {
          initCachedValues();
        }
        theCachedTempValue = aValue;
      }
      else
      {
        theCachedTempValue = null;
      }

      ret_value.addAll(checkViolations());
    }

    return ret_value;
  }

  private Vector processHiThresholdChange(Float   aValue)
  {
    Vector                    ret_value = new Vector();
    
    if (theCachedHiThreshold == null  ||  theCachedHiThreshold.equals(aValue) == false)
    {
      // The passed Float object itself is cached here. A value equal to the current one skips the
      // re-check.
      theCachedHiThreshold = aValue;
      ret_value.addAll(checkViolations());
    }

    return ret_value;
  }


  private Vector processLowThresholdChange(Float   aValue)
  {
    Vector                    ret_value = new Vector();
    
    if (theCachedLowThreshold == null  ||  theCachedLowThreshold.equals(aValue) == false)
    {
      theCachedLowThreshold = aValue;
      ret_value.addAll(checkViolations());
    }

    return ret_value;
  }

  /**
   * The outcome depends on the current flag. In fault with no temperature, the flag is cleared and
   * the last event undone. Out of fault with a violation, a fault event is sent. In fault without
   * a violation, a normal event is sent. Every other combination returns an empty vector.
   */
  private Vector checkViolations()
  {
    Vector  ret_value = new Vector();
    Event   tmpEvent  = null;
    
    if (isInFault  &&  theCachedTempValue == null)
    {
      isInFault = false;
      undoLastEvent(ret_value, theLastEvent);
    }
    else if (isInFault == false  &&  isViolation() == true)
    {
      // Send an fault event from this object.
      isInFault = true;
      undoLastEvent(ret_value, theLastEvent);
      tmpEvent = makeEvent(kFaultEventId);
      ret_value.addElement(tmpEvent);
      theLastEvent = tmpEvent;
    }
    else if (isInFault  &&  isViolation() == false)
    {
      // Send an normal transition event from this object.
      isInFault = false;
      undoLastEvent(ret_value, theLastEvent);
      tmpEvent = makeEvent(kNormalEventId);
      ret_value.addElement(tmpEvent);
      theLastEvent = tmpEvent;
    }
    
    return ret_value;
  }

  private boolean  isViolation()
  {
    boolean ret_value = false;

    if (theCachedTempValue != null)
    {
      // Example: low 10.0 and high 30.0 with no high value known, then 35.0 is not a violation,
      // while 9.0 is.
      if ((theCachedHiThreshold != null  &&  theCachedTempValue.floatValue() > theCachedHiThreshold.floatValue())
          ||
          (theCachedLowThreshold != null  &&  theCachedTempValue.floatValue() < theCachedLowThreshold.floatValue()))
      {
        ret_value = true;
      }
    }

    return ret_value;
  }
}
