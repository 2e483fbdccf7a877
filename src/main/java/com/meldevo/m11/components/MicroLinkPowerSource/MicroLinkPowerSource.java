/*
 * Exposes a power source to the m11 framework as a component, event consumer, data source and data
 * consumer, passing nearly all real work to an IndependentPowerSource. init builds the
 * collaborators from permanent storage in order: configuration, device detector, device
 * translator, data object creator, then the independent power source, and links the detector back
 * to the creator and translator. start marks the component running (state 2) and runs the
 * translator's start on its own thread. get and set reach the independent power source only in
 * that state and otherwise return an error result. Framework events start, suspend and resume its
 * communication, and stop tears it down and drops the independent power source, translator,
 * detector and data object creator.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IOSShutdown;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.RegistrationException;
import com.meldevo.m11.arch.component.ComponentFailureException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.component.IComponent;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.IDataConsumer;
import com.meldevo.m11.arch.datasource.IDataSource;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.arch.event.IEventProducer;
import com.meldevo.m11.arch.m11component.IM11Component;
import com.meldevo.m11.arch.m11component.M11ComponentSynchronizer;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.ITemporaryStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataModels.M11OSShutdown;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.MicroLinkDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.arch.interfaces.DataConsumer;
import com.meldevo.m11.ds.arch.interfaces.DataSource;
import com.meldevo.m11.ds.arch.interfaces.EventConsumer;
import com.meldevo.m11.ds.arch.interfaces.EventProducer;
import com.meldevo.m11.ds.arch.interfaces.M11Component;
import com.meldevo.m11.ds.events.internalEvents.application.AllComponentsStarted;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerResume;
import com.meldevo.m11.ds.events.internalEvents.application.OSPowerSuspend;

import java.util.Enumeration;
import java.util.Vector;

public class MicroLinkPowerSource implements IComponent, IM11Component, IEventConsumer, IDataSource, IDataConsumer {

        //Component Identification Attributes
    private static final String kComponentName = "MicroLinkPowerSource";
    private static final String kComponentVersion = "1.0.0";
    /**
     * Built once from the component name and handed to Configuration and the device translator
     * during init.
     */
    private static final ComponentID kComponentID = new ComponentID (kComponentName);

    /**
     * Filled by registerEventProducer and emptied by unRegisterEventProducer; nothing else in this
     * class reads it.
     */
    private Vector<IEventProducer> theEventProducers = new Vector<IEventProducer>();
    /**
     * Holds a state number: 1 after construction and stop, 2 after start and resume, 3 after
     * suspend. The get and set methods forward only while it is 2 and otherwise log that the power
     * source is not running.
     */
    private M11ComponentSynchronizer theState;
    private IPermanentStorage thePermanentStorage;
    private IConfiguration theConfiguration;
    private IndependentPowerSource theIndependentPowerSource;
    private IDataObjectCreator theDataObjectCreator;
    private IDeviceTranslator theDeviceTranslator;
    private IDeviceDetector theDeviceDetector;
    /**
     * Set only through setDataSource and used only to build the M11OSShutdown data model.
     */
    private IDataSource theDataSource;

    //Standard Constructor
    public MicroLinkPowerSource ( ) {

        if (M11Debug.Invocations) M11Debug.enter(this);
        if (M11Debug.Development) M11Debug.log("MicroLinkPowerSource constructed");

        // Starts in state 1, the same value stop sets, so data requests fail until start is
        // called.
        theState = new M11ComponentSynchronizer (1);
        if (M11Debug.Invocations) M11Debug.exit(this);

    }

    //Keep the data source (m11 bus) and register the OS shutdown data model on it
    public void setDataSource (IDataSource aDataSource) {
        if (M11Debug.Development) M11Debug.log("Setting Data Source (m11 bus)");
        theDataSource = aDataSource;
        // Each call registers a new M11OSShutdown for IOSShutdown, built on the bus just stored.
        DataModelRegistry.addDataModel(IOSShutdown.class, new M11OSShutdown(theDataSource));
    }

    /**
     * Only the M11Component id is accepted. Any other id, including the data source or event ids
     * that getInterface serves, throws.
     */
    public Object getInstanceOf (ObjectId anInterfaceID)
            throws InvalidObjectIdException {
        Object result = null;
        if (anInterfaceID.equals(M11Component.kOid)) {
            result = this;
        } else {
            //Any other interface is invalid
            throw new InvalidObjectIdException("getInstanceOf: Invalid Instance");
        }

        return result;
    }

    //Component Identification Methods:
    public String getComponentName() {
        return kComponentName;
    }
    public ComponentID getComponentID() {
        return kComponentID;
    }
    public String getComponentVersion() {
        return kComponentVersion;
    }

    /**
     * The data source, event consumer and data consumer ids all return this object. The event
     * producer id returns theIndependentPowerSource instead, which is null before init and after
     * stop.
     */
    public Object getInterface (ObjectId anInterfaceID) throws InvalidObjectIdException {

        Object requestedInterface = null;

        if (anInterfaceID.equals (DataSource.kOid)) {
            requestedInterface = this;

        } else if(anInterfaceID.equals (EventProducer.kOid)) {
            requestedInterface = theIndependentPowerSource;
        } else if(anInterfaceID.equals (EventConsumer.kOid)) {
            requestedInterface = this;
        } else if(anInterfaceID.equals(DataConsumer.kOid)){
            requestedInterface = this;
        } else {

            if (M11Debug.Development) M11Debug.log("getInterface: bad interfac ID (anInterfaceID:" + anInterfaceID.toString() + ")");
            throw new InvalidObjectIdException("Interface Not Supported");

        }

        return requestedInterface;

    }


    /**
     * A null storage fails at once, before anything is created. Otherwise each collaborator is
     * created in turn, and any failure is reported as a ComponentFailureException carrying only a
     * message.
     */
    public void init (IPermanentStorage aPermanentStorage) throws ComponentFailureException {

        //If Permanent Storage is not null
        if (null != aPermanentStorage) {
            thePermanentStorage = aPermanentStorage;

            this.theConfiguration = new Configuration(thePermanentStorage, kComponentID);
            theDeviceDetector = new DeviceDetector();

            // The translator takes the detector in its constructor, so the detector must be
            // created first.
            theDeviceTranslator = new MicroLinkDeviceTranslator (
                    theDeviceDetector,
                    aPermanentStorage,
                    kComponentID);

            //If the translator is not null
            if (null != theDeviceTranslator && null != theDeviceDetector) {


                //Initialize the data object creator
                theDataObjectCreator = new DataObjectCreator (theConfiguration, theDeviceTranslator);

                //If the DOC is not null
                if (null != theDataObjectCreator) {

                    // The detector gets the creator and translator only after both exist, which
                    // gives detector and translator a reference to each other.
                    theDeviceDetector.setDataObjectCreator(theDataObjectCreator);
                    theDeviceDetector.setDeviceTranslator(theDeviceTranslator);

                    //Create the Independent Powersource Object
                    try {

                        this.theIndependentPowerSource = new IndependentPowerSource (
                                this.theConfiguration,
                                theDeviceTranslator,
                                theDataObjectCreator,
                                theDeviceDetector);



                        // An exception from the constructor or from init is caught below and
                        // replaced by a ComponentFailureException; the original exception is not
                        // attached.
                        theIndependentPowerSource.init();


                    } //Catch problem with independent Power Source
                    catch (Exception ex) {

                        if (M11Debug.Development) M11Debug.log("init: Independent PowerSource failure");
                        throw new ComponentFailureException("init: Independent PowerSource failure");

                    }



                    //Failure to create DOC
                } else {

                    if (M11Debug.Development) M11Debug.log("init: Unable to create DOC");
                    throw new ComponentFailureException("init: Unable to create DOC");

                } //IF DOC


                //Failure to create dev xlator
            } else {

                if (M11Debug.Development) M11Debug.log("init: Unable to create dev xlator");
                throw new ComponentFailureException("init: Unable to create dev xlator");

            } //IF Dev Trans

            //Null Perm stor is passed
        } else {

            if (M11Debug.Development) M11Debug.log("init: Permanent Storage was null");
            throw new ComponentFailureException("init: Permanent Storage was null");

        } //IF PERM_STOR


    }

    /**
     * The state becomes 2 before the translator thread runs, so get and set start forwarding to
     * the independent power source while the translator may still be starting.
     */
    public void start () throws ComponentFailureException {
        theState.setState(2);

        // Running the translator's start on a separate thread lets this method return without
        // waiting for it. The thread takes its daemon status from the calling thread.
        Thread microlink_dev_xlator = new Thread ("MicroLinkDeviceTranslatorThread"){

            @Override
            public void run (){

                if(M11Debug.Development) M11Debug.log("Starting MicroLinkDeviceTranslator Thread");
                theDeviceTranslator.start();
                if(M11Debug.Development) M11Debug.log("MicroLinkDeviceTranslator.start() - Finished !!");

            }

        };
        microlink_dev_xlator.start();

    }
    /**
     * The temporary storage argument is ignored, and the call behaves like start().
     */
    public void start (ITemporaryStorage aConfigurator) throws ComponentFailureException {
        if(M11Debug.Development) M11Debug.log("MicroLinkPowerSource.start() - called");

        this.start();
    }

    //Stop the component
    public void stop ( ) {
        // The state leaves 2 first, so new get and set calls fail with an error result instead of
        // reaching collaborators that are about to be dropped.
        theState.setState(1);

        if(theIndependentPowerSource != null) {
            // Communication stops before the translator does.
            theIndependentPowerSource.stopCommunicating();
        }

        if(null != theDeviceTranslator) {
            theDeviceTranslator.stop();
            theDeviceTranslator = null;
        }

        // After this, update, getSupportedOids and the EventProducer branch of getInterface have
        // no independent power source to use until init runs again.
        theIndependentPowerSource = null;
        theDataObjectCreator = null;
        theDeviceTranslator = null;
        theDeviceDetector = null;

    }

    public void stop ( ITemporaryStorage aConfigurator ) {
        this.stop();
    }

    /**
     * Only the state changes, which makes get and set fail. Communication itself pauses only when
     * an OSPowerSuspend event reaches update.
     */
    public void suspend ( ) {
        theState.setState(3);
    }

    /**
     * Only the state changes back to 2; the OSPowerResume event in update restarts communication.
     */
    public void resume(){
        theState.setState(2);
    }



    ////////////////////////////////// EVENT CONSUMER IMPLEMENTATION////////////////////////////////////
    //Build a list of the events we will consume.
    public Enumeration<ObjectId> getConsumedEvents ( ) {
        // A new Vector is built on each call, listing exactly the three event ids that update acts
        // on.
        Vector<ObjectId> events = new Vector<ObjectId>();

        events.addElement(AllComponentsStarted.kOid);
        events.addElement(OSPowerSuspend.kOid);
        events.addElement(OSPowerResume.kOid);

        return events.elements();
    }


    public void registerEventProducer (IEventProducer anEventProducer) throws RegistrationException {

        // Null producers are ignored. Duplicates are kept, because Vector.addElement does not
        // check for them.
        if (anEventProducer != null) {
            theEventProducers.addElement(anEventProducer);
        }

    }
    public void unRegisterEventProducer (IEventProducer anEventProducer) throws RegistrationException {
        if (anEventProducer != null){
            // Vector.removeElement removes only the first matching entry, so a producer registered
            // twice stays listed once.
            theEventProducers.removeElement(anEventProducer);
        }
    }


    //This is an event call back, it handles active events.
    public void update (Event anEvent) {

        // Null events, inactive events, events without an id and ids outside the three consumed
        // ones are all ignored without error.
        if (null != anEvent && anEvent.isActive()) {
            ObjectId eventOid = anEvent.getObjectId();

            if (null != eventOid) {


                if(AllComponentsStarted.kOid.equals(eventOid)){

                    // This uses the independent power source without a null check, so it relies on
                    // init having run and stop not having been called.
                    theIndependentPowerSource.startCommunicating();

                } else if(OSPowerSuspend.kOid.equals(eventOid)){

                    theIndependentPowerSource.suspendCommunicating();

                } else if(OSPowerResume.kOid.equals(eventOid)){

                    theIndependentPowerSource.resumeCommunicating();

                }
            }

        }

    }


    ////////////////////////////////// DATA SOURCE IMPLEMENTATION////////////////////////////////////
    //Data source interface implementation

    public GetResult get (ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException {
        // The single-argument form forwards with get type 0. Apart from that, it matches the
        // two-argument form.
        GetResult result = new GetResult();

        if (theState.getState() == 2) {

            // The result built above is replaced by whatever the independent power source returns.
            result = theIndependentPowerSource.get(anObjectId, 0);

        } else {
            if (M11Debug.Development) M11Debug.log("Get: PowerSource not Running");
            result.setError();
        }

        return result;
    }


    /**
     * The get type is passed through unchanged; this class does not interpret it.
     */
    public GetResult get (ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, CommunicationException {
        GetResult result = new GetResult();

        if (theState.getState() == 2) {

            result = theIndependentPowerSource.get(anObjectId, aGetType);

        } else {

            if (M11Debug.Development) M11Debug.log("Get: PowerSource not Running");
            result.setError();
        }

        return result;
    }


    /**
     * The extra object is forwarded as is, and InvalidValueException may come from the independent
     * power source.
     */
    public GetResult get (ObjectId anObjectId, Object anObject)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        GetResult result = new GetResult();

        if (theState.getState() == 2) {

            result = theIndependentPowerSource.get(anObjectId, anObject);

        } else {
            if (M11Debug.Development) M11Debug.log("Get: PowerSource not Running");
            result.setError();
        }

        return result;
    }


    /**
     * The ids are copied into a new Vector, so the caller's enumeration does not depend on the
     * independent power source's collection. There is no state check here, but init must have
     * created the independent power source.
     */
    public Enumeration<ObjectId> getSupportedOids() {

        Enumeration<ObjectId> ipids = this.theIndependentPowerSource.getSupportedOids();
        Vector<ObjectId> supportedOids = new Vector<ObjectId>();

        while (ipids.hasMoreElements()){
            supportedOids.add(ipids.nextElement());
        }

        return supportedOids.elements();
    }


    /**
     * When the component is not in state 2, the caller gets a SetResult marked unsuccessful rather
     * than an exception.
     */
    public SetResult set(ObjectId anObjectId, Object aValue)
            throws InvalidValueException, InvalidObjectIdException, CommunicationException {
        SetResult result = new SetResult();

        if (theState.getState() == 2)    {
            result = theIndependentPowerSource.set(anObjectId, aValue);
        } else {
            if (M11Debug.Development) M11Debug.log("Set: PowerSource not running");
            result.setSuccessful(false);
        }

        return result;
    }
}
