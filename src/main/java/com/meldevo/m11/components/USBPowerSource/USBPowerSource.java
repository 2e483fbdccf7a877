/*
 * Wraps an IndependentPowerSource as an M11 component, a data source and an event consumer. init
 * reads a device URL from permanent storage under this component's ID. It then builds a device
 * translator, a data object creator and a device detector through USBFactory, each taking the ones
 * built before it, and hands all three with the configuration to a new IndependentPowerSource. A
 * shared integer state (1 stopped, 2 running, 3 suspended) gates get and set: they are forwarded
 * only in state 2, and otherwise an error result comes back. Communication starts, suspends and
 * resumes only on the three events that update handles, and stop tears the device objects down.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerResume;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerSuspend;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This component is responsible for running the USBPowerSource protocol.
 */
public class USBPowerSource implements IComponent, IM11Component, IEventConsumer, IDataSource {

	private static final String kComponentName = "USBPowerSource";
	private static final String kComponentVersion = "1.0.0";
	/**
	 * Serves both as the key for this component's entries in permanent storage and as the ID given
	 * to Configuration.
	 */
	private static final ComponentID kComponentID = new ComponentID(kComponentName);

	/**
	 * Holds the producers added by registerEventProducer; a Vector keeps duplicates, so a producer
	 * registered twice is held twice.
	 */
	private Vector theEventProducers = new Vector();

	/**
	 * Holds the life-cycle state as an int: 1 after construction and stop, 2 after start and
	 * resume, 3 after suspend; get and set compare it against 2.
	 */
	private M11ComponentSynchronizer theState;

	private IPermanentStorage thePermanentStorage;
	private IConfiguration theConfiguration;

	/**
	 * Built in init and cleared in stop; get, set, getSupportedOids and update forward to it, and
	 * getInterface hands it out as the event producer.
	 */
	private IndependentPowerSource theIndependentPowerSource;
	private IDataObjectCreator theDataObjectCreator;
	private IDeviceTranslator theDeviceTranslator;
	private IDeviceDetector theDeviceDetector;

/*****************************************************************************/

