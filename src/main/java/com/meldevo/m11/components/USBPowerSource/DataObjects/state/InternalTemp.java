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
 * InternalTemp
 *
 * This data object will generate Warning and Violations events
 * 
 * Dependencies:
 *            InternalBatteryTemp
 *            InternalTempWarningThreshold
 *            HiInternalTempThreshold
 * 
 * NOTE: this object can be in one state at a time:
 * Fault, Warning or Normal.
 * 
 */
public class InternalTemp extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{

	// ---------------------------------------------------------------------------
	// Instance Data -----------------------------------------------------------
	// ---------------------------------------------------------------------------
	private IPowerSourceDataSource thePowerSource; // reference to power source

	private Float theCachedTemp;                   // cache value of Temperature
	private Float theCachedWarningThreshold;       // cache value of warning threshold
	private Float theCachedHiThreshold;            // cache value of high threshold
	/**
	 * These are kept as Boolean objects and compared with == through unboxing. The transitions in
	 * checkViolations never set both flags true at once.
	 */
	private Boolean isInWarning; 
	private Boolean isInFault;

	// This is to keep track of last event
	private Event theLastEvent;

	// ---------------------------------------------------------------------------
	// Class Data --------------------------------------------------------------
	// ---------------------------------------------------------------------------
	private static final ObjectId kFaultEventId     = InternalTemperatureExceeded.kOid;       // event if temp exceeds
	private static final ObjectId kWarningEventId   = InternalTemperatureWarning.kOid;        // event if temp exceeds warning streshold
	private static final ObjectId kNormalEventId    = InternalTemperatureInRange.kOid;        // event if temp is within range

	private static final ObjectId kInternalTempId   = InternalBatteryTemp.kOid;               // Dependency
	private static final ObjectId kWarningTempThresholdId = InternalTempWarningThreshold.kOid; // Temperature Threshold
	private static final ObjectId kHiTempThresholdId      = HiInternalTempThreshold.kOid;      // Temperature Threshold

	private static final String   kDataObjectName          = "InternalTemp";

	/**
	 * Both oids are served by getData; the first answers with the fault flag, the second with the warning flag.
	 */
	private static final ObjectId kObjectId1 = InternalBatteryTempExceeded.kOid; 
	private static final ObjectId kObjectId2 = InternalBatteryTempWarning.kOid; 


	/**
	 * These tags tell processThresholdChange which cached threshold a new value replaces.
	 */
	private static final String kWarningTemp  = "WarningTemp";
	private static final String kHiTemp       = "HiTemp";
	// ---------------------------------------------------------------------------
	// Public Operations ------------------------------------------------------
	// ---------------------------------------------------------------------------

	/**
	 * Constructor: setup object id, and save reference to the power source
	 */
	public InternalTemp(IPowerSourceDataSource aPowerSource) {
		// save pointers to data sources
		thePowerSource   = aPowerSource;

		theCachedTemp = null;
		theCachedWarningThreshold = null;
		theCachedHiThreshold = null;

		isInWarning = Boolean.FALSE;
		isInFault = Boolean.FALSE;

		theLastEvent = null;

		// setup object name
		setDataObjectName(kDataObjectName);

		// list valid object id
		addSupportedOid(kObjectId1);
		addSupportedOid(kObjectId2);
	}

