package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.device.AbnormalConditionRegisterData;

/**
 * Serves the SiteWiringFault oid but is driven by notifications on the abnormal condition
 * register. Events are emitted only when the fault bit changes.
 */
public class SiteWiringFault
    extends BaseStateDataObject
    implements
        IReadableDataObject, IStateDataObject
{
    public SiteWiringFault ( IPowerSourceDataSource aPowerSourceDataSource)
    {
        super();

        // store the parameters
        thePowerSourceDataSource = aPowerSourceDataSource;

        // create a list of oids that this DataObject is responsible for
        setDataObjectName( kDataObjectName);
        addSupportedOid( kObjectId);
    }

    // GET interface
    public GetResult getData( ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        // sanity check of dataobject response to specified objectid
        if( !supportsOid( anObjectId))
        {
            if( M11Debug.Development)
            {
                M11Debug.log( "SiteWiringFault invalid oid exception");
            }

            throw new InvalidObjectIdException();
        }

        // get result object go get data
        GetResult result = new GetResult();

        // determine operation based upon gettype
        switch( aGetType)
        {
            case 0:
            {
                // (note)
                // Because this DataObject supports the associated
                // attribute as read-only and has no associated
                // Set method, its only responsiblities are to
                // return its initial value(s) and maintain the
                // current value(s). The MICROLINK DataObjects
                // provide either said values or an event interface
                // to indicate state changes. When an event is
                // received, the DataObject processes the event and
                // maintains its state representation.

                // ask the cached value whether or not it is valid
                if( theCachedValue == null)
                {
                    // the cached value has not been set
                    // or it has been reset so we
                    // must throw a NotInitializedException
                    throw new NotInitializedException();
                }

                // return the stored value
                result.setValue( theCachedValue);
                break;
            }

            case 1:
            {
                result.setValue( theCachedValue == null
                    ? kNotAvailable
                    : kAvailable);
                break;
            }

            // any other GetType is not supported
            default:
            {
                result.setError();
                break;
            }
        }
        return result;
    }

    // data change...
    public java.util.Vector dataChangeNotify(
        ObjectId anObjectId,
        Object aValue)
    {
        // Null is returned when the notification is ignored or the register shows no change of
        // state.
        java.util.Vector ret_events = null;

        // perform some sanity checks...
        if(     aValue != null
            &&  kAbnormalCondId.equals( anObjectId)
            &&  aValue instanceof Integer
          )
        {
            // the oid is for the abnormal condition register and
            // the value is an abnormal condition register value
            // so therefore we can work with it...

            // get the current state of the abnormal condition register
            AbnormalConditionRegisterData new_acr =
                new AbnormalConditionRegisterData( (Integer) aValue);

            // theCachedValue starts as null until the first notification, which treats it as
            // FALSE; afterwards it is only set to TRUE or FALSE, so unboxing here never sees null.
            if( theCachedValue == null)
            {
                theCachedValue = Boolean.FALSE;
            }
            if( theCachedValue.booleanValue())
            {
                // let's see if we get to clear the site wiring fault...
                ret_events = transitionFromFault( new_acr);
            }
            else
            {
                // nope, we are not yet faulted
                // let's see if there is a site wiring fault, eh?
                ret_events = transitionFromNoFault( new_acr);
            }
        }
        // return the generated events
        return ret_events;
    }

    /**
     * Builds a Vector only on the change from normal to fault: first the undo of the last event,
     * then the fault event.
     */
    private java.util.Vector transitionFromNoFault(
        AbnormalConditionRegisterData aRegisterValue)
    {
        java.util.Vector trans_events = null;

        // let's see if anything has happened...
        if( aRegisterValue.isSiteWiringFault())
        {
            // we have a new site wiring fault...
            trans_events = new java.util.Vector();

            // generate the site wiring fault event...
            Event new_event = makeEvent( kFaultEventId);

            // undo the last event...
            undoLastEvent( trans_events, theLastEvent);

            // return the new event
            trans_events.addElement( new_event);

            // store the event
            theLastEvent = new_event;

            // set the cached value to a fault...
            theCachedValue = Boolean.TRUE;
        }
        // we have no changes to generate normally
        // because there has been no change of state.
        return trans_events;
    }

    /**
     * Mirror of transitionFromNoFault. When the fault bit clears, the fault event is undone and
     * the normal event is emitted.
     */
    private java.util.Vector transitionFromFault(
        AbnormalConditionRegisterData aRegisterValue)
    {
        java.util.Vector trans_events = null;

        if( !aRegisterValue.isSiteWiringFault())
        {
            // yes, site wiring fault has been cleared.
            trans_events = new java.util.Vector();

            // generate the site wiring normal event...
            Event new_event = makeEvent( kNormalEventId);

            // undo the last event...
            undoLastEvent( trans_events, theLastEvent);

            // return the new event
            trans_events.addElement( new_event);

            // store the event
            theLastEvent = new_event;

            // set the cached value to a normal...
            theCachedValue = Boolean.FALSE;
        }
        // we have no changes to generate normally
        // because there has been no change of state.
        return trans_events;
    }

    // Attributes
    private IPowerSourceDataSource thePowerSourceDataSource;
    // As a read-only value this cached value is only
    // set when we get a data change notification from the MICROLINK. 
    private Boolean theCachedValue = null;
    /**
     * Holds whichever of the fault or normal events was emitted last, so each transition undoes
     * its opposite. It is null before the first transition.
     */
    private Event theLastEvent = null;

    // constants
    private static final ObjectId kFaultEventId =
        com.meldevo.m11.ds.events.flexEvents.powerSource.device.SiteWiringFault.kOid;
    private static final ObjectId kNormalEventId =
        com.meldevo.m11.ds.events.flexEvents.powerSource.device.SiteWiringNormal.kOid;

    // we watch this to determine if there is a site wiring fault or not
    private static final ObjectId kAbnormalCondId =
        com.meldevo.m11.ds.powersource.device.AbnormalConditionRegister.kOid;

    private static final String kDataObjectName = "SiteWiringFault";
    private static final ObjectId kObjectId =
        com.meldevo.m11.ds.powersource.device.SiteWiringFault.kOid;

}
