/*
 * Tracks why the power source is in bypass by following two Boolean tags, the bypass-by-command
 * tag and the internal-fault tag, and serves the resulting reason and bypass status through
 * getData. dataChangeNotify sends each tag change to its own processor. Both processors read and
 * write the same two cached fields, moving them between not-in-bypass and in-bypass and emitting
 * one bypass event per transition. Only the tag that started a bypass can end it.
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
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassEnded;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassInternalFault;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassMaintenance;
import com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassUserInitiated;
import com.meldevo.m11.ds.powersource.bypass.BypassReason;
import com.meldevo.m11.ds.powersource.bypass.BypassState;
import com.meldevo.m11.ds.powersource.bypass.InBypassByCommand;
import com.meldevo.m11.ds.powersource.bypass.InternalFaultState;

import java.util.Vector;

public class BypassReasonState extends BaseStateDataObject
implements IReadableDataObject, IStateDataObject
{
	private static final ObjectId kObjectId = BypassReason.kOid;
	
	private static final ObjectId kBypassStateId = BypassState.kOid;

	/**
	 * Reason codes, returned as an Integer for the BypassReason oid.
	 */
	private static final int kReasonNone				= 1;
	private static final int kReasonHardware			= 2;
	private static final int kReasonSwitched			= 3;
	private static final int kReasonSoftware			= 4;

	/**
	 * Bypass state enumeration
	 */
	private static final int kInBypass					= 3;
	/**
	 * Status codes, returned as an Integer for the BypassState oid.
	 */
	private static final int kNotInBypass				= 2;
	private static final int kUnknownBypass				= 1;
	
	private static final ObjectId kMaintEventId			= BypassMaintenance.kOid;
	private static final ObjectId kFaultEventId			= BypassInternalFault.kOid;
	private static final ObjectId kUserEventId			= BypassUserInitiated.kOid;
	private static final ObjectId kNormalEventId		= BypassEnded.kOid;
	private static final ObjectId kBypassStateOid		= BypassState.kOid;

	private static final ObjectId kBypassByCommandOid = InBypassByCommand.kOid;
	private static final ObjectId kBypassInternalFaultOid = InternalFaultState.kOid;
	
	private static final String kDataObjectName = "BypassReasonState";
	
	private IPowerSourceDataSource thePowerSource;
	
	/**
	 * Both fields start as no reason and not in bypass, so the first asserted tag of either kind
	 * enters bypass. Because these fields always hold a value, getData never throws
	 * NotInitializedException.
	 */
	private int theCachedReason = kReasonNone;
	private int theCachedBypassStatus = kNotInBypass;
	
	public BypassReasonState(IPowerSourceDataSource aPowerSource)
	{
		super();
		thePowerSource = aPowerSource;
		setDataObjectName(kDataObjectName);

		// Add supported oids.
		addSupportedOid(kObjectId);
		// One object serves both oids, so getData has to tell them apart by oid.
		addSupportedOid(kBypassStateId);
	}

	public GetResult getData( ObjectId anObjectId, int aGetType)
	throws InvalidObjectIdException, NotInitializedException
	{
		// Reject oids this object does not support
		if( !supportsOid(anObjectId)) 
		{
			if (M11Debug.Development ) 
			{
				M11Debug.log("BypassReasonState invalid oid exception" );
			}
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();

		switch( aGetType )
		{
		// current value
		case 0:
			// Picks the cached field by oid. For example, after the command tag goes true this
			// returns 4 for BypassReason and 3 for BypassState.
			if( anObjectId.equals(kObjectId) ) 
			{
				result.setValue(new Integer(theCachedReason));
			}
			else if( anObjectId.equals(kBypassStateId))
			{
				result.setValue(new Integer(theCachedBypassStatus));
			}
			break;
			// availability
			case 1:
				// Availability does not depend on state because both cached fields always hold a
				// value.
				result.setValue(kAvailable);
				break;
		default:
			result.setError();
			break;
		}
		return result;
	}

	public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
	{
		// The Vector is created up front, so callers always get one back. It stays empty when no
		// transition happens, including for null values, non-Boolean values and unrelated oids.
		Vector events = new Vector();

		if( aValue != null )
		{
			if( kBypassByCommandOid.equals(anObjectId) )
			{
				processReasonByCommand(events, aValue);
			}
			else if( kBypassInternalFaultOid.equals(anObjectId) )
			{
				processReasonInternalFault(events, aValue);
			}
		}
		return events;
	}
	
	/**
	 * While a software bypass is active, only a false tag ends it, with BypassEnded. While not in
	 * bypass, only a true tag starts a software bypass, with BypassUserInitiated. During a
	 * hardware bypass this tag is ignored either way.
	 */
	private void processReasonByCommand(Vector anEventList, Object aValue)
	{
		// Are we currently in bypass?
		if( theCachedBypassStatus == kInBypass )
		{
			// If so, is it a software bypass?
			if( theCachedReason == kReasonSoftware )
			{
				// If the tag is deasserted then we are about to exit bypass.
				if (null != aValue && aValue instanceof Boolean)
				{
					Boolean new_value = (Boolean)aValue;
					if( false == new_value)
					{
						theCachedBypassStatus = kNotInBypass;
						theCachedReason = kReasonNone;

						// Report normal event
						Event new_event = makeEvent(kNormalEventId);
						// The previous event goes to undoLastEvent before the new one is added,
						// and theLastEvent then tracks the new event for the next transition.
						undoLastEvent(anEventList, theLastEvent);
						anEventList.addElement(new_event);
						theLastEvent = new_event;
					}
					
				}
			}
		}
		// Otherwise check whether we are not in bypass
		else if( theCachedBypassStatus == kNotInBypass )
		{
			if (null != aValue && aValue instanceof Boolean)
			{
				Boolean new_value = (Boolean)aValue;
				// If the tag is asserted then we are about to enter software bypass
				if( true == new_value)
				{
					theCachedBypassStatus = kInBypass;
					theCachedReason = kReasonSoftware;

					// Report user initiated bypass
					Event new_event = makeEvent(kUserEventId);
					undoLastEvent(anEventList, theLastEvent);
					anEventList.addElement(new_event);
					theLastEvent = new_event;
				}
				
			}
		}
	}
	
	/**
	 * Works the same way for the hardware reason. For example, when not in bypass, a true fault
	 * tag sets status 3 and reason 2 and emits BypassInternalFault. Command tag changes are then
	 * ignored until the fault tag goes false, which emits BypassEnded and restores status 2 and
	 * reason 1.
	 */
	private void processReasonInternalFault(Vector anEventList, Object aValue)
	{
		// Are we currently in bypass?
		if( theCachedBypassStatus == kInBypass )
		{
			// If so, is it a hardware bypass?
			if( theCachedReason == kReasonHardware )
			{
				// If the tag is deasserted then we are about to exit bypass.
				if (null != aValue && aValue instanceof Boolean)
				{
					Boolean new_value = (Boolean)aValue;
					if( false == new_value)
					{
						theCachedBypassStatus = kNotInBypass;
						theCachedReason = kReasonNone;

						// Report normal event
						Event new_event = makeEvent(kNormalEventId);
						undoLastEvent(anEventList, theLastEvent);
						anEventList.addElement(new_event);
						theLastEvent = new_event;
					}
					
				}
			}
		}
		// Otherwise check whether we are not in bypass
		else if( theCachedBypassStatus == kNotInBypass )
		{
			if (null != aValue && aValue instanceof Boolean)
			{
				Boolean new_value = (Boolean)aValue;
				// If the tag is asserted then we are about to enter hardware bypass
				if( true == new_value)
				{
					theCachedBypassStatus = kInBypass;
					theCachedReason = kReasonHardware;

					// Report hardware bypass mode
					Event new_event = makeEvent(kFaultEventId);
					undoLastEvent(anEventList, theLastEvent);
					anEventList.addElement(new_event);
					theLastEvent = new_event;
				}
				
			}
		}
	}
}
