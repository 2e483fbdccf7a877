/*
 * Bridges a power-source device to oid-based reads, writes and events through a device detector, a
 * device translator and a set of data objects. The constructor stores the collaborators. init
 * builds the data-object, event and command queues, registers the persistent data objects, and
 * starts the event and command queues. startCommunicating starts the detector, and deviceDetected
 * starts the data-object queue. Reads look up the data object mapped to an oid. Writes are queued
 * as SetCommands and applied by executeCommand. State changes go to the state data objects, whose
 * events pass through the event queue to the registered consumer; stopCommunicating tears
 * everything down and reset rebuilds it.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.components.USBPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.ICommand;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.MonitoringStarted;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.MonitoringStopped;
import com.meldevo.m11.ds.powersource.Group;
import com.meldevo.m11.ds.powersource.StopMonitoring;
import com.meldevo.m11.ds.powersource.device.DetectDevice;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class IndependentPowerSource	implements IEventProducer,	IIndependentPowerSource,	IPowerSourceDataSource	{

	//-----------------------------------------------------------------------------
	// Attributes
	//-----------------------------------------------------------------------------
	
	private static final String kClassName = "IndependentPowerSource";

	/**
	 * Single consumer set by registerEventConsumer and cleared by unRegisterEventConsumer;
	 * sendEvent drops events while it is null.
	 */
	private IEventConsumer    theEventBus;
	/**
	 * The three queues are built by init and nulled by stopCommunicating, so every use checks for
	 * null first.
	 */
	private EventQueue        theEventQueue;
	private DataObjectQueue   theDataObjectQueue;
	private CommandQueue      theCommandQueue;
	private IConfiguration    theConfiguration;
	private IDeviceTranslator theDeviceTranslator;
	private IDataObjectCreator theDataObjectCreator;
	/**
	 * Nulled by stopCommunicating, so after a stop neither startCommunicating nor
	 * resumeCommunicating restarts detection until reset supplies a new detector.
	 */
	private IDeviceDetector   theDeviceDetector;
	private String            theComponentName;

	/**
	 * Maps oid.toString() to the data object that supports that oid, so lookups depend on the
	 * string form of the oid; a later registration of the same oid replaces the earlier one.
	 */
	private Hashtable  theDataObjectOidMap = new Hashtable();
	/**
	 * Data objects implementing IStateDataObject, each told of every dataChangeNotify in the order
	 * they were added.
	 */
	private Vector     theStateDataObjects = new Vector();

	/**
	 * True from deviceDetected until deviceNotResponding; it decides whether suspend and resume
	 * act on the data-object queue or on the detector.
	 */
	private boolean theIsCommunicatingFlag   = false;
	/**
	 * Makes sendEvent put a MonitoringStarted event before the first delivered event; it is never
	 * set back to true, not even by reset.
	 */
	private boolean theFirstEvent            = true;
	/**
	 * Cleared only by reset, so stopCommunicating tears down at most once between resets.
	 */
	private boolean theStoppedFlag           = false;
	/**
	 * Makes suspend and resume act only on a state change; while it is set, sendEvent drops events
	 * instead of buffering them.
	 */
	private boolean theSuspendFlag           = false;
	//-----------------------------------------------------------------------------
	// Construction / Destruction
	//-----------------------------------------------------------------------------
	public IndependentPowerSource(
		IConfiguration     aConfiguration,
		IDeviceTranslator  aDeviceTranslator,
		IDataObjectCreator aDataObjectCreator,
		IDeviceDetector    aDeviceDetector
	)
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		theConfiguration 				= aConfiguration;
		// The component name is used only to prefix log lines.
		theComponentName = theConfiguration.getComponentId().getID();
		theDeviceTranslator 		= aDeviceTranslator;
		theDataObjectCreator 		= aDataObjectCreator;
		theDeviceDetector       = aDeviceDetector;
		// init replaces this queue with a fresh one, so construction alone starts nothing.
		theDataObjectQueue = new DataObjectQueue(this, theDeviceTranslator);
		
	
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
		
	/**
	 * stopCommunicating runs before the fields are replaced. It therefore stops
	 * the old detector and closes the old translator, not the new ones.
	 */
	public void reset(
		IDeviceTranslator  aDeviceTranslator,
		IDataObjectCreator aDataObjectCreator,
		IDeviceDetector    aDeviceDetector
		) throws IOException		
		{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

	
		stopCommunicating();
		// Clearing the flag lets the next stopCommunicating tear down the rebuilt state.
		theStoppedFlag = false;
		// stopCommunicating nulled both containers, and addDataObjects and addMapEntry skip null
		// containers, so they must exist again before init registers the persistent objects.
		theStateDataObjects = new Vector();
		theDataObjectOidMap = new Hashtable();
		theDeviceTranslator 		= aDeviceTranslator;
		theDataObjectCreator 		= aDataObjectCreator;
		theDeviceDetector       = aDeviceDetector;
	
		init();
		startCommunicating();
		if ( M11Debug.Invocations ) M11Debug.exit(this);
		}
	
	//-----------------------------------------------------------------------------
	// Public Methods
	//-----------------------------------------------------------------------------
	public void init() throws IOException				{
		if ( M11Debug.Invocations ) M11Debug.enter(this);   
		// The queues are recreated on every call, which reset needs because stopCommunicating
		// nulled them.
		theDataObjectQueue = new DataObjectQueue(this, theDeviceTranslator);
		theEventQueue      = new EventQueue(this);
		theCommandQueue    = new CommandQueue(this);

		if (M11Debug.Development) M11Debug.log( theComponentName+" IPS creating "+"persistent DOs");
			 // Persistent objects are registered before the queues start; updatable ones are
			 // appended to the data-object queue, which only deviceDetected starts.
			 addDataObjects( theDataObjectCreator.createPersistentDataObjects(this) );
		if (M11Debug.Development) M11Debug.log( theComponentName+" IPS starting "+"event q");
		 if( null!=theEventQueue) theEventQueue.start();
		if (M11Debug.Development) M11Debug.log( theComponentName+" IPS starting "+"command q");
		 if( null!= theCommandQueue ) theCommandQueue.start();

		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}

	public void startCommunicating()
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
    if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"startcomm called, starting dev detect" );
	if ( null != theDeviceDetector )
		{
			// Does nothing once stopCommunicating has cleared the detector.
			theDeviceDetector.start( this, this );
		}
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	public void stopCommunicating() {
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		// Only the first call after construction or reset does any teardown; later calls just log.
		if( !theStoppedFlag) {
		theStoppedFlag = true;
		// MonitoringStopped goes through sendEvent while the consumer is still set, so it is
		// dropped if suspended; if no event was sent before, MonitoringStarted precedes it.
		Event stop_evt = new Event(MonitoringStopped.kOid, EventFormatter.getEventFormatter());
		sendEvent(stop_evt);
		if (OEMDebug.OEM ) OEMDebug.log("Monitoring stop");

		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"stop comm called, stopping dev detect");
		if ( null != theDeviceDetector )
			{
				// Each collaborator is stopped and then nulled, so later calls skip it through
				// their null checks.
				theDeviceDetector.stop();
				theDeviceDetector = null;
			}
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"stopping DO q");
		if ( null != theDataObjectQueue )
			{
				theDataObjectQueue.stop();
				theDataObjectQueue = null;
			}
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"stopping event q");
		if ( null != theEventQueue )
			{
				theEventQueue.stop();
				theEventQueue = null;
			}
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"stopping command q");
		if ( null != theCommandQueue )
			{
				theCommandQueue.stop();
				theCommandQueue = null;
			}
			if ( null != theStateDataObjects ) {
				theStateDataObjects.clear();
				theStateDataObjects = null;
			}
				if ( null != theDataObjectOidMap ) {
				theDataObjectOidMap.clear();
				theDataObjectOidMap=null;
			}
				if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"closing device");
				if ( null != theDeviceTranslator ) {
					// The old translator's device is closed last, after the queues are stopped and
					// the maps emptied.
					theDeviceTranslator.forceDeviceClosed();
					theDeviceTranslator = null;
				}
		}
		
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
		public void suspendCommunicating()
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"suspend called" );
	if(!theSuspendFlag) {
		theSuspendFlag = true;

		// While communicating, only the data-object queue is paused; otherwise the detector is
		// stopped but kept, so resume can start it again.
		if( theIsCommunicatingFlag) {
			if ( null!= theDataObjectQueue) 
			{
				theDataObjectQueue.suspend();
			}
		} else {
			if(theDeviceDetector!=null) {
				theDeviceDetector.stop();
			}
		}
		
		if( null!=theEventQueue) theEventQueue.suspend();
		if( null!= theCommandQueue ) theCommandQueue.suspend();
	}
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	public void resumeCommunicating()
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"resume called" );

		if(theSuspendFlag) {
			// Reverses suspend: the event and command queues resume first, then either the
			// data-object queue or the detector is restarted, according to the communicating flag
			// at this moment.
			theSuspendFlag = false;
			if(null!=theEventQueue) theEventQueue.resume();
			if( null!= theCommandQueue) theCommandQueue.resume();
			if( theIsCommunicatingFlag) {
				if ( null!= theDataObjectQueue) 
				{
					theDataObjectQueue.resume();
				}
			} else {
				if(null!=theDeviceDetector) {
					theDeviceDetector.start( this, this );
				}
			}

		}
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}	
	public void deviceDetected()
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"device detected" );
		// The flag is set before the notification, so state objects see the device as
		// communicating; they get DetectDevice with value 1, while deviceNotResponding reports 2.
		theIsCommunicatingFlag = true;
		dataChangeNotify( DetectDevice.kOid , new Integer(1));
			
		// Starting the data-object queue begins processing of the updatable objects appended
		// during registration.
		if ( null != theDataObjectQueue ) theDataObjectQueue.start();
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
		
	public void  deviceNotResponding() 
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"device not responding" );
		if ( OEMDebug.OEM ) OEMDebug.log( "device not responding" );
		// Cease communication with the hardware	
		if ( theIsCommunicatingFlag )
			{
			
				// On a drop from communicating, all state objects and oid mappings are discarded
				// and fresh persistent objects are registered, so any other data objects
				// registered since are forgotten.
				theIsCommunicatingFlag = false;
				
					
				if ( null != theStateDataObjects ) theStateDataObjects.clear();	
				if ( null != theDataObjectOidMap ) theDataObjectOidMap.clear();	
				addDataObjects( theDataObjectCreator.createPersistentDataObjects( this ));	
			}
				
				// Sent even when the device was not communicating, so each failed detection is
				// reported.
				dataChangeNotify( DetectDevice.kOid , new Integer(2));

	
		if ( null != theDeviceDetector )
			{
			
				// Detection restarts so the device can be found again.
				theDeviceDetector.start( this, this );
			}
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}		
	
	public void addEvent ( Vector anEventVector )
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		// A null vector is ignored; each element is cast to Event, so other element types throw
		// ClassCastException.
		if(null !=anEventVector) {
			  Enumeration eventVector = anEventVector.elements();
			  while ( eventVector.hasMoreElements() )
			  {
			  	if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"adding event" );
			  	if(null!=theEventQueue) {
			  		theEventQueue.append((Event)(eventVector.nextElement()));
			  	}
			  }
		  }
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	public void sendEvent ( Event anEvent )
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"sending event "+anEvent.toString() );
		// Example: after registerEventConsumer, the first event sent delivers MonitoringStarted
		// and then that event; later events are delivered alone.
		if( !theSuspendFlag) {
			if ( null != anEvent && null != theEventBus ) {
				if(theFirstEvent) {
					theFirstEvent = false;
					Event start_evt = new Event(MonitoringStarted.kOid, EventFormatter.getEventFormatter());
					theEventBus.update(start_evt);
				}
				theEventBus.update(anEvent);
			} 
		}
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	/**
	 * Synchronized with performSetCommand on this instance. The events each state object returns
	 * are queued in the order the objects were registered; after a stop the list is null and
	 * nothing happens.
	 */
	public synchronized void dataChangeNotify ( ObjectId anObjectId, Object aValue )
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		Enumeration objectList = null;
		
		if(null!=theStateDataObjects) {
			objectList = theStateDataObjects.elements();
	}
		
		while ( objectList!=null && objectList.hasMoreElements() )
		{
			IStateDataObject stateObject = (IStateDataObject)objectList.nextElement();
			addEvent( stateObject.dataChangeNotify( anObjectId, aValue ) );
		}
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	public Enumeration getSupportedOids()
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		Vector supported_objectIds = new Vector();

		// A fixed pair of group oids, the power-source group and the environment group, not
		// derived from the registered data objects.
		supported_objectIds.addElement( Group.kOid );
		supported_objectIds.addElement( com.meldevo.m11.ds.environment.Group.kOid );

		if ( M11Debug.Invocations ) M11Debug.exit(this);
		return( supported_objectIds.elements() );
	}
	
	public GetResult get( ObjectId anObjectId, Object anObject ) throws InvalidObjectIdException, CommunicationException
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		if ( M11Debug.Invocations ) M11Debug.exit(this);
		// Always throws InvalidObjectIdException, whatever the arguments.
		throw new InvalidObjectIdException();
	}
	
		public GetResult get( ObjectId anObjectId ) throws InvalidObjectIdException, CommunicationException
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		if ( M11Debug.Invocations ) M11Debug.exit(this);
		// The literal 0 is an int, so this resolves to get(ObjectId, int) rather than boxing into
		// the Object overload; the exit is logged before the call runs.
		return(get(anObjectId,0));
	
	}

	public GetResult getNonCached( ObjectId anObjectId ) throws InvalidObjectIdException, CommunicationException, InvalidValueException
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		IReadableDataObject         readable_object = null;
		GetResult                   result = new GetResult();
		// getSupportingObject throws InvalidObjectIdException for a null or unmapped oid, so past
		// here the object is non-null; a non-readable one is rejected the same way.
		IDataObject                 supportingObject = getSupportingObject(anObjectId);
		// anObjectId is not null
		if ( supportingObject instanceof IReadableDataObject )
		{
			readable_object = (IReadableDataObject)supportingObject;
			result = readable_object.getNonCachedData( anObjectId );
		}
		else
		{
			if (M11Debug.Development) M11Debug.log("Supporting object not readable data object");

			throw new InvalidObjectIdException();
		}

		if ( M11Debug.Invocations ) M11Debug.exit(this);

		return result;
	}

	public GetResult get( ObjectId anObjectId, int aGetType  ) throws InvalidObjectIdException, CommunicationException
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		IReadableDataObject         readable_object = null;
		GetResult                   result = new GetResult();
		IDataObject                 supportingObject = getSupportingObject(anObjectId);
		// anObjectId is not null
		if ( supportingObject instanceof IReadableDataObject )
		{
			readable_object = (IReadableDataObject)supportingObject;
			try {
				// aGetType is passed through unread; a NotInitializedException from the data
				// object becomes an error result instead of an exception.
				result = readable_object.getData( anObjectId,aGetType );
			 } catch (
			 	 NotInitializedException e)
			 { if ( M11Debug.Critical ) M11Debug.log( e );
			 	result.setError();
			 }
		}
		else
		{
			if (M11Debug.Development) M11Debug.log("Supporting object not readable data object");

			throw new InvalidObjectIdException();
		}

		if ( M11Debug.Invocations ) M11Debug.exit(this);

		return result;
	}

	public SetResult set( ObjectId anObjectId, Object aValue ) throws InvalidValueException, InvalidObjectIdException, CommunicationException
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		SetResult result = new SetResult();

		if (null!= anObjectId) {
			// StopMonitoring runs on its own thread and ignores aValue, so the caller gets the
			// result back at once and it is marked successful only when stopCommunicating
			// finishes.
			if ( StopMonitoring.kOid.equals(anObjectId) ) {
				DoStop do_stop = new DoStop( this, result);
				Thread t = new Thread( do_stop, getClass().toString() );
				t.start();
			}else  {
			
			if (null != aValue )
			{
				// The same result object is returned now and filled in later when executeCommand
				// runs the command; if the command queue is null, the command is not queued and
				// the result stays untouched.
				SetCommand command = new SetCommand( anObjectId, aValue, result );
				if(theCommandQueue!=null) {
					theCommandQueue.append( command );
				}
			}
			else
			{
					if (M11Debug.Development) M11Debug.log("aValue parameter was null for oid: " + anObjectId);

				throw new InvalidValueException();
			}
			}
			if ( M11Debug.Invocations ) M11Debug.exit(this);
			return result;
		}else if (M11Debug.Development) M11Debug.log("anObjectId parameter was null");
		throw new InvalidObjectIdException();
	}
