package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OutputLoadInRange;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OutputLoadThresholdExceeded;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.output.OutputLoadThreshold;

import java.util.Vector;

/**
 * State data object tracking whether the output load exceeds its threshold.
 */
public class OutputLoadState extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{

  /* ------------------------------ Constants ------------------------------- */
  // the overload event id
  private static final ObjectId kFaultEventId = OutputLoadThresholdExceeded.kOid;

  // the no overload event id
  private static final ObjectId kNormalEventId = OutputLoadInRange.kOid;

  private static final ObjectId kOutputLoadId = OutputLineLoad.kOid;
  private static final ObjectId kLoadThresholdId = OutputLoadThreshold.kOid;

  private static final String kDataObjectName = "OutputLoadState";
  /**
   * Fully qualified because this class's own name hides the imported OutputLoadState type.
   */
  private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.output.OutputLoadState.kOid;

  /* ------------------------------ Members ------------------------------ */
  // have a reference to our data source
  private IPowerSourceDataSource thePowerSource;

  // data members are cached
  private Float theCachedLoad = null;
  /**
   * The Integer threshold is compared with the Float load as floats.
   */
  private Integer theCachedThreshold = null;
  /**
   * Null until the first load or threshold notification is processed; after that it is TRUE or
   * FALSE.
   */
  private Boolean theCachedValue = null;

  /* ------------------------------ Methods -------------------------------*/

  public OutputLoadState(IPowerSourceDataSource aPowerSource)
  {
    thePowerSource = aPowerSource;
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }


  /**
   * Gets the data for the given object id by the given get type.
   *
   * Handled Get Types:
   *    0 (fault state),
   *    1 (available state),
   *    3 (string value)
   *
   * @param anObjectId Id of the object being requested
   * @param aGetType Requested state to be returned
   * @return GetResult Result of operation
   * @throws InvalidObjectIdException Invalid id used for retrieval
   */
  public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
  {
    if(!supportsOid(anObjectId))
    {
      if (M11Debug.Development)
      {
        M11Debug.log("OutputLoadState invalid oid exception");
      }
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    // get the data for the indicated get type
    switch(aGetType)
    {
      case 0:
      {
        // Throws until a load or threshold notification has been processed. Either one alone is
        // enough, since any Boolean differs from null.
        if (theCachedValue != null)
        {
            result.setValue(theCachedValue);
        }
        else
        {
          throw new NotInitializedException();
        }
      } break;

      case 1:
      {
        result.setValue(null != theCachedValue ? kAvailable : kNotAvailable);
      } break;

      case 3:
        {
          result.setValue(
              new TranslatingFormatter(this));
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
   *  OutputLineLoad
   *  OutputLoadThreshold
   *
   * @param anObjectId Oid of the object being changed
   * @param aValue The new value of the object being changed
   * @return Vector A Vector of all resulting events to be sent. null if no events
   *                should be sent.
   */
  public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
  {
    Vector events = null;

    // Other oids or value types, including null, return null.
    if ( kOutputLoadId.equals(anObjectId) && (aValue instanceof Float) )
    {
      events = processLoadChange((Float) aValue);
    }
    else if ( kLoadThresholdId.equals(anObjectId) && (aValue instanceof Integer) )
    {
      events = processThresholdChange((Integer)aValue);
    }
    return events;
  }


  /**
   * Handles a change of the output load, fetching the threshold if it
   * has not been cached yet.
   *
   * @param aValue the new output load
   * @return the resulting events, or null if none
   */
  private Vector processLoadChange(Float aValue)
  {
    // The threshold is fetched once from the source. An error or exception leaves it null, so no
    // violation is reported and the fetch repeats on the next load.
    if (theCachedThreshold == null)
    {
      try
      {
        GetResult aResult = thePowerSource.getNonCached(kLoadThresholdId);
        if (!aResult.hasError())
        {
          theCachedThreshold = (Integer)aResult.getValue();
        }
      }
      catch(Exception e)
      {
      }
    }
    theCachedLoad = aValue;

    return processAllChanges();
  }

  private Vector processThresholdChange(Integer aValue)
  {
    theCachedThreshold = aValue;
    return processAllChanges();
  }

  private Vector processAllChanges()
  {
    Vector events = null;

    // Deal with the possible combinations of conditions
    Event tmpEvent=null;
    Boolean loadViolation = isLoadViolation();

    // Only a change in the violation flag produces events. From the initial null, a violation
    // emits the exceeded event, but no violation emits nothing and just records FALSE.
    if ( ! loadViolation.equals( theCachedValue ) )
    {
      // The 'transition' event
      if ( loadViolation.equals( Boolean.TRUE ) )
      {
        tmpEvent = makeEvent(kFaultEventId);
      }
      else if (null != theCachedValue)
      {
        tmpEvent = makeEvent(kNormalEventId);
      }

      if (null != tmpEvent)
      {
        events = new Vector();
        // Undo output goes ahead of the new event.
        undoLastEvent(events, theLastEvent);
        events.addElement(tmpEvent);
        theLastEvent = tmpEvent;
      }

      // Set our new cached value for this event
      theCachedValue = loadViolation;
    }

    return events;
  }


  private Boolean isLoadViolation()
  {
    // Strict comparison: with threshold 80, a load of 80.5 is a violation and 80.0 is not. An
    // unknown load or threshold counts as no violation.
    return null != theCachedLoad && null != theCachedThreshold && theCachedLoad.floatValue() > theCachedThreshold.floatValue() ? Boolean.TRUE : Boolean.FALSE;
  }

}
