/*
 * Derives the environment link state and its established or lost events from two kinds of
 * notification. A status value of 2 or 3 is applied by processComChange, while any probe, contact
 * or firmware change is taken as proof that communication works and goes through
 * processComEstablished. Both keep theCachedValue and theLastEvent in step, so each new event is
 * preceded by undoLastEvent for the previous one. A confirm notification sets theConfirmedFlag,
 * after which dataChangeNotify ignores every further notification.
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
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.environment.ConfirmEnvironmentCommLost;
import com.meldevo.m11.ds.environment.EnvironmentCommunicationStatus;
import com.meldevo.m11.ds.environment.EnvironmentFirmwareRevision;
import com.meldevo.m11.ds.environment.contacts.ContactPosition1;
import com.meldevo.m11.ds.environment.contacts.ContactPosition2;
import com.meldevo.m11.ds.environment.contacts.ContactPosition3;
import com.meldevo.m11.ds.environment.contacts.ContactPosition4;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;
import com.meldevo.m11.ds.events.flexEvents.environment.EnvironmentCommunicationEstablished;
import com.meldevo.m11.ds.events.flexEvents.environment.EnvironmentCommunicationLost;

import java.util.Vector;

public class EnvironmentCommunication extends BaseStateDataObject
                                        implements IReadableDataObject,
                                            IStateDataObject{


    private IPowerSourceDataSource thePowerSource;
    /**
     * Last status, 2 or 3, or null before any status or environment notification; getData returns
     * it directly.
     */
    private Integer theCachedValue;
    /**
     * Event produced by the latest transition, handed to undoLastEvent before the next one.
     */
    private Event theLastEvent;
    /**
     * Once a confirm notification sets it, nothing in this class clears it, so the object stops
     * reacting for good.
     */
    private boolean theConfirmedFlag;

    /**
     * Only these two status values are acted on; processComChange ignores any other number.
     */
    private static final int kComEstablished = 2;
    private static final int kComLost = 3;

    private static final ObjectId kComLostEventId = EnvironmentCommunicationLost.kOid;
    private static final ObjectId kComEstEventId = EnvironmentCommunicationEstablished.kOid;

    private static final String kDataObjectName = "EnvironmentCommunication";
    private static final ObjectId kObjectId = EnvironmentCommunicationStatus.kOid;
    private static final ObjectId kEnvFirmwareRev = EnvironmentFirmwareRevision.kOid;
    private static final ObjectId kProbe1TempChangedId = TempProbe1.kOid;
    private static final ObjectId kProbe2TempChangedId = TempProbe2.kOid;
    private static final ObjectId kProbe1HumidityChangedId = HumidityProbe1.kOid;
    private static final ObjectId kProbe2HumidityChangedId = HumidityProbe2.kOid;
    private static final ObjectId kContact1ChangedId = ContactPosition1.kOid;
    private static final ObjectId kContact2ChangedId = ContactPosition2.kOid;
    private static final ObjectId kContact3ChangedId = ContactPosition3.kOid;
    private static final ObjectId kContact4ChangedId = ContactPosition4.kOid;

    private static final ObjectId kConfirmId = ConfirmEnvironmentCommLost.kOid;

    // ###########################################################
    // constructor
    // ###########################################################
    public EnvironmentCommunication(IPowerSourceDataSource aPowerSource){

        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        // Only the status id is registered here; getData checks incoming ids with supportsOid.
        addSupportedOid(kObjectId);
    }

    // ###########################################################
    // GetData method
    // ###########################################################
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                                        NotInitializedException{

        // The id is checked before the get type, so an unknown id throws even for an availability
        // read.
        if(!supportsOid(anObjectId)){
            DEBUG.Trace("EnvironmentCommunication invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch(aGetType){
            case 0:
                // Value reads throw until some notification has set the cached status.
                if (theCachedValue == null){
                   throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:
                result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
                break;

            // No formatter get type here; anything other than 0 and 1 returns an error result.
            default:
                result.setError();
                break;
        }
        return result;
    }

    // ###########################################################
    // receive a change notification for a subscribed data object
    // ###########################################################
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue){

        Vector events = new Vector();

        // After confirmation every notification returns an empty vector, including later status
        // changes.
        if(anObjectId != null && aValue != null && !theConfirmedFlag){

            if( anObjectId.equals(kObjectId)) {
                Integer new_val = null;

                // A status value that is not an Integer is silently dropped instead of failing the
                // notification.
                try {
                    new_val = (Integer)aValue;
                } catch (Exception ignored) {}

                if (new_val != null) {
                    events.addAll(processComChange(new_val));
                }

            } else if (anObjectId.equals(kEnvFirmwareRev) ||
                       anObjectId.equals(kProbe1TempChangedId) ||
                       anObjectId.equals(kProbe2TempChangedId) ||
                       anObjectId.equals(kProbe1HumidityChangedId) ||
                       anObjectId.equals(kProbe2HumidityChangedId) ||
                       anObjectId.equals(kContact1ChangedId) ||
                       anObjectId.equals(kContact2ChangedId) ||
                       anObjectId.equals(kContact3ChangedId) ||
                       anObjectId.equals(kContact4ChangedId)) {

                // Any reading from the environment unit counts as the link being up, even without
                // a status value.
                events.addAll(processComEstablished());

            } else if (anObjectId.equals(kConfirmId)) {
                theConfirmedFlag = true;
                // A fresh event with the lost id is passed instead of theLastEvent, which may hold
                // an established event.
                undoLastEvent(events,new Event(kComLostEventId));
            }
        }
        return events;
    }


    // process a change in environment communication
    // will cause additional events to be placed into the event queue
    private Vector processComChange(Integer aNewValue){
        Vector events = new Vector();
        Event tmp_event = null;
        if(aNewValue != null){
            if(aNewValue.intValue() == kComEstablished){
                // The first status seeds the cache with the same value, so the test below is false
                // and no event fires; for example, a first value of 3 caches 3 silently, and a
                // later 2 then undoes the last event and emits the established event.
                if(theCachedValue == null){
                    theCachedValue = new Integer(kComEstablished);
                }
                if(theCachedValue.intValue() != kComEstablished){
                    undoLastEvent(events,theLastEvent);
                    tmp_event = makeEvent(kComEstEventId);
                    events.addElement(tmp_event);
                    theLastEvent = tmp_event;
                    theCachedValue = new Integer(kComEstablished);
                }
            }
            else if(aNewValue.intValue() == kComLost){
                if(theCachedValue == null){
                    theCachedValue = new Integer(kComLost);
                }
                // Mirror of the established branch: the lost event fires only on a change away
                // from 2.
                if(theCachedValue.intValue() != kComLost){
                    undoLastEvent(events,theLastEvent);
                    tmp_event = makeEvent(kComLostEventId);
                    events.addElement(tmp_event);
                    theLastEvent = tmp_event;
                    theCachedValue = new Integer(kComLost);
                }
            }
        }
        return events;
    }


    // process a change in the environment that does not have with it a value of communication status
    // i.e. change in contact position, change in probe temp, etc
    // will cause additional events to be placed into the event queue
    private Vector processComEstablished(){
        Vector events = new Vector();

        // Unlike processComChange, an empty cache here does produce an established event, so the
        // first reading after start-up reports the link.
        if(theCachedValue == null ||
           theCachedValue.intValue() != kComEstablished){

            undoLastEvent(events,theLastEvent);
            Event tmp_event = makeEvent(kComEstEventId);
            events.addElement(tmp_event);
            theLastEvent = tmp_event;
            // Caching 2 makes further readings no-ops until a status value of 3 arrives.
            theCachedValue = new Integer(kComEstablished);
        }
        return events;

    }

} //end class
