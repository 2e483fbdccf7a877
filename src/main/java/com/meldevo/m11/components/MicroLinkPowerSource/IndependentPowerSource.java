/*
 * Serves power-source data to the framework as a data source and event producer, keeping a map
 * from object id to the data object that answers for it. Reads go straight to the owning data
 * object, while writes are queued on SetRequestRunner and come back through executeCommand to
 * performSetCommand. State data objects turn value changes into events, which go onto EventQueue
 * and reach the single registered consumer through sendEvent. The device detector's callbacks set
 * the communicating flag that decides whether GetRequestRunner polls updatable objects. init()
 * must run after construction to build the runners and register the persistent objects;
 * stopCommunicating tears all of it down, and reset runs stop, then init, then startCommunicating.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IEventGenerator;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11EventGenerator;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommand;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObjectParam;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.TreeMap;
import java.util.Vector;

public class IndependentPowerSource implements com.meldevo.m11.arch.event.IEventProducer, IIndependentPowerSource, IPowerSourceDataSource
{
	/**
	 * The only event consumer; registering another replaces it. While it is null, sendEvent drops
	 * every event.
	 */
	private com.meldevo.m11.arch.event.IEventConsumer theEventBus;

	/**
	 * Built by init() and nulled by stopCommunicating, so each use below checks for null first.
	 */
	private EventQueue theEventQueue;
	private GetRequestRunner theGetRequestRunner;
	private SetRequestRunner theSetRequestRunner;
	/**
	 * Supplies the component id; it is read only in the constructor.
	 */
	private IConfiguration theConfiguration;
	/**
	 * Passed to each new GetRequestRunner; stopCommunicating nulls it, so reset supplies a fresh
	 * one before init() runs again.
	 */
	private IDeviceTranslator theDeviceTranslator;
	private IDataObjectCreator theDataObjectCreator;
	private IDeviceDetector theDeviceDetector;

	private String theComponentName;

	//like to have interfaces for IDataObject, IPersistentDataObject, IStateDataObject, IUpdatableDataObject
	private static final java.util.Comparator kOidStringOrder = new java.util.Comparator()
	{
		// Orders keys by their string form. The TreeMap uses this comparison to decide key
		// equality, so a lookup with a different ObjectId instance whose toString matches a stored
		// key finds that key's data object.
		public int compare(Object obj1, Object obj2)
		{
			return obj1.toString().compareTo(obj2.toString());
		}
	};
	/**
	 * Maps each supported oid to its owning data object. When two objects claim the same oid, the
	 * one added later replaces the earlier one.
	 */
	private java.util.TreeMap<ObjectId,IDataObject> theDataObjectOidMap = new TreeMap<ObjectId,IDataObject>(kOidStringOrder);

	/**
	 * Holds the IStateDataObjects that receive every dataChangeNotify call.
	 */
	private java.util.Vector theStateDataObjects = new Vector();
	/**
	 * True from deviceDetected until deviceNotResponding. It decides whether suspend and resume
	 * act on the get runner or on the detector, and whether init() starts polling.
	 */
	private boolean theIsCommunicatingFlag;
	/**
	 * Cleared once and never set again, not even by init(), so MonitoringStarted goes out at most
	 * once for each instance.
	 */
	private boolean theFirstEvent = true;
	/**
	 * Makes stopCommunicating run only once until init() clears it.
	 */
	private boolean theStoppedFlag;
	/**
	 * While set, sendEvent drops events, and a repeated suspend or resume does nothing.
	 */
	private boolean theSuspendFlag;

	/**
	 * init() is not called here, so no runner, queue or persistent data object exists until the
	 * owner calls it.
	 */
	public IndependentPowerSource(IConfiguration aConfiguration,
						   IDeviceTranslator aDeviceTranslator,
						   IDataObjectCreator aDataObjectCreator,
						   IDeviceDetector aDeviceDetector)
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		theConfiguration = aConfiguration;

		// The component id string is used only as a prefix in log messages.
		theComponentName = theConfiguration.getComponentId().getID();

		theDeviceTranslator = aDeviceTranslator;
		theDataObjectCreator = aDataObjectCreator;
		theDeviceDetector = aDeviceDetector;

		// The detector is started here, before init() has built the runners and queues. A
		// detection callback that arrives early finds theGetRequestRunner null, so init() starts
		// it once it has been built.
		theDeviceDetector.start(this, this);

		if(M11Debug.Invocations) M11Debug.exit(this);
	}

	/**
	 * stopCommunicating runs first, so the old detector is stopped and nulled before the new one
	 * is stored. theIsCommunicatingFlag is not cleared by stop, so if a device was detected
	 * before, init() starts polling at once with the new translator.
	 */
	public void reset(IDeviceTranslator aDeviceTranslator,
					  IDataObjectCreator aDataObjectCreator,
					  IDeviceDetector aDeviceDetector) throws java.io.IOException
	{
		if(M11Debug.Invocations) M11Debug.enter(this);

		stopCommunicating();
		theDeviceTranslator = aDeviceTranslator;
		theDataObjectCreator = aDataObjectCreator;
		theDeviceDetector = aDeviceDetector;
		init();
		startCommunicating();

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	public void init() throws java.io.IOException
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		// Clearing the flag lets a later stopCommunicating tear down this new set of runners.
		theStoppedFlag = false;
		// Both collections are recreated because stopCommunicating leaves them null.
		if (theStateDataObjects == null) theStateDataObjects = new Vector();
		if (theDataObjectOidMap == null) theDataObjectOidMap = new TreeMap<ObjectId,IDataObject>(kOidStringOrder);

		theGetRequestRunner = new GetRequestRunner(this, theDeviceTranslator);
		theEventQueue = new EventQueue(this);

		theSetRequestRunner = new SetRequestRunner(this);

		if(M11Debug.Development) M11Debug.log(theComponentName+" IPS creating persistent DOs");
		// Runs after the runners exist, so updatable persistent objects get appended to the new
		// get runner in addDataObjects.
		addDataObjects(theDataObjectCreator.createPersistentDataObjects(this));

		if (M11Debug.Development) M11Debug.log(theComponentName+" IPS starting event q");
		if(theEventQueue != null) theEventQueue.start();

		if (M11Debug.Development) M11Debug.log(theComponentName+" IPS starting command q");
		if(theSetRequestRunner != null) theSetRequestRunner.start();

		// Polling starts here only when a device was already detected; otherwise deviceDetected
		// starts it later.
		if(theIsCommunicatingFlag && theGetRequestRunner != null) theGetRequestRunner.start();

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	public void startCommunicating()
	{
		// Only logs; detection itself is started by the constructor and by resume or
		// deviceNotResponding.
		if (M11Debug.Development) M11Debug.log(theComponentName+" IPS startcomm called, starting dev detect");
	}

	public void stopCommunicating()
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		// This runs at most once until init() clears theStoppedFlag again. The
		// runners, queues and both collections are nulled, and later calls fall through the null
		// guards.
		if (!theStoppedFlag)
		{
			theStoppedFlag = true;

			// MonitoringStopped is sent directly to the consumer, not through the queue, while the
			// consumer is still set. It is dropped if communication is suspended or no consumer is
			// registered.
			Event stop_evt = new Event(com.meldevo.m11.ds.events.flexEvents.powerSource.comm.MonitoringStopped.kOid,EventFormatter.getEventFormatter());
			sendEvent(stop_evt);
			if(OEMDebug.OEM)
			{
				OEMDebug.log("Monitoring stop");
			}

			if (M11Debug.Development) M11Debug.log(theComponentName+" IPS stop comm called, stopping dev detect");
			if(theDeviceDetector != null)
			{
				theDeviceDetector.stop();
				// Once nulled, the detector can no longer be restarted by resumeCommunicating or
				// deviceNotResponding.
				theDeviceDetector = null;
			}

			if (M11Debug.Development) M11Debug.log(theComponentName+" IPS stopping DO q");
			if(theGetRequestRunner != null)
			{
				theGetRequestRunner.stop();
				theGetRequestRunner = null;
			}

			if (M11Debug.Development) M11Debug.log(theComponentName+" IPS stopping event q");
			if(theEventQueue != null)
			{
				theEventQueue.stop();
				theEventQueue = null;
			}

			if (M11Debug.Development) M11Debug.log(theComponentName+" IPS stopping command q");
			if(theSetRequestRunner != null)
			{
				theSetRequestRunner.stop();
				theSetRequestRunner = null;
			}

			if (theStateDataObjects != null)
			{
				theStateDataObjects.clear();
				theStateDataObjects = null;
			}

			if (theDataObjectOidMap != null)
			{
				theDataObjectOidMap.clear();
				theDataObjectOidMap = null;
			}

			if (M11Debug.Development) M11Debug.log(theComponentName+" IPS closing device");
			if (theDeviceTranslator != null)
			{
				// Only the reference is dropped; the translator gets no close call here.
				theDeviceTranslator = null;
			}
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * Only the first call acts until resumeCommunicating clears the flag.
	 */
	public void suspendCommunicating()
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		if(M11Debug.Development) M11Debug.log(theComponentName+" IPS suspend called");
		if (!theSuspendFlag)
		{
			theSuspendFlag = true;

			// While a device is communicating, polling is paused; otherwise detection is stopped.
			// The detector reference is kept so that resume can start it again.
			if (theIsCommunicatingFlag)
			{
				if(theGetRequestRunner != null)
				{
					theGetRequestRunner.suspend();
				}
			}
			else if(theDeviceDetector != null)
			{
				theDeviceDetector.stop();
			}

			if(theEventQueue != null)
			{
				theEventQueue.suspend();
			}

			if(theSetRequestRunner != null)
			{
				theSetRequestRunner.suspend();
			}
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	public void resumeCommunicating()
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		if(M11Debug.Development) M11Debug.log(theComponentName+" IPS resume called");
		// Restarts the queues first, then polling or detection. The branch follows the current
		// communicating flag, which may have changed while suspended.
		if (theSuspendFlag)
		{
			theSuspendFlag = false;

			if(theEventQueue != null)
			{
				theEventQueue.resume();
			}

			if(theSetRequestRunner != null)
			{
				theSetRequestRunner.resume();
			}

			if (theIsCommunicatingFlag)
			{
				if(theGetRequestRunner != null)
				{
					theGetRequestRunner.resume();
				}
			}
			else if(theDeviceDetector != null)
			{
				theDeviceDetector.start(this, this);
			}
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * Detection callback. The flag is set before the notify, so state objects see the device as
	 * present; the value 1 under DetectDevice is turned into queued events.
	 */
	public void deviceDetected()
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		if(M11Debug.Development) M11Debug.log(theComponentName+" IPS device detected");

		theIsCommunicatingFlag = true;
		dataChangeNotify(com.meldevo.m11.ds.powersource.device.DetectDevice.kOid,new Integer(1));

		// Stays null when detection fires before init(); init() then starts the runner itself.
		if(theGetRequestRunner != null)
		{
			theGetRequestRunner.start();
		}

		if(M11Debug.Invocations)
			M11Debug.exit(this);
	}

	/**
	 * Detection callback for losing the device. Data objects are rebuilt only on the change from
	 * communicating to not communicating, while the value 2 notify and the detector restart happen
	 * on every call.
	 */
	public void deviceNotResponding()
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		if (M11Debug.Development) M11Debug.log(theComponentName+" IPS device not responding");

		if (OEMDebug.OEM)
		{
			OEMDebug.log("device not responding");
		}

		// Clearing the state list and the map drops every data object except the freshly created
		// persistent ones. The notify below therefore reaches only persistent state objects.
		if(theIsCommunicatingFlag)
		{
			theIsCommunicatingFlag = false;

			//clear and add persistent dos....
			if(theStateDataObjects != null) theStateDataObjects.clear();

			if(theDataObjectOidMap != null) theDataObjectOidMap.clear();

			addDataObjects(theDataObjectCreator.createPersistentDataObjects(this));
		}

		dataChangeNotify(com.meldevo.m11.ds.powersource.device.DetectDevice.kOid,new Integer(2));

		if (theDeviceDetector != null)
		{
			theDeviceDetector.start(this, this);
		}

		if(M11Debug.Invocations) M11Debug.exit(this);
	}

	/**
	 * Each element is cast to Event, so any other element type raises ClassCastException. Before
	 * init() or after stop the queue is null and the events are silently dropped.
	 */
	public void addEvent(java.util.Vector anEventVector)
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		// null may be passed as anEventVector,
		// so, anEventVector.elements() would raise NPE
        if(null != anEventVector)
        {
            java.util.Enumeration eventVector = anEventVector.elements();
            while (eventVector.hasMoreElements())
            {
                if (M11Debug.Development) M11Debug.log(theComponentName+" IPS adding event");

                if(theEventQueue != null) theEventQueue.append((com.meldevo.m11.arch.event.Event)eventVector.nextElement());
            }
        }

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	public void sendEvent(com.meldevo.m11.arch.event.Event anEvent)
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		if (M11Debug.Development) M11Debug.log(theComponentName+" IPS sending event " + anEvent);
		// Events dropped here do not use up the first-event flag, so MonitoringStarted goes ahead
		// of the first event that really reaches a consumer.
		if(!theSuspendFlag && null != anEvent && null != theEventBus)
		{
			if (theFirstEvent)
			{
				theFirstEvent = false;
				Event start_evt = new Event(com.meldevo.m11.ds.events.flexEvents.powerSource.comm.MonitoringStarted.kOid,EventFormatter.getEventFormatter());
				theEventBus.update(start_evt);
			}
			theEventBus.update(anEvent);
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}


	/**
	 * Synchronized on this, like performSetCommand, so changes coming from set commands and from
	 * detection callbacks reach the state objects one at a time.
	 */
	public synchronized void dataChangeNotify(com.meldevo.m11.arch.ObjectId anObjectId,
							Object aValue)
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		java.util.Enumeration objectList = null;

		if(theStateDataObjects != null)
			objectList = theStateDataObjects.elements();

		while(objectList != null && objectList.hasMoreElements())
		{
			com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject stateObject = (IStateDataObject)objectList.nextElement();

			// Each state object returns a Vector of events, or null; addEvent queues them in that
			// order.
			addEvent(stateObject.dataChangeNotify(anObjectId, aValue));
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * Returns the two fixed group oids, not the keys of the data object map.
	 */
	public java.util.Enumeration<ObjectId> getSupportedOids()
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		java.util.Vector<ObjectId> supported_objectIds = new java.util.Vector<ObjectId>();

		supported_objectIds.addElement(com.meldevo.m11.ds.powersource.Group.kOid);
		supported_objectIds.addElement(com.meldevo.m11.ds.environment.Group.kOid);

		if(M11Debug.Invocations)M11Debug.exit(this);

		return supported_objectIds.elements();
	}

	/**
	 * Needs the owner to implement IReadableDataObjectParam. A NotInitializedException becomes an
	 * error result, while an unknown oid or any other owner type throws InvalidObjectIdException.
	 */
	public com.meldevo.m11.arch.datasource.GetResult get(com.meldevo.m11.arch.ObjectId anObjectId,Object anObject)
							throws com.meldevo.m11.arch.InvalidObjectIdException,com.meldevo.m11.arch.CommunicationException
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		com.meldevo.m11.arch.datasource.GetResult result = new com.meldevo.m11.arch.datasource.GetResult();

		IDataObject supportingObject = getSupportingObject(anObjectId);

		if(supportingObject instanceof IReadableDataObjectParam)
		{
			try
			{
				result = ((IReadableDataObjectParam)supportingObject).getData(anObjectId, anObject);
			}
			catch (com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException e)
			{
				if (M11Debug.Critical) M11Debug.log("get("+anObjectId.toString()+")"+e);
				result.setError();
			}

			if(M11Debug.Invocations)M11Debug.exit(this);

			return result;
		}
		else
		{
			if(M11Debug.Development)M11Debug.log("Supporting object not readable data object");
			throw new com.meldevo.m11.arch.InvalidObjectIdException();
		}
	}

	/**
	 * The literal 0 is an int, so Java picks the get(ObjectId, int) overload over get(ObjectId,
	 * Object); the second argument is never boxed. The exit trace is logged before that call runs.
	 */
	public com.meldevo.m11.arch.datasource.GetResult get(com.meldevo.m11.arch.ObjectId anObjectId)
														throws com.meldevo.m11.arch.InvalidObjectIdException,com.meldevo.m11.arch.CommunicationException
	{
		if(M11Debug.Invocations)M11Debug.enter(this);
		if(M11Debug.Invocations)M11Debug.exit(this);

		return get(anObjectId,0);
	}

    /**
     * Unlike the cached reads, this catches nothing, so every exception from getNonCachedData goes
     * to the caller.
     */
    public com.meldevo.m11.arch.datasource.GetResult getNonCached(com.meldevo.m11.arch.ObjectId anObjectId)
                                                        throws com.meldevo.m11.arch.InvalidObjectIdException,com.meldevo.m11.arch.CommunicationException,com.meldevo.m11.arch.InvalidValueException
    {
        if(M11Debug.Invocations)M11Debug.enter(this);

        com.meldevo.m11.arch.datasource.GetResult result = new com.meldevo.m11.arch.datasource.GetResult();

        IDataObject supportingObject = getSupportingObject(anObjectId);

        if(supportingObject instanceof IReadableDataObject)
        {
            result = ((IReadableDataObject)supportingObject).getNonCachedData(anObjectId);

            if(M11Debug.Invocations)M11Debug.exit(this);

            return result;
        }
        else
        {
            if(M11Debug.Development)M11Debug.log("Supporting object not readable data object");
            throw new com.meldevo.m11.arch.InvalidObjectIdException();
        }
    }

	/**
	 * Same lookup as the Object overload, but it needs IReadableDataObject and passes the get type
	 * through unchanged.
	 */
	public com.meldevo.m11.arch.datasource.GetResult get(com.meldevo.m11.arch.ObjectId anObjectId, int aGetType)
														throws com.meldevo.m11.arch.InvalidObjectIdException,com.meldevo.m11.arch.CommunicationException
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		com.meldevo.m11.arch.datasource.GetResult result = new com.meldevo.m11.arch.datasource.GetResult();

		IDataObject supportingObject = getSupportingObject(anObjectId);

		if(supportingObject instanceof IReadableDataObject)
		{
			try
			{
				result = ((IReadableDataObject)supportingObject).getData(anObjectId, aGetType);
			}
			catch (com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException e)
			{
				if (M11Debug.Critical) M11Debug.log("get("+anObjectId.toString()+")"+e);
				result.setError();
			}

			if(M11Debug.Invocations)M11Debug.exit(this);

			return result;
		}
		else
		{
			if(M11Debug.Development)M11Debug.log("Supporting object not readable data object");
			throw new com.meldevo.m11.arch.InvalidObjectIdException();
		}
	}

	/**
	 * Returns before the request is carried out; the returned result is filled in later by another
	 * thread.
	 */
	public com.meldevo.m11.arch.datasource.SetResult set(com.meldevo.m11.arch.ObjectId anObjectId,Object aValue)
														throws com.meldevo.m11.arch.InvalidValueException,com.meldevo.m11.arch.InvalidObjectIdException,com.meldevo.m11.arch.CommunicationException
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		com.meldevo.m11.arch.datasource.SetResult result = new com.meldevo.m11.arch.datasource.SetResult();

		if(null != anObjectId)
		{
			// Stopping runs on a new thread, named by the class's toString, so the caller is not
			// blocked while runners and queues shut down. DoStop marks the result successful
			// afterwards.
			if(com.meldevo.m11.ds.powersource.StopMonitoring.kOid.equals(anObjectId))
			{
				DoStop do_stop = new DoStop(this, result);
				Thread t = new Thread(do_stop, this.getClass().toString());
				t.start();
			}
			else
			{
				// Null values are rejected here for every oid except StopMonitoring.
				if(null == aValue)
				{
					if(M11Debug.Development)M11Debug.log("aValue parameter was null for oid: "+anObjectId);
					throw new com.meldevo.m11.arch.InvalidValueException();
				}

				SetCommand command = new SetCommand(anObjectId,aValue,result);

				// With no runner, before init() or after stop, the command is not queued and the
				// returned result stays as it was constructed.
				if(theSetRequestRunner != null)
				{
					theSetRequestRunner.append(command);
				}
			}

			if(M11Debug.Invocations)M11Debug.exit(this);

			return result;
		}
		else
		{
			if(M11Debug.Development)M11Debug.log("anObjectId parameter was null");
			throw new com.meldevo.m11.arch.InvalidObjectIdException();
		}
	}

	/**
	 * An element can be both a state object and an updatable one, and every element goes into the
	 * map. A null vector raises NullPointerException, and an element that is not an IDataObject
	 * raises ClassCastException at the cast.
	 */
	public void addDataObjects(java.util.Vector aDataObjectVector)
	{
		 if(M11Debug.Invocations)M11Debug.enter(this);
		 if(M11Debug.Development)M11Debug.log(theComponentName+" IPS adding DOs");
		 java.util.Enumeration theObjects = aDataObjectVector.elements();

		while(theObjects.hasMoreElements())
		{
			Object tmp = theObjects.nextElement();

			if(tmp instanceof IStateDataObject)
			{
				if(M11Debug.Development)M11Debug.log("MicroLinkPowerSource adding Istate DO["+tmp.getClass().getName()+"]");
				if(theStateDataObjects != null) theStateDataObjects.addElement(tmp);
			}

			if(tmp instanceof IUpdatableDataObject)
			{
				if(M11Debug.Development)M11Debug.log("MicroLinkPowerSource adding IUpdate DO["+tmp.getClass().getName()+"]");
				// Updatable objects reach the poller only if init() has already built it.
				if(theGetRequestRunner != null) theGetRequestRunner.append((IUpdatableDataObject)tmp);
			}

			addMapEntry((IDataObject)tmp);
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * Registers the object under every oid it reports, replacing any earlier owner of the same
	 * oid. A null enumeration registers nothing.
	 */
	private void addMapEntry(IDataObject aDataObject)
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		java.util.Enumeration supported_oids = aDataObject.getSupportedOids();

		if(supported_oids != null)
		{
			while(supported_oids.hasMoreElements())
			{
				ObjectId tmpOid = (ObjectId)supported_oids.nextElement();

				if(theDataObjectOidMap != null) theDataObjectOidMap.put(tmpOid,aDataObject);
			}
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * A null oid, a map nulled by stop, and an oid with no owner all end in the same
	 * InvalidObjectIdException.
	 */
	private IDataObject getSupportingObject(ObjectId anObjectId) throws com.meldevo.m11.arch.InvalidObjectIdException
	{
		IDataObject supportingObject = null;

		if(M11Debug.Invocations)M11Debug.enter(this);

		if(null != anObjectId && null != theDataObjectOidMap) supportingObject = theDataObjectOidMap.get(anObjectId);

		if (null == supportingObject)
		{
			throw new com.meldevo.m11.arch.InvalidObjectIdException("Supporting DataObject was not found for: "+anObjectId);
		}
		else
		{
			return supportingObject;
		}
	}

	/**
	 * A null command is ignored. Only SetCommand is carried out; any other command gets an error
	 * result.
	 */
	public void executeCommand(ICommand aCommand)
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		if(null != aCommand)
		{
			if(aCommand instanceof SetCommand)
			{
				SetCommand set_command = (SetCommand)aCommand;

				performSetCommand(set_command.getObjectId(), set_command.getValue(),set_command.getResult());
			}
			else
			{
				aCommand.setErrorResult();
			}
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * Synchronized on this, so it never overlaps dataChangeNotify. A null result means nothing is
	 * done and nothing is reported.
	 */
	private synchronized void performSetCommand(com.meldevo.m11.arch.ObjectId anObjectId, Object aValue, com.meldevo.m11.arch.datasource.SetResult aSetResult)
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		if(M11Debug.Development)M11Debug.log(theComponentName+" IPS performing set");

		//we only care if we have a good anObjId and aSetResult
		if(null != aSetResult)
		{
			if(null == anObjectId || null == aValue )
			{
				if(OEMDebug.OEM)
				{
					OEMDebug.log("bad set ("+anObjectId+":"+aValue+")");
				}

				aSetResult.setSuccessful(false);
			}
			else
			{
				try
			{
				IDataObject supportingObject = getSupportingObject(anObjectId);

				if(supportingObject instanceof IWritableDataObject)
				{
					// setData returns the change it made, if any. State objects are notified only
					// when a change is returned and the write succeeded.
					DataChange tmp = ((IWritableDataObject)supportingObject).setData(anObjectId, aValue, aSetResult);

					if(null != tmp && aSetResult.wasSuccessful())
					{
						dataChangeNotify(tmp.getObjectId(),tmp.getValue());
					}
				}
				else
				{
					if(OEMDebug.OEM)
					{
						OEMDebug.log("bad set ("+anObjectId.toString()+":"+aValue.toString()+")");
					}

					aSetResult.setSuccessful(false);
				}
			}
			catch(Exception any)
			{
				if(OEMDebug.OEM)
				{
					OEMDebug.log("bad set ("+anObjectId.toString()+":"+aValue.toString()+") "+any.toString());
				}

				if(M11Debug.Critical) M11Debug.log("bad set (ObjectId:"+anObjectId.toString()+",aValue:"+aValue.toString()+")");
				if(M11Debug.Critical) M11Debug.log(any);

				aSetResult.setSuccessful(false);
			}
			}
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	public void registerEventConsumer(com.meldevo.m11.arch.event.IEventConsumer anEventConsumer)
							throws com.meldevo.m11.arch.RegistrationException
	{
		if(M11Debug.Invocations)M11Debug.enter(this);

		// The consumer is replaced before the data model is registered, so it stays set even when
		// registration then fails.
		theEventBus = anEventConsumer;

		//create and register the event data model for this consumer
		try
		{
			DataModelRegistry.addDataModel(IEventGenerator.class, new M11EventGenerator(anEventConsumer));
		}
		catch (com.meldevo.datamodel.DataModelException e)
		{
			throw new com.meldevo.m11.arch.RegistrationException("Error constructing M11EventGenerator caused the event consumer registration to fail");
		}

		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * Clears the consumer whichever consumer is passed in.
	 */
	public void unRegisterEventConsumer(com.meldevo.m11.arch.event.IEventConsumer anEventConsumer)
							throws com.meldevo.m11.arch.RegistrationException
	{
		if(M11Debug.Invocations)M11Debug.enter(this);
		theEventBus = null;
		if(M11Debug.Invocations)M11Debug.exit(this);
	}

	/**
	 * Carries out a StopMonitoring set on its own thread.
	 */
	private class DoStop implements Runnable
	{
		private IndependentPowerSource theIPS;
		private com.meldevo.m11.arch.datasource.SetResult theResult;

		public DoStop(IndependentPowerSource aIPS, com.meldevo.m11.arch.datasource.SetResult aResult)
		{
			theIPS = aIPS;
			theResult = aResult;
		}

		public synchronized void run()
		{
			//stop always responds with success
			theIPS.stopCommunicating();
			// Success is set only after stopCommunicating returns, so a caller holding the result
			// sees success only once teardown has finished.
			theResult.setSuccessful(true);
		}
	}
}
