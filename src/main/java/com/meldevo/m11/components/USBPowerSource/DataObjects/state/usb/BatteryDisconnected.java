package com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryReconnected;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;

import java.util.Vector;

/**
 * this class is in charge of keeping track of the state of the battery
 * transitions from disconnected to reconnected and vice versa will be triggered
 * based on dataChangeNotify
 */
public class BatteryDisconnected extends BaseStateDataObject implements
	IReadableDataObject, IStateDataObject {
	// make this a pointer to its power source
	private IPowerSourceDataSource thePowerSourceDataSource;

	// data oids this class uses
	private static final ObjectId kBatteryPresentId = BatteryPresent.kOid;

	/**
	 * Fully qualified because the event class has the same simple name as this class, so importing
	 * it would clash.
	 */
	private static final ObjectId kDisconnectEventId = com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryDisconnected.kOid;

	private static final ObjectId kReconnectEventId = BatteryReconnected.kOid;

	private static final int kBatteryDisconnectedMask = 0x020;

	private static final String kDataObjectName = "BatteryDisconnected";

	/**
	 * Also fully qualified because of the same name clash. This is the only oid getData accepts,
	 * and it is compared with equals rather than supportsOid.
	 */
	private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.BatteryDisconnected.kOid;

	// cached value
	private Boolean theCachedValue = Boolean.FALSE;

	// event data member to store the last event that went out and if there are
	// any in the queue that need to be flushed before this list of events is
	// added
	// they will get undone using the event
	private Event theLastEvent = null;

	// constructor
	public BatteryDisconnected(IPowerSourceDataSource aPowerSourceDataSource) {
		thePowerSourceDataSource = aPowerSourceDataSource;
		setDataObjectName(kDataObjectName);
		addSupportedOid(kObjectId);
	}

	/**
	 * look to see what we can return as we support it just is null or not state
	 * is controlled by transition
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
	    throws InvalidObjectIdException, NotInitializedException {
		// sanity check the value
		if (anObjectId == null || !anObjectId.equals(kObjectId)) {
			throw new InvalidObjectIdException();
		}

		// define
		GetResult result = new GetResult();

		// Get type 0 is the current value and 1 is the availability. Any other type, including an
		// interface request, sets an error rather than throwing.
		switch (aGetType) {
		// current value
		case 0:
			if (theCachedValue != null) {
				result.setValue(theCachedValue);
			}
			else {
				throw new NotInitializedException();
			}
			break;

		// availability
		case 1:
			result.setValue(new Availability(theCachedValue != null));
			break;

		default:
			result.setError();
			break;
		}
		return result;
	}

	/**
	 * handle the data change notification this will get the battery present
	 * value and if the connection state changed it will return the matching
	 * event
	 */
	public Vector dataChangeNotify(ObjectId anObjectId, Object aValue) {
		// construct the return
		Vector events = new Vector();

		// A cached value of TRUE means disconnected. An event is made only when the battery
		// present reading disagrees with it, so repeated identical readings yield none. The
		// previous event is undone first so that at most one of these state events stays pending.
		Event tmpEvent = null;

		// test to see if the object ID is for the Battery present object and
		// set the local status
		if (anObjectId.equals(kBatteryPresentId) && aValue instanceof Boolean) {
			// create temp storing off the unit disconnect state
			Boolean tmpStatus = (Boolean) aValue;

			// now test to see if the value has changed against the cached
			// state, if not no event is generated

			if (!tmpStatus && (theCachedValue == null || !theCachedValue.booleanValue())) {
				// just became disconnected
				// sanity check toi make sure it isn't going to balk at the
				// undoLastEvent
				undoLastEvent(events, theLastEvent);

				// make the event
				tmpEvent = makeEvent(kDisconnectEventId);

				// add the event to the return schedule
				events.addElement(tmpEvent);

				// now set the last event
				theLastEvent = tmpEvent;

				// well set the cached value
				theCachedValue = Boolean.TRUE;
			}
			else if (tmpStatus && (theCachedValue != null && theCachedValue.booleanValue())) {
				// reconnect we can undo the last event with freedom as this
				// will be the only way
				undoLastEvent(events, theLastEvent);

				// now create the new event
				tmpEvent = makeEvent(kReconnectEventId);

				// add the event to the return list
				events.addElement(tmpEvent);

				// and set the last one sent so it can be de-queued if need be
				theLastEvent = tmpEvent;

				// Back to connected, so the next false battery present reading raises a disconnect
				// again.
				theCachedValue = Boolean.FALSE;
			}
		}

		// Never null. An empty vector comes back when the oid, the value type or the state gives
		// no transition.
		return events;
	}
}
