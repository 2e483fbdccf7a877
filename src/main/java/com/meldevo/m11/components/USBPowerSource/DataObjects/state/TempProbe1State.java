/*
 * Tracks one temperature probe against a high and a low threshold and turns crossings into fault
 * and normal events. Updates for the temperature and both thresholds arrive through
 * dataChangeNotify. Only values that differ from the cached copy are acted on. Each accepted
 * change re-runs checkViolations, which compares the cached values and flips isInFault. The first
 * temperature reading also pulls both thresholds straight from the data source. getData serves
 * only the fault flag, its availability and a formatter, all under the violation object id.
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
import com.meldevo.m11.ds.environment.temperature.HiTempThresholdProbe1;
import com.meldevo.m11.ds.environment.temperature.LowTempThresholdProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempViolationProbe1;
import com.meldevo.m11.ds.events.flexEvents.environment.TempInRangeProbe1;
import com.meldevo.m11.ds.events.flexEvents.environment.TempOutOfRangeProbe1;

import java.util.Vector;

public class TempProbe1State
    extends BaseStateDataObject
    implements IReadableDataObject, IStateDataObject
{
  private IPowerSourceDataSource  theDataSource;

  private  static final ObjectId  kHiThresholdId   = HiTempThresholdProbe1.kOid;
  private  static final ObjectId  kLowThresholdId  = LowTempThresholdProbe1.kOid;
  private  static final ObjectId  kTempId          = TempProbe1.kOid;
  private  static final ObjectId  kFaultEventId    = TempOutOfRangeProbe1.kOid;
  private  static final ObjectId  kNormalEventId   = TempInRangeProbe1.kOid;
  private  static final ObjectId  kObjectId        = TempViolationProbe1.kOid;
  private  static final String    kDataObjectName   = "TempProbe1";
  /**
   * Null until the first reading or threshold value arrives; a null threshold means that side is
   * not checked.
   */
  private Float                 theCachedTempValue;
  private Float                 theCachedHiThreshold;
  private Float                 theCachedLowThreshold;
  private boolean                 isInFault        = false;
  /**
   * Previous transition event, handed to undoLastEvent before the next one is emitted.
   */
  private Event                   theLastEvent     = null;

  public TempProbe1State(IPowerSourceDataSource aPowerSourceDataSource)
  {
    super();
    theDataSource = aPowerSourceDataSource;
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }

  /**
   * Each threshold is read in its own try, so a failure on the high one does not stop the low one.
   * An error result or any exception leaves that threshold null.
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

    // Only the violation id is readable here; the three input ids that dataChangeNotify accepts
    // are rejected.
    if (anObjectId == null  ||  anObjectId.equals(kObjectId) == false)
    {
      throw new InvalidObjectIdException();
    }

    ret_value = new GetResult();
    switch (aGetType)
    {
      case 0:
        // Before any temperature has been seen, the fault flag has no meaning, so the read fails
        // instead of reporting false.
        if (theCachedTempValue == null)
        {
          throw new NotInitializedException();
        }
        ret_value.setValue(new Boolean(isInFault));
        break;
      case 1:
        // Availability depends only on having a temperature, not on the thresholds.
        ret_value.setValue(new Availability((theCachedTempValue != null)));
        break;
      case 3:
        ret_value.setValue(new TranslatingFormatter(this));
        break;
      // Unsupported get types yield an error result rather than an exception.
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
    
    // Null values and unrelated ids produce an empty vector. The cast assumes every value for
    // these three ids is a Float.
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
    
    // A repeated identical reading is ignored, so 42.0 followed by 42.0 runs the check only once.
    if (theCachedTempValue == null  ||  theCachedTempValue.equals(aValue) == false)
    {
      if (aValue != null)
      {
        // Thresholds are fetched only on the first reading. Any threshold delivered earlier
        // through dataChangeNotify is replaced by what the data source returns at that moment.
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
    
    // An unchanged threshold emits nothing; a new one is cached as a copy and re-evaluated against
    // the current reading.
    if (theCachedHiThreshold == null  ||  theCachedHiThreshold.equals(aValue) == false)
    {
      theCachedHiThreshold = new Float(aValue.floatValue());
      ret_value.addAll(checkViolations());
    }

    return ret_value;
  }


  private Vector processLowThresholdChange(Float   aValue)
  {
    Vector                    ret_value = new Vector();
    
    if (theCachedLowThreshold == null  ||  theCachedLowThreshold.equals(aValue) == false)
    {
      theCachedLowThreshold = new Float(aValue.floatValue());
      ret_value.addAll(checkViolations());
    }

    return ret_value;
  }

  /**
   * In each transition, the previous event goes to undoLastEvent before a new event is appended,
   * and the new event then becomes theLastEvent. Losing the temperature while in fault clears the
   * flag without a normal event, and staying in the same state emits nothing.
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
      // Bounds are exclusive: with high 40.0 and low 5.0, a reading of 42.0 or 4.5 is a violation,
      // while exactly 40.0 or 5.0 is not.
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
