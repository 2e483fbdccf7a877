/*
 * Tracks the fault state of four contacts from a bit-packed position value and four per-contact
 * enable flags, and turns state changes into fault and normal events. Notifications arrive through
 * dataChangeNotify: a new position value or a changed enable updates the cached state, then
 * checkViolations compares each contact's current violation with isInFault and emits an event only
 * on a transition. getData reads that shared state back, reporting each contact as normal, alarm
 * or disabled, and refuses value reads until a position value has arrived. The first position
 * value also pulls the stored enables from the power source through initFaultEnables.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.environment.contacts.ContactFault1;
import com.meldevo.m11.ds.environment.contacts.ContactFault2;
import com.meldevo.m11.ds.environment.contacts.ContactFault3;
import com.meldevo.m11.ds.environment.contacts.ContactFault4;
import com.meldevo.m11.ds.environment.contacts.ContactPositions;
import com.meldevo.m11.ds.environment.contacts.ContactViolationEnable1;
import com.meldevo.m11.ds.environment.contacts.ContactViolationEnable2;
import com.meldevo.m11.ds.environment.contacts.ContactViolationEnable3;
import com.meldevo.m11.ds.environment.contacts.ContactViolationEnable4;
import com.meldevo.m11.ds.events.flexEvents.environment.ContactNormal1;
import com.meldevo.m11.ds.events.flexEvents.environment.ContactNormal2;
import com.meldevo.m11.ds.events.flexEvents.environment.ContactNormal3;
import com.meldevo.m11.ds.events.flexEvents.environment.ContactNormal4;

import java.util.Vector;

/**
* A virtual (non-MIB) data object that represents the fault condition of a combination contact probe
*/
public class ContactFaults
                   extends BaseStateDataObject
                   implements IReadableDataObject,
                              IStateDataObject{

    /**
     * Source queried for the stored enable settings when the first position value arrives.
     */
    private IPowerSourceDataSource thePowerSource;

    private static final ObjectId kContactPositionsId = ContactPositions.kOid;

    private static final ObjectId kContact1FaultEnableId = ContactViolationEnable1.kOid;
    private static final ObjectId kContact2FaultEnableId = ContactViolationEnable2.kOid;
    private static final ObjectId kContact3FaultEnableId = ContactViolationEnable3.kOid;
    private static final ObjectId kContact4FaultEnableId = ContactViolationEnable4.kOid;

    private static final ObjectId kContact1FaultId = ContactFault1.kOid;
    private static final ObjectId kContact2FaultId = ContactFault2.kOid;
    private static final ObjectId kContact3FaultId = ContactFault3.kOid;
    private static final ObjectId kContact4FaultId = ContactFault4.kOid;

    /**
     * Indexed by contact number minus one, like theNormalEventIds, contactMasks, theFaultEnableIds
     * and the per-contact state arrays; all of them must stay in that same order.
     */
    private static final ObjectId[] theFaultEventIds = {com.meldevo.m11.ds.events.flexEvents.environment.ContactFault1.kOid,
                                                        com.meldevo.m11.ds.events.flexEvents.environment.ContactFault2.kOid,
                                                        com.meldevo.m11.ds.events.flexEvents.environment.ContactFault3.kOid,
                                                        com.meldevo.m11.ds.events.flexEvents.environment.ContactFault4.kOid};
    private static final ObjectId[] theNormalEventIds = {ContactNormal1.kOid,
                                                        ContactNormal2.kOid,
                                                        ContactNormal3.kOid,
                                                        ContactNormal4.kOid};

    private static final ObjectId kObjectId = com.meldevo.m11.ds.environment.contacts.ContactFaults.kOid;

    private static final String kDataObjectName = "ContactFaults";

    /**
     * One bit per contact in the position value: a set bit puts that contact in the alarm
     * position.
     */
    private static final int kContact1Mask = 0x01;
    private static final int kContact2Mask = 0x02;
    private static final int kContact3Mask = 0x04;
    private static final int kContact4Mask = 0x08;

    private static final int[] contactMasks = {kContact1Mask,kContact2Mask,kContact3Mask,kContact4Mask};

    /**
     * Results of contactPosition; only kAlarmPosition is tested by isViolation, so unknown and
     * normal both count as no violation.
     */
    private static final int kUnknownPosition = 0;
    private static final int kAlarmPosition   = 1;
    private static final int kNormalPosition  = 2;

    /**
     * Last position value seen; null until the first position notification, and that null also
     * blocks value reads in getData.
     */
    private Integer theCachedValue = null;
    /**
     * Whether each contact's last evaluation was a violation; checkViolations compares against
     * this so events fire only on transitions.
     */
    private boolean[] isInFault = {false,false,false,false};

    /**
     * All false until initFaultEnables or an enable notification sets them, so a contact with no
     * known setting is reported as disabled.
     */
    private boolean[] theFaultEnables = {false,false,false,false};

    /**
     * Most recent event made for each contact, handed to undoLastEvent before the next event for
     * the same contact.
     */
    private Event[] theLastEvent = {null,null,null,null};

    private static final ObjectId[] theFaultEnableIds = {kContact1FaultEnableId,
                                                       kContact2FaultEnableId,
                                                       kContact3FaultEnableId,
                                                       kContact4FaultEnableId};

    /**********************************************************
    * Constructor
    **********************************************************/
    public ContactFaults(IPowerSourceDataSource aPowerSourceDataSource){

        thePowerSource = aPowerSourceDataSource;

        setDataObjectName(kDataObjectName);

        // Registers the object under its own id and the four per-contact fault ids.
        addSupportedOid(kObjectId);
        addSupportedOid(kContact1FaultId);
        addSupportedOid(kContact2FaultId);
        addSupportedOid(kContact3FaultId);
        addSupportedOid(kContact4FaultId);
    }


    // retrieves the nonvolatile settings for the contact configuration
    // and initializes the enable variables
    private void initFaultEnables(){

        // A failed read or an exception leaves that entry at its previous value, so one bad
        // setting does not stop the other contacts from loading.
        for(int i=0;i<4;++i){
            try{
                GetResult result = thePowerSource.getNonCached(theFaultEnableIds[i]);

                if(!result.hasError()){
                    // The cast assumes the stored setting is a Boolean; any other type throws and
                    // is swallowed by the catch below.
                    Boolean tmpValue = (Boolean)result.getValue();
                    theFaultEnables[i] = tmpValue.booleanValue();
                }
            }catch(Exception e){
                //if for some reason this causes an exception, do nothing
            }
        }

    }

    /**********************************************************
    * Returns data from the data object
    **********************************************************/
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException{

        GetResult ret_value = null;

        // Only the four per-contact fault ids are readable here; any other id, including null,
        // throws.
        if (anObjectId == null || (!anObjectId.equals(kContact1FaultId) &&
                                   !anObjectId.equals(kContact2FaultId) &&
                                   !anObjectId.equals(kContact3FaultId) &&
                                   !anObjectId.equals(kContact4FaultId))){
            throw new InvalidObjectIdException();
        }
        ret_value = new GetResult();

        // fault values: 1 = normal, 2 = alarm, 3 = disabled
        switch(aGetType){
            case 0:

                // Enable notifications alone do not set theCachedValue, so a read before any
                // position notification throws even when the enables are known.
                if(theCachedValue == null){
                    throw new NotInitializedException();
                }
                // Each branch maps its contact to 3 when disabled, else 2 if isInFault is set and
                // 1 otherwise; for example, contact 2 enabled and in fault returns 2.
                if(anObjectId.equals(kContact1FaultId)){
                    if(theFaultEnables[0]){
                        if(isInFault[0]){
                            ret_value.setValue(new Integer(2));
                        }
                        else{
                            ret_value.setValue(new Integer(1));
                        }
                    }
                    else{
                        ret_value.setValue(new Integer(3));
                    }
                }
                else if(anObjectId.equals(kContact2FaultId)){
                    if(theFaultEnables[1]){
                        if(isInFault[1]){
                            ret_value.setValue(new Integer(2));
                        }
                        else{
                            ret_value.setValue(new Integer(1));
                        }
                    }
                    else{
                        ret_value.setValue(new Integer(3));
                    }

                }
                else if(anObjectId.equals(kContact3FaultId)){
                    if(theFaultEnables[2]){
                        if(isInFault[2]){
                            ret_value.setValue(new Integer(2));
                        }
                        else{
                            ret_value.setValue(new Integer(1));
                        }
                    }
                    else{
                        ret_value.setValue(new Integer(3));
                    }
                }
                else{
                    if(theFaultEnables[3]){
                        if(isInFault[3]){
                            ret_value.setValue(new Integer(2));
                        }
                        else{
                            ret_value.setValue(new Integer(1));
                        }
                    }
                    else{
                        ret_value.setValue(new Integer(3));
                    }
                }

                break;

            case 1:
                // Availability follows the same rule as value reads: available once a position
                // value has been cached.
                ret_value.setValue(new Availability(theCachedValue != null));
                break;

            case 3:
                // return this object if we have access to its methods
                ret_value.setValue(new TranslatingFormatter(this));
                break;

            // Any other get type comes back as an error result rather than an exception.
            default:
                ret_value.setError();
                break;
        }

        return ret_value;
    }

    /**********************************************************
    * Called when an observed data object changes value
    **********************************************************/
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue){

        Vector events = new Vector();

        // Null ids or values and unrelated ids yield an empty vector; position values must be
        // Integer and enable values Boolean, otherwise the cast throws.
        if(anObjectId != null && aValue != null){
            if(anObjectId.equals(kContactPositionsId)){
                events.addAll(processPositionChange((Integer)aValue));
            }
            else if(anObjectId.equals(kContact1FaultEnableId)){
                // The index passed is the contact number minus one, selecting the matching enable
                // and state slots.
                events.addAll(processFaultEnableChange(0,(Boolean)aValue));
            }
            else if(anObjectId.equals(kContact2FaultEnableId)){
                events.addAll(processFaultEnableChange(1,(Boolean)aValue));
            }
            else if(anObjectId.equals(kContact3FaultEnableId)){
                events.addAll(processFaultEnableChange(2,(Boolean)aValue));
            }
            else if(anObjectId.equals(kContact4FaultEnableId)){
                events.addAll(processFaultEnableChange(3,(Boolean)aValue));
            }
        }
        return events;
    }

    // processes a change in one of the contact positions
    // repercussions include additional events as well as possible fault condition changes
    private Vector processPositionChange(Integer aValue){
        Vector events = new Vector();

        // A repeated identical value produces no events and no re-evaluation.
        if(theCachedValue == null || !aValue.equals(theCachedValue)){

            // this will only happen if we are receiving a value but have not received
            // faultEnable values, if we have not received faultEnable values, attempt to
            // get them from the power source
            if(theCachedValue == null){
                // Loaded before the value is cached so that the first checkViolations already sees
                // the stored enables.
                initFaultEnables();
            }

            // Example: a value of 0x05 sets the bits for contacts 1 and 3, so with both enabled
            // the following check faults those two contacts.
            theCachedValue = new Integer(aValue.intValue());
            events.addAll(checkViolations());
        }
        return events;
    }

    // processes a change in the enable fault of one of the contacts
    // repercussions include additional events as well as possible fault condition changes
    private Vector processFaultEnableChange(int anIndex, Boolean aValue){
        Vector events = new Vector();

        // Re-evaluation runs only on an actual change, so a repeated enable notification returns
        // no events.
        if(aValue.booleanValue() != theFaultEnables[anIndex]){
            theFaultEnables[anIndex] = aValue.booleanValue();
            events.addAll(checkViolations());
        }
        return events;
    }

    // check to see if any contact has changed state
    private Vector checkViolations(){

        Vector events = new Vector();
        Event tmpEvent = null;

        // Events are appended in contact order, with each contact's undo output before its new
        // event, and a contact whose state is unchanged adds nothing.
        for(int i=0;i<4;++i){
            // current eval = alarm, last eval = normal
            if(!isInFault[i] && isViolation(i)){

                // erase the last event of this contact
                undoLastEvent(events,theLastEvent[i]);

                // make the fault event
                tmpEvent = makeEvent(theFaultEventIds[i]);
                events.add(tmpEvent);
                theLastEvent[i] = tmpEvent;
                // Set only after the event is queued, so the next pass treats this contact as
                // faulted and fires again only when it clears.
                isInFault[i] = true;
            }
            // current eval = normal, last eval = alarm
            else if(isInFault[i] && !isViolation(i)){

                // erase the last event of this contact
                undoLastEvent(events,theLastEvent[i]);

                // make the normal event
                tmpEvent = makeEvent(theNormalEventIds[i]);
                events.add(tmpEvent);
                theLastEvent[i] = tmpEvent;
                isInFault[i] = false;
            }
        } // end for i
        return events;
    }

    // see if there are any violations
    private boolean isViolation(int anIndex){
        boolean retStat = false;
        // A contact in the alarm position with its enable off is not a violation, so disabling a
        // faulted contact sends it back to normal in checkViolations.
        if(theFaultEnables[anIndex] && contactPosition(anIndex) == kAlarmPosition){
            retStat = true;
        }
        return retStat;
    }

    private int contactPosition(int anIndex){

        // Unknown is returned only while no position value is cached.
        int ret_val = kUnknownPosition;

        if(theCachedValue != null){
            // Every mask is a single bit, so the test is true exactly when that contact's bit is
            // set; higher bits of the value are ignored.
            if((theCachedValue.intValue() & contactMasks[anIndex]) == contactMasks[anIndex]){
                ret_val = kAlarmPosition;
            }
            else{
                ret_val = kNormalPosition;
            }
        }
        return ret_val;
    }
}
