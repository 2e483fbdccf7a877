package com.meldevo.m11.components.USBPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OutputLoadInRange;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OutputLoadThresholdExceeded;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.output.OutputLoadThreshold;

import java.util.Vector;

/**
 * Tracks whether the output load exceeds its threshold and emits the exceeded or in-range event
 * each time that verdict changes. The verdict in theCachedValue stays null until the first
 * notification is analysed.
 */
public class OutputLoadState extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{
  //----- Instance Data ----------------------------------------------
  private IPowerSourceDataSource thePowerSource;   // reference to power source
  private Float theCachedLoad = null;              // cache of load
  private Integer theCachedThreshold = null;       // cache of load threshold

  // Cached analysis of the current load in range/exceeding
  private Boolean theCachedValue = null;

  //----- Class Data -------------------------------------------------

  // Events
  private static final ObjectId kFaultEventId  = OutputLoadThresholdExceeded.kOid;
  private static final ObjectId kNormalEventId = OutputLoadInRange.kOid;

  // Dependencies
  private static final ObjectId kOutputLoadId     = OutputLineLoad.kOid;
  private static final ObjectId kLoadThresholdId  = OutputLoadThreshold.kOid;

  private static final String kDataObjectName     = "OutputLoadState";
  private static final ObjectId kObjectId         = com.meldevo.m11.ds.powersource.output.OutputLoadState.kOid;

  //----- Public Operations ------------------------------------------
  public OutputLoadState(IPowerSourceDataSource aPowerSource)
  {
    // init instance data
    thePowerSource   = aPowerSource;

    // set object name
    setDataObjectName(kDataObjectName);

    // Supported object ids
    addSupportedOid(kObjectId);
  }

  //----- IReadableDataObject Implementation -------------------------

  /**
   * getData: Retrieve data to accompany the object id
   */
  public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
  {
    // Make sure the object id is valid
    if (supportsOid(anObjectId) == false)
    {
      DEBUG.Trace("OutputLoadState invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    switch (aGetType)
    {
      // Reading the state before any load or threshold notification has been processed throws
      // NotInitializedException.
      case 0:
      {
        // Have we completed initialization?
        if (theCachedValue == null)
        {
          throw new NotInitializedException();
        }

        // Provide sticky Boolean value
        result.setValue(theCachedValue);
        break;
      }

    // availability
    case 1:
        result.setValue(theCachedValue != null ? kAvailable : kNotAvailable);
        break;

      // formatter
      case 3:
        result.setValue(new TranslatingFormatter(this));
        break;

      default:
        // Invalid get type
        result.setError();
        break;
    }

    return(result);
  }

  /**
   * dataChangeNotify: Respond to a data change
   */
  public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
  {
    Vector events = null;

    // instanceof also rejects null. Any other oid or value type returns null rather than an empty
    // Vector, as does a notification that changes nothing.
    if (kOutputLoadId.equals(anObjectId) && aValue instanceof Float)
    {
      // Load has changed
      events = processLoadChange((Float)aValue);
    }
    else if (kLoadThresholdId.equals(anObjectId) && aValue instanceof Integer)
    {
      // Load threshold has changed
      events = processThresholdChange((Integer)aValue);
    }

    return events;
  }

  private Vector processLoadChange(Float aValue)
  {
    // The threshold is fetched only while none is cached. A failed fetch is silent, and the load
    // is then judged not to exceed.
    if (theCachedThreshold == null)
    {
      // Get the threshold
      try
      {
        GetResult aResult = thePowerSource.getNonCached(kLoadThresholdId);
        if(!aResult.hasError())
          theCachedThreshold = (Integer)aResult.getValue();
      }
      catch (Exception e)
      {
      }        
    }

    // grab input and assign value
    theCachedLoad = aValue;

    return processAllChanges();
  }

  /**
   * processThresholdChange: Whenever a new threshold arrives, we
   *                         reanalyze the load values.
   */
  private Vector processThresholdChange(Integer aValue)
  {
    // grab input and assign value
    theCachedThreshold = aValue;

    return processAllChanges();
  }
  
  /**
   * processAllChanges: to update the cache value and generate events
   *                    accordingly.
   *
   */
  private Vector processAllChanges()
  {
    // Events stay null unless the verdict changes. On the first analysis a FALSE verdict is cached
    // silently, since there was no earlier state to leave, while TRUE raises the fault event at
    // once.
    Vector events = null;
    Event tmpEvent = null;

    // Check if the current load exceeds the threshold
    Boolean loadViolation = isLoadViolation();

    // Has current load value changed since last analysis
    if (loadViolation.equals(theCachedValue) == false)
    {
      // New value is different then last one, see which
      // event we need to generate
      if (loadViolation.equals(Boolean.TRUE))
      {
         // Generate the fault event
         tmpEvent = makeEvent(kFaultEventId);
      }
      else if (theCachedValue != null)
      {
        // Generate the normal event
        tmpEvent = makeEvent(kNormalEventId);
      }

      // Do we have an event to generate
      if (null != tmpEvent)
      {
        events = new Vector();
    
        // Generate the undo event to last transient event
        undoLastEvent(events, theLastEvent);
        events.addElement(tmpEvent);

        // Keep track of the last transient event we generated
        theLastEvent = tmpEvent;
      }

      // Update our cached value to new value
      theCachedValue = loadViolation;
    }

    return events;
  }

  /**
   * isLoadViolation: Check the cached threshold and load values to
   *                  determine if we are in a violation.
   */
  private Boolean isLoadViolation()
  {
    // The comparison is strict, and a missing load or threshold means no violation. With threshold
    // 80, a load of 80.0 is in range and 80.1 exceeds it.
    return (null != theCachedLoad &&
            null != theCachedThreshold &&
            theCachedLoad.floatValue() > theCachedThreshold.floatValue()) ?
      Boolean.TRUE : Boolean.FALSE;
  }
}
