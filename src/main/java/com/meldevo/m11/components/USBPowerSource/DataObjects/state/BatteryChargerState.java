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
import com.meldevo.m11.ds.events.flexEvents.powerSource.device.BatteryChargerFailure;
import com.meldevo.m11.ds.events.flexEvents.powerSource.device.BatteryChargerNormal;
import com.meldevo.m11.ds.powersource.state.VoltageNotRegulated;

import java.util.Vector;

/**
 *
 * <P><STRONG>Abstract</STRONG><BR>
 * BatteryChargerState reports the battery charger failure state.  It follows the
 * VoltageNotRegulated value: when the voltage is not regulated a battery charger failure
 * event is raised, and when it becomes regulated again a battery charger normal event is raised.
 */
public class BatteryChargerState
extends BaseStateDataObject 
implements IReadableDataObject, IStateDataObject
{
	/// Reference to the data source.
	private IPowerSourceDataSource thePowerSource;

	/// If the cached value is NULL we are uninitialized otherwise we have a state.
	private Boolean theCachedValue = Boolean.FALSE;
	
	/// Event to report a fault. 
	private static final ObjectId kFaultEventId		= BatteryChargerFailure.kOid;

	/// Event to report a normal state
	private static final ObjectId kNormalEventId	= BatteryChargerNormal.kOid;

	/// Oid used for list processing. Not exposed outside of this object
	private static final ObjectId kVoltageNotRegulated = VoltageNotRegulated.kOid;
	
	/// The common name of this component
	private static final String kDataObjectName		= "BatteryChargerState";
	
	/// This components object id.
	private static final ObjectId kObjectId 		= com.meldevo.m11.ds.powersource.device.BatteryChargerFailure.kOid;
	
	/**
	 * Only the charger failure oid is served. VoltageNotRegulated is consumed through
	 * dataChangeNotify but is never added as a supported oid.
	 */
	public BatteryChargerState(IPowerSourceDataSource aPowerSource)
	{
		super();
		// Hold onto the reference to the data source.
		thePowerSource = aPowerSource;
		setDataObjectName(kDataObjectName);

		// Add supported oids.
		addSupportedOid(kObjectId);
	}

	/**
	 * @throws com.meldevo.m11.arch.InvalidObjectIdException
	 * @throws com.meldevo.m11.components.USBPowerSource.NotInitializedException
	 */
	public GetResult getData(	ObjectId anObjectId, int aGetType) 
						throws 	InvalidObjectIdException,
								NotInitializedException {
							
		// Since we can only handle a single oid
		if( !supportsOid(anObjectId)) 
		{
			DEBUG.Trace("BatteryChargerState invalid oid exception" );
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();

		switch( aGetType )
		{
		// current value
		case 0:
			// Guards the null (uninitialized) state described on the field. The field starts as
			// FALSE here, and only Boolean values are stored into it.
			if(null == theCachedValue) 
			{
				throw new NotInitializedException();
			}
			result.setValue(theCachedValue);
			break;
		// availability
		case 1:
			result.setValue(null != theCachedValue ? kAvailable : kNotAvailable );
			break;
		// non-OEM formatter
		case 3:
			result.setValue(new TranslatingFormatter(this));
			break;
		// not a supported get type 
		default:
			// Get type 2 and any type above 3 come back as an error result, not an exception.
			result.setError();
			break;
		}
		return result;
	} // getData()

	/**
	 * Returns null, not an empty Vector, when there is nothing to post. A value equal to the cache
	 * is ignored, so repeated reports raise no duplicate events. Because the cache starts as
	 * FALSE, an initial FALSE posts no normal event.
	 */
	public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
	{
		Vector events = null;
		Event tmpEvent = null;
		
		// Only event of interest is a change in voltage regulation. 
		if( kVoltageNotRegulated.equals(anObjectId) && 
			aValue instanceof Boolean && 
			!aValue.equals(theCachedValue))
		{
			// If not regulated
			if( aValue.equals(Boolean.TRUE) ) 
			{
				// TRUE means the voltage is not regulated. Since the value differs from the cache,
				// the previous state was FALSE or null.
				tmpEvent = makeEvent(kFaultEventId);
			}
			else if (null != theCachedValue ) 
			{
				tmpEvent = makeEvent(kNormalEventId);
			}

			// Stays null only when FALSE arrives while the cache is null, so there is no earlier
			// fault to return to normal from.
			if (null != tmpEvent)
			{
				events = new Vector();
				// undoLastEvent sees the list first, so anything it adds for the previous event
				// comes before the new one.
				undoLastEvent(events, theLastEvent);
				events.addElement(tmpEvent);
				theLastEvent = tmpEvent;
			}
			
			// The cache follows every changed Boolean, whether or not an event was made.
			theCachedValue = (Boolean)aValue;
		}
		
		return events;
	}


}