/**
 * Carries the power source and the caller's result so the stop can finish off the calling thread.
 */
private class DoStop implements Runnable {
	private IndependentPowerSource theIPS;
	private SetResult theResult;
	
	public DoStop( IndependentPowerSource aIPS, SetResult aResult) {
		theIPS = aIPS;
		theResult = aResult;
	}
	/**
	 * Synchronized on this DoStop, not on the power source.
	 */
	public synchronized void run() {
	
		theIPS.stopCommunicating();
		theResult.setSuccessful(true);
	}
	
}	
	/**
	 * State objects go into the state list; updatable ones go to the data-object queue, and the
	 * state check wins if an object is both. Every element is mapped by its oids, so elements that
	 * are not IDataObject throw ClassCastException.
	 */
	public void addDataObjects ( Vector aDataObjectVector )
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"adding DOs");
		Enumeration theObjects =  aDataObjectVector.elements();
		Object tmp;
		while( theObjects.hasMoreElements() ) {
			tmp = theObjects.nextElement();
			if (tmp instanceof IStateDataObject) {
				if ( M11Debug.Development ) M11Debug.log("USBPowerSource adding Istate DO" );
				if(theStateDataObjects!=null) theStateDataObjects.addElement(tmp);
			} else if (tmp instanceof IUpdatableDataObject) {
				if ( M11Debug.Development ) M11Debug.log("USBPowerSource adding IUpdate DO" );
				if ( null != theDataObjectQueue)  theDataObjectQueue.append( (IUpdatableDataObject)tmp );
			}
			addMapEntry( (IDataObject)tmp);
		}
	
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	private  void addMapEntry( IDataObject aDataObject )
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		
		Enumeration tmpEnumList;
		ObjectId tmpOid;
		
		// A null enumeration maps nothing; each supported oid points to this object, replacing any
		// earlier owner of that oid string.
		tmpEnumList = aDataObject.getSupportedOids() ;
	if(tmpEnumList!=null) {
		for(;tmpEnumList.hasMoreElements();)
		{
			tmpOid = (ObjectId)tmpEnumList.nextElement();
			if(theDataObjectOidMap!=null)
				theDataObjectOidMap.put( tmpOid.toString(), aDataObject );
		}
	}
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	private IDataObject getSupportingObject( ObjectId anObjectId ) throws InvalidObjectIdException
	{
		IDataObject supportingObject = null;

		if ( M11Debug.Invocations ) M11Debug.enter(this);

		// A null oid, a map nulled by stopCommunicating, or an unknown oid all end in
		// InvalidObjectIdException.
		if ( null != anObjectId  && null != theDataObjectOidMap )
			supportingObject = (IDataObject)theDataObjectOidMap.get( anObjectId.toString() );

		if ( null == supportingObject )
			throw new InvalidObjectIdException();

		
		return supportingObject;
	}


	
	public void executeCommand( ICommand aCommand )
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		if ( null!= aCommand)
		{
			// Only SetCommand is carried out; any other command gets an error result, and a null
			// command is ignored.
			if ( aCommand instanceof SetCommand )
			{
				SetCommand  set_command = (SetCommand) aCommand;
				performSetCommand( set_command.getObjectId(), set_command.getValue(), set_command.getResult() );
			}
			else
			{
				aCommand.setErrorResult();
			}
		}

		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	/**
	 * Synchronized with dataChangeNotify, so a write and the notification it causes do not
	 * interleave with other notifications; with a null result nothing is done.
	 */
	private synchronized void performSetCommand( ObjectId anObjectId, Object aValue, SetResult aSetResult )
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);
		if ( M11Debug.Development ) M11Debug.log( theComponentName+" IPS "+"performing set");
		if ( null!= aSetResult )
		{

			if ( null!= anObjectId && null != aValue ) {
				try {
				IDataObject supportingObject = getSupportingObject(anObjectId);
				if ( supportingObject instanceof IWritableDataObject )
				{
					DataChange tmp = ((IWritableDataObject)supportingObject).setData( anObjectId,aValue, aSetResult );
					// State objects are told only of a non-null DataChange from a successful
					// write, using its oid and value, which may differ from the ones requested.
					if ( null !=tmp && aSetResult.wasSuccessful() ) dataChangeNotify( tmp.getObjectId(), tmp.getValue() );
				} else {
					if( OEMDebug.OEM) OEMDebug.log( "bad set ("+anObjectId.toString()+":"+aValue.toString()+")");
					DEBUG.Log("IndependentPowerSource", "perform_set_command0:  bad set (ObjectId:"+anObjectId.toString()+",aValue:"+aValue.toString()+")");
					aSetResult.setSuccessful(false);
				}
				} catch ( Exception any) {	
					if( OEMDebug.OEM) OEMDebug.log( "bad set ("+anObjectId.toString()+":"+aValue.toString()+") "+any.toString());
					if (M11Debug.Critical ) M11Debug.log( "bad set (ObjectId:"+anObjectId.toString()+",aValue:"+aValue.toString()+")"); 
					if (M11Debug.Critical ) M11Debug.log( any ); 
					aSetResult.setSuccessful(false);
				
				}
			} else {
					// either argument may be null here, so no toString() on them
					if( OEMDebug.OEM) OEMDebug.log( "bad set ("+anObjectId+":"+aValue+")");
					DEBUG.Log("IndependentPowerSource", "perform_set_command:  bad set (ObjectId:"+anObjectId+",aValue:"+aValue+")");
					aSetResult.setSuccessful(false);
				}
		}

		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	public void registerEventConsumer (IEventConsumer anEventConsumer) throws RegistrationException
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		// Registering replaces any earlier consumer, so only one receives events.
		theEventBus = anEventConsumer;

		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
	
	public void unRegisterEventConsumer (IEventConsumer anEventConsumer) throws RegistrationException
	{
		if ( M11Debug.Invocations ) M11Debug.enter(this);

		// Clears the consumer whatever argument is passed.
		theEventBus= null;
		
		if ( M11Debug.Invocations ) M11Debug.exit(this);
	}
}