	/**
	 * Constructs a new USBPowerSource.
	 */
	public USBPowerSource() {
		if (M11Debug.Invocations) { M11Debug.enter(this); }
		if (M11Debug.Development) { M11Debug.log(kComponentName + " constructed"); }

		// state 1: stopped
		theState = new M11ComponentSynchronizer(1);

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	/**
	 * Only M11Component.kOid is answered, with this object; any other ID throws, so the data
	 * source and event interfaces have to be obtained through getInterface.
	 */
	public Object getInstanceOf(ObjectId anInterfaceID) throws InvalidObjectIdException {
		if (M11Debug.Invocations) { M11Debug.enter(this); }
		Object result = null;

		if (anInterfaceID.equals(M11Component.kOid)) {
			result = this;
			if (M11Debug.Invocations) { M11Debug.exit(this); }
			return result;
		}

		throw new InvalidObjectIdException("getInstanceOf: Invalid Instance");
	}

	/**
	 * Sets up communication and links between various device components.
	 */
	public void init(IPermanentStorage aPermanentStorage) throws ComponentFailureException {
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// A null storage fails at once, since both the configuration and the device URL come from
		// it.
		if (null != aPermanentStorage) {

			thePermanentStorage = aPermanentStorage;

			theConfiguration = new Configuration(thePermanentStorage, kComponentID);

			String deviceURL;

			// Any exception here, including a ClassCastException if the stored value is not a
			// String, becomes a ComponentFailureException, so init never goes on without a URL.
			try {
				deviceURL = (String) thePermanentStorage.readData(kComponentID, "DeviceURL");
			}
			catch (Exception ex) {
				if (M11Debug.Development) { M11Debug.log("init: Unable to determine device URL"); }
				throw new ComponentFailureException("init: Unable to determine device URL");
			}

			// The three factory calls must run in this order, because the creator needs the
			// translator and the detector needs both; a null from any of them aborts init with a
			// message naming the part that failed.
			theDeviceTranslator = USBFactory.createDeviceTranslator(deviceURL, theConfiguration);

			if (null != theDeviceTranslator) {
				theDataObjectCreator = USBFactory.createDataObjectCreator(deviceURL, theConfiguration, theDeviceTranslator);
				if (null != theDataObjectCreator) {
					theDeviceDetector = USBFactory.createDeviceDetector(deviceURL, theDeviceTranslator, theDataObjectCreator);
					if (null == theDeviceDetector) {
						if (M11Debug.Development) { M11Debug.log("init: Unable to create dev detector for " + deviceURL); };
						throw new ComponentFailureException("init: Unable to create dev detector for " + deviceURL);
					}
				}
				else {
					if (M11Debug.Development) { M11Debug.log("init: Unable to create DOC for " + deviceURL); };
					throw new ComponentFailureException("init: Unable to create DOC for " + deviceURL);
				}
			}
			else {
					if (M11Debug.Development) { M11Debug.log("init: Unable to create dev xlator for " + deviceURL); };
				throw new ComponentFailureException("init: Unable to create dev xlator for " + deviceURL);
			}

			// Both the constructor and init of the power source are wrapped, so any failure
			// surfaces only as ComponentFailureException; because the assignment comes first, the
			// field still holds the object if its init throws.
			try {
				theIndependentPowerSource = new IndependentPowerSource(theConfiguration, theDeviceTranslator, theDataObjectCreator, theDeviceDetector);
				theIndependentPowerSource.init();
			}
			catch (Exception ex) {
				if (M11Debug.Development) { M11Debug.log("init: Independent PowerSource failure"); }
				throw new ComponentFailureException("init: Independent PowerSource failure");
			}
		}
		else {
			if (M11Debug.Development) { M11Debug.log("init: Permanent Storage was null"); }
			throw new ComponentFailureException("init: Permanent Storage was null");
		}

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	/**
	 * Start the USBPowerSource protocol run.
	 */
	public void start() throws ComponentFailureException {
		// Only moves the state to running; no communication starts here, since that waits for the
		// AllComponentsStarted event in update.
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// state 2: running
		theState.setState(2);

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	/**
	 * The temporary storage argument is ignored, so this behaves exactly like start().
	 */
	public void start(ITemporaryStorage aConfigurator) throws ComponentFailureException {
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		start();

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	/**
	 * Stop the USBPowerSource protocol run.
	 */
	public void stop() {
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// state 1: stopped
		theState.setState(1);

		// Communication is stopped before the references are dropped, while the power source is
		// still reachable; the null check covers a stop that comes before a successful init.
		if (theIndependentPowerSource != null) {
			theIndependentPowerSource.stopCommunicating();
		}

		// After these lines, init has to run again to rebuild the device objects before the power
		// source can be used.
		theIndependentPowerSource = null;
		theDataObjectCreator = null;
		theDeviceTranslator = null;
		theDeviceDetector = null;

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	/**
	 * Ignores the argument and behaves exactly like stop().
	 */
	public void stop(ITemporaryStorage aConfigurator) {
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		stop();

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	/**
	 * Suspend the USBPowerSource protocol run.
	 */
	public void suspend() {
		// State 3 makes get and set return error results but leaves communication alone; OS
		// suspend events are handled separately in update.
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// state 3: suspended
		theState.setState(3);

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	/**
	 * Resume the USBPowerSource protocol run.
	 */
	public void resume() {
		// Sets running whatever the prior state was, so a resume after stop also lets get and set
		// forward again.
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// state 2: running
		theState.setState(2);

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

/*****************************************************************************/
	// <interface>IDataSource</interface>

	public Object getInterface(ObjectId anInterfaceID)
			throws InvalidObjectIdException {

		// DataSource and EventConsumer resolve to this object, while EventProducer resolves to the
		// power source, so events come from it rather than from this component; that value is null
		// before init and after stop.
		if (M11Debug.Invocations) { M11Debug.enter(this); }
		Object requestedInterface = null;

		if (anInterfaceID.equals(DataSource.kOid)) {
			requestedInterface = this;
		} else if (anInterfaceID.equals(EventProducer.kOid)) {
			requestedInterface = theIndependentPowerSource;
		} else if (anInterfaceID.equals(EventConsumer.kOid)){
			requestedInterface = this;
		} else { // bad interface
			if (M11Debug.Development) {
				M11Debug.log("getInterface: bad interfac ID (anInterfaceID:" + anInterfaceID.toString() + ")");
			}
			throw new InvalidObjectIdException("Interface Not Supported");
		}

		if (M11Debug.Invocations) { M11Debug.exit(this); }
		return requestedInterface;
	}

	public void registerEventProducer(IEventProducer anEventProducer) {
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// A null producer is ignored without error.
		if (anEventProducer != null) {
			theEventProducers.addElement(anEventProducer);
		}

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

	public void unRegisterEventProducer(IEventProducer anEventProducer) {
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// removeElement drops only the first matching entry, so a producer registered twice must
		// be unregistered twice.
		if (anEventProducer != null) {
			theEventProducers.removeElement(anEventProducer);
		}

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}

/*****************************************************************************/
	// <interface>IEventConsumer</interface>

	public Enumeration getConsumedEvents() {
		// A new Vector is built on each call; these three IDs are exactly the ones update acts on.
		if (M11Debug.Invocations) { M11Debug.enter(this); }
		Vector events = new Vector();
		events.addElement(AllComponentsStarted.kOid);
		events.addElement(OSPowerSuspend.kOid);
		events.addElement(OSPowerResume.kOid);
		if (M11Debug.Invocations) { M11Debug.exit(this); }
		return events.elements();
	}

	public String getComponentName() {
		if (M11Debug.Invocations) { M11Debug.enter(this); }
		if (M11Debug.Invocations) { M11Debug.exit(this); }
		return kComponentName;
	}

	public ComponentID getComponentID() {
		if (M11Debug.Invocations) { M11Debug.enter(this); }
		if (M11Debug.Invocations) { M11Debug.exit(this); }
		return kComponentID;
	}

	public String getComponentVersion() {
		if (M11Debug.Invocations) { M11Debug.enter(this); }
		if (M11Debug.Invocations) { M11Debug.exit(this); }
		return kComponentVersion;
	}

/*****************************************************************************/
	// <interface>IDataSource</interface>

	public GetResult get(ObjectId anObjectId)
			throws InvalidObjectIdException,
			       CommunicationException {

			// The one-argument form forwards with a get type of 0. When the state is anything but
			// 2, for example 3 after suspend, a fresh GetResult is marked as an error and returned
			// instead of throwing.
			if (M11Debug.Invocations) { M11Debug.enter(this); }

			GetResult result = new GetResult();

			if (theState.getState() == 2) {
				result = theIndependentPowerSource.get(anObjectId, 0);
			}
			else {
				if (M11Debug.Development) {
					M11Debug.log("Get: PowerSource not Running");
				}
				result.setError();
			}

			if (M11Debug.Invocations) { M11Debug.exit(this); }
			return result;
	}

	public GetResult get(ObjectId anObjectId, int aGetType)
			throws InvalidObjectIdException,
			       CommunicationException {

			// Applies the same gate as get(ObjectId), but passes the caller's get type through
			// unchanged.
			if (M11Debug.Invocations) { M11Debug.enter(this); }

			GetResult result = new GetResult();

			if (theState.getState() == 2) {
				result = theIndependentPowerSource.get(anObjectId, aGetType);
			}
			else {
				if (M11Debug.Development) {
					M11Debug.log("Get: PowerSource not Running");
				}
				result.setError();
			}

			if (M11Debug.Invocations) { M11Debug.exit(this); }
			return result;
	}

	public GetResult get(ObjectId anObjectId, Object anObject)
			throws InvalidObjectIdException,
			       CommunicationException {

			// Applies the same gate again and forwards the extra object to the power source's
			// two-argument get.
			if (M11Debug.Invocations) { M11Debug.enter(this); }

			GetResult result = new GetResult();

			if (theState.getState() == 2) {
				result = theIndependentPowerSource.get(anObjectId, anObject);
			}
			else {
				if (M11Debug.Development) {
					M11Debug.log("Get: PowerSource not Running");
				}
				result.setError();
			}

			if (M11Debug.Invocations) { M11Debug.exit(this); }
			return result;
	}

	public SetResult set(ObjectId anObjectId, Object aValue)
			throws InvalidValueException,
			       InvalidObjectIdException,
			       CommunicationException {

			// When the state is not 2, a new SetResult is marked unsuccessful instead of being
			// forwarded.
			if (M11Debug.Invocations) { M11Debug.enter(this); }

			SetResult result = new SetResult();

			if (theState.getState() == 2) {
				result = theIndependentPowerSource.set(anObjectId, aValue);
			}
			else {
				if (M11Debug.Development) {
					M11Debug.log("Set: PowerSource not running");
				}
				result.setSuccessful(false);
			}

			if (M11Debug.Invocations) { M11Debug.exit(this); }
			return result;
	}

	public Enumeration getSupportedOids() {
		// Unlike get and set, this is not gated by state and reads straight from the power source.
		if (M11Debug.Invocations) { M11Debug.enter(this); }

    if (M11Debug.Invocations) { M11Debug.exit(this); }
    return theIndependentPowerSource.getSupportedOids();
  }

/*****************************************************************************/
	// <Interface>IEventConsumer</Interface>
	public void update(Event anEvent) {
		// Null events, inactive events, events without an ID and events with any other ID are
		// ignored; the three IDs handled here match getConsumedEvents.
		if (M11Debug.Invocations) { M11Debug.enter(this); }

		// Check to make sure that the event is active
		if ((null != anEvent) && (anEvent.isActive())) {
			ObjectId eventOid = anEvent.getObjectId();
			if (null != eventOid) {

				// If this is the AllComponentsStarted event begin communications
				if (AllComponentsStarted.kOid.equals(eventOid)) {
					// Communication begins only here, once all components have started, not in
					// start().
					theIndependentPowerSource.startCommunicating();
				}

				else if (OSPowerSuspend.kOid.equals(eventOid)) {
					// Driven by the OS power event, separately from suspend(), which changes only
					// the state.
					theIndependentPowerSource.suspendCommunicating();
				}

				else if (OSPowerResume.kOid.equals(eventOid)) {
					theIndependentPowerSource.resumeCommunicating();
				}

			}
		}

		if (M11Debug.Invocations) { M11Debug.exit(this); }
	}
}
