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
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationEstablished;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLost;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLostWhileOnBattery;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationNotEstablished;
import com.meldevo.m11.ds.powersource.communication.CommunicationStatus;
import com.meldevo.m11.ds.powersource.device.DetectDevice;
import com.meldevo.m11.ds.powersource.state.StatusRegister;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 *
 * <P><STRONG>Abstract:</STRONG>
 * Communiction status data object.  This data object maintains a communication state of established or
 * not established values according to the existence of the communication fault.
 * In the case of a fault while on battery we will post a CommunicationLostWhileOnBattery
 * instead of  a CommunicationLost event.  A fault during initialization is handled by a
 * separate event.
 *
 * <P><STRONG>Design Information:</STRONG>
 * See abstract above
 *
 * */
public class CommState 
extends BaseStateDataObject 
implements IReadableDataObject, IStateDataObject
{
	/// The IPowerSourceDataSource interface is our link to the data source.
	private IPowerSourceDataSource thePowerSourceDataSource;

	/// Cache of the current state.
	private Integer theCachedValue = null;

	/**
	 * Previous event posted by this object, handed to undoLastEvent before each new event is
	 * queued.
	 */
	private Event theLastEvent = null;
	/**
	 * Read only when communication is lost. The status register must therefore report battery mode
	 * before the DetectDevice fault arrives, or the plain CommunicationLost event is posted.
	 */
	private boolean theCachedOnBatteryStatus = false;
	
	/// the representations of the various states. The communications not established comes into play during initialization 
	private static final ObjectId kNormalEventId 	= CommunicationEstablished.kOid;
	private static final ObjectId kFaultEventId 	= CommunicationLost.kOid;
	private static final ObjectId kFaultBattEventId	= CommunicationLostWhileOnBattery.kOid;
	private static final ObjectId kFaultInitEventId	= CommunicationNotEstablished.kOid;
	private static final ObjectId kDeviceDetectId = DetectDevice.kOid;
	private static final ObjectId kStatusRegisterId = StatusRegister.kOid;

	/// Private values - not to be exposed
	private static final int kDeviceResponding 		= 1;
	/**
	 * Only the value 2 counts as a fault. Any other DetectDevice integer is treated as responding.
	 */
	private static final int kDeviceNotResponding	= 2;
	private static final int kCommEstablished 		= 1;
	private static final int kCommNotEstablished	= 2;
	
	/// Constants
	private static final String kDataObjectName	= "CommunicationStatus";
	private static final ObjectId kObjectId 	= CommunicationStatus.kOid;

	/**
	 * Constructor
	 */
	public CommState(IPowerSourceDataSource aPowerSourceDataSource)
	{
		super();
		// Hold onto the reference to the data source.
		thePowerSourceDataSource = aPowerSourceDataSource;
		setDataObjectName(kDataObjectName);

		// Add supported oids.
		addSupportedOid(kObjectId);
	}

    public GetResult getData( ObjectId anObjectId, int aGetType)
	throws InvalidObjectIdException, NotInitializedException
    {
        // Since we can only handle a single oid
		if( !supportsOid(anObjectId))
		{
			DEBUG.Trace("CommunicationStatus invalid oid exception" );
            throw new InvalidObjectIdException();
		}

        GetResult result = new GetResult();

		switch( aGetType )
		{
		// current value
		case 0:
			// Null until the first DetectDevice value arrives, so reads fail before the first poll
			// result.
			if(null == theCachedValue)
			{
				throw new NotInitializedException();
			}
			result.setValue(theCachedValue);
			break;
        // availability
        case 1:
            result.setValue(theCachedValue == null ? kNotAvailable : kAvailable);
            break;
		// non-OEM formatter
		case 3:
			result.setValue(new TranslatingFormatter(this));
			break;
		default:
			result.setError();
			break;
		}
		return result;
    }
    
    /**
     * Returns null for status register changes, null values and other oids. Returns an empty
     * Vector when a DetectDevice value causes no transition.
     */
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
    {
        Vector ret_events = null;

        if (aValue != null)
        {
            // check if its a device detect change. If so just update the state
            if (kDeviceDetectId.equals(anObjectId) && aValue instanceof Integer)
            {
                ret_events = new Vector();
                if(((Integer)aValue).intValue() == kDeviceNotResponding ) 
                {
                    ret_events = transitionToFault();
                }
                 else
                {
                    ret_events = transitionToNoFault();
                }
            }
            else if(kStatusRegisterId.equals(anObjectId) && aValue instanceof Integer )
            {
                // Status register updates only refresh the on-battery flag and post no event. A
                // communication event already posted is not relabeled.
                StatusRegisterData new_reg = new StatusRegisterData(((Integer)aValue));

                // UPS mode 2 means running on battery
                theCachedOnBatteryStatus = new_reg.getUpsMode() == 2? true : false;
            }
        } 
        return ret_events;
    }

	/**
	 * Transition to no fault state.
	 * @return vector containing events that need to be posted.
	 */
	private Vector transitionToNoFault()
	{
		Vector trans_events = new Vector();

		// Null counts as not established, so the first responding report posts
		// CommunicationEstablished. A repeat while established posts nothing.
		if ((theCachedValue==null) || (theCachedValue.intValue() == kCommNotEstablished))
		{
			Event new_event = makeEvent(kNormalEventId);
			undoLastEvent(trans_events, theLastEvent);
			trans_events.addElement(new_event);
			theLastEvent = new_event;
			// Value 1 is what getData returns from now on.
			theCachedValue = new Integer(kCommEstablished);
			if (OEMDebug.OEM) OEMDebug.log("- CommEstablished" );
		}
		
		return trans_events;
	}

	/**
	 * Transition to fault state.
	 * @return vector containing events that need to be posted.
	 */
	private Vector transitionToFault()
	{
		Vector trans_events = new Vector();

		// A repeated not-responding report while already not established posts nothing.
		if ((theCachedValue==null) || (theCachedValue.intValue() == kCommEstablished))
		{
			Event new_event = null;
			
			// A fault before any successful contact is reported as CommunicationNotEstablished and
			// never as lost.
			if ( theCachedValue == null )
			{
				new_event = makeEvent(kFaultInitEventId);
			}
			else 
			{
				// For example, a status register value with UPS mode 2 followed by DetectDevice 2,
				// while established, posts CommunicationLostWhileOnBattery.
				if( theCachedOnBatteryStatus )
				{
					new_event = makeEvent(kFaultBattEventId);
				}
				else
				{
					new_event = makeEvent(kFaultEventId);
				}
			}
			undoLastEvent(trans_events, theLastEvent);
			trans_events.addElement(new_event);
			theLastEvent = new_event;
			theCachedValue = new Integer(kCommNotEstablished);
			if (OEMDebug.OEM) OEMDebug.log("- CommNotEstablished " + new_event.toString());
		}
		
		return trans_events;
	}
}