	// ---------------------------------------------------------------------------
	// IReadableDataObject implementation --------------------------------------
	// ---------------------------------------------------------------------------
	/**
	 * Retrieve data to accompany the object id
	 * @param anObjectId: Object ID
	 * @param aGetType: the kind of data to retrieve
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
	throws InvalidObjectIdException,NotInitializedException
	{
		if (false == supportsOid(anObjectId))
		{
			DEBUG.Trace("InternalTemp invalid oid exception");
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();

		switch (aGetType)
		{
			// Get the current fault state of the internal temperature
			case 0:
				if ( null != theCachedTemp )
				{
					// The fault flag is reported for the exceeded oid and the warning flag
					// for the warning oid.
					result.setValue(kObjectId2.equals(anObjectId) ? isInWarning : isInFault);
				}
				else //theCachedTemp is null
				{
					throw new NotInitializedException();
				}
				break;

			// availability
			case 1:
				result.setValue( null == theCachedTemp ? kNotAvailable : kAvailable);
				break;

			default:
				result.setError();
				break;
		}

		return(result);
	}

	/**
	 * Respond to a data change
	 *@param anObjectId the object id of the data that changed
	 *@param aValue the new value
	 *@return Vector of Events
	 */
	public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
	{
    Vector events = new Vector();
    // Values are not null-checked here: a null temperature or threshold with a matching oid throws
    // NullPointerException when copied. Each value must be a Float or the cast throws.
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
	 * Purpose: 
	 *    grabs the temp values and checks them with the threshold to determine the
	 *    correct state.
	 *@param aValue the new value
	 *@return Vector of Events
	 */
	private Vector processTempChange(Float aValue)
	{
		Vector events = new Vector();

		// grab input and assign value
		if(theCachedTemp == null || theCachedTemp.equals(aValue) == false)
		{
			// Missing thresholds are fetched on every changed reading until a fetch succeeds.
			// Failures are silent and leave the threshold null, so checks that need it stay false.
			if (theCachedHiThreshold == null)
			{
				try
				{
					GetResult aResult = thePowerSource.getNonCached(kHiTempThresholdId);
					if(!aResult.hasError())
						theCachedHiThreshold = (Float)aResult.getValue();
				}
				catch (Exception e)
				{
				}				
			}

			if (theCachedWarningThreshold == null)
			{
				try
				{
          GetResult aResult = thePowerSource.getNonCached(kWarningTempThresholdId);
          if(!aResult.hasError())
            theCachedWarningThreshold = (Float)aResult.getValue();
				}
				catch (Exception e)
				{
				}
			}
				
			// store the temp value
			theCachedTemp = new Float(aValue.floatValue());
			// need to check certian values to determine if any events
			// need to be sent out.
			events.addAll(checkViolations());
		}

		return events;
	}

	/**
	 * (process Threshold event)
	 * Purpose: 
	 *    Assigns the new threshold value and checks for any events to be sent.
	 * @param: aValue the new threshold value
	 * @param: type the type of threshold level
	 */
	private Vector processThresholdChange(Float aValue, String type)
	{
		Vector events = new Vector();

		// The tag decides which branch runs, so at most one threshold is updated and checked per
		// call. An equal value causes no check.
		if((theCachedHiThreshold == null || theCachedHiThreshold.equals(aValue) == false)
				&& type.equals(kHiTemp) )
		{
			// store the hi threshold value
			theCachedHiThreshold = new Float(aValue.floatValue());
			events.addAll(checkViolations());
		}

		if((theCachedWarningThreshold == null || theCachedWarningThreshold.equals(aValue) == false)
				&& type.equals(kWarningTemp))
		{
			// store the warning threshold value
			theCachedWarningThreshold = new Float(aValue.floatValue());
			events.addAll(checkViolations());
		}
		
		return events;
	}

	/**
	 * This method decides whether the Data Source is in
	 * Fault, Normal or Warning state and generates events accordingly and 
	 * sets the internal state condition flags.
	 * Also sets theLastEvent so that it can be used to clear events
	 */
	private Vector checkViolations()
	{
		Vector events = new Vector();
		Event tmpEvent = null;

		// At most one transition happens per call, and the branches are tried in this order.
		// isWarning needs the temperature below the high threshold, so it and isHiExceeded are
		// never both true. Example with warning 40 and high 50: 45 enters Warning, 50 enters
		// Fault, and 39.9 returns to Normal. From Fault, a reading of 45 moves to Warning, not
		// straight to Normal. If a needed threshold is null, the state does not move and no event
		// is sent.
		if((isInFault==false && isInWarning==false) && isWarning())
		{
			//Normal to Warning
			isInWarning = Boolean.TRUE;
			undoLastEvent(events, theLastEvent);
			tmpEvent = makeEvent(kWarningEventId);
			events.addElement(tmpEvent);
			theLastEvent = tmpEvent;
		}
		else if ( isInFault==false && isInWarning==true && isHiExceeded())
		{
			//Warning to Fault
			isInFault = Boolean.TRUE;
			isInWarning = Boolean.FALSE;
			undoLastEvent(events, theLastEvent);
			tmpEvent = makeEvent(kFaultEventId);
			events.addElement(tmpEvent);
			theLastEvent = tmpEvent;
		}
		else if ( isInFault==false && isInWarning==false && isHiExceeded())
		{
			//Normal to Fault
			isInFault = Boolean.TRUE;
			undoLastEvent(events, theLastEvent);
			tmpEvent = makeEvent(kFaultEventId);
			events.addElement(tmpEvent);
			theLastEvent = tmpEvent;
		}
		else if ( isInFault==false && isInWarning==true && isNormal() )
		{
			//Warning to normal
			isInWarning = Boolean.FALSE;
			undoLastEvent(events, theLastEvent);
			tmpEvent = makeEvent(kNormalEventId);
			events.addElement(tmpEvent);
			theLastEvent = tmpEvent;
		}
		else if ( isInFault==true && isInWarning==false && isWarning() )
		{
			//Fault to Warning
			isInFault = Boolean.FALSE;
			isInWarning = Boolean.TRUE;
			undoLastEvent(events, theLastEvent);
			tmpEvent = makeEvent(kWarningEventId);
			events.addElement(tmpEvent);
			theLastEvent = tmpEvent;
		}
		else if ( isInFault==true && isInWarning==false && isNormal() )
		{
			//Fault to Normal
			isInFault = Boolean.FALSE;
			undoLastEvent(events, theLastEvent);
			tmpEvent = makeEvent(kNormalEventId);
			events.addElement(tmpEvent);
			theLastEvent = tmpEvent;
		}
		return events;

	}


	/**
	 * This method will check to see if the temperature has exceeded a high level
	 */
	private boolean isHiExceeded()
	{
		// The high check is inclusive: a reading equal to the threshold counts as exceeded.
		boolean retStat = false;

		// if more or equal to the high threshold
		if ((theCachedHiThreshold != null) && ( theCachedTemp != null) && 
				(theCachedTemp >= theCachedHiThreshold))
		{
			retStat = true;
		}

		return retStat;
	}

	/**
	 * This method will check to see if the temperature is in the warning range
	 */
	private boolean isWarning()
	{
		// This needs both thresholds; with no high threshold the object can never enter Warning.
		boolean retStat = false;

		// if more then the warning level AND less then hiThreshold
		if ((theCachedWarningThreshold != null) && 
				(theCachedHiThreshold != null) &&
				( theCachedTemp != null) && 
				(theCachedTemp >= theCachedWarningThreshold) &&
				(theCachedTemp < theCachedHiThreshold))
		{
			retStat = true;
		}

		return retStat;
	}

	/**
	 * This method will check to see if the temperature is normal
	 */
	private boolean isNormal()
	{
		// Only the warning threshold is needed here; without it, Warning and Fault can never
		// return to Normal.
		boolean retStat = false;

		// if less then the warning level
		if ((theCachedWarningThreshold != null) && ( theCachedTemp != null) && 
				(theCachedTemp < theCachedWarningThreshold))
		{
			retStat = true;
		}
		return retStat;
	}
}
