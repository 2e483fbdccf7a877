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

import java.util.Vector;

/**
 *  This class is responsible for latching the last reason the UPS entered bypass
 *  getData() with get type 0 on the bypass reason oid will yield a value
 *  of: BypassReasonState.kReasonNone (1) if the system has not been in bypass
 *      BypassReasonState.kReasonHardware (2) if the system is in hardware bypass
 *      BypassReasonState.kReasonSwitched (3) if the system was put in bypass with the M11 front panel
 *      BypassReasonState.kReasonSoftware (4) if the system was put in bypass with a software command
 *      BypassReasonState.kReasonFailure (5) if the system is in bypass because of a failure
 */
public class BypassReasonState extends BaseStateDataObject implements IReadableDataObject, IStateDataObject 
{
    /** power source data source */
    private IPowerSourceDataSource thePowerSource;

    /**
     * The BypassState oid. Get type 0 on it returns the bypass status (400-402); the other
     * supported oids return the reason.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.bypass.BypassState.kOid;
    private static final ObjectId kBypassReasonObjectId = com.meldevo.m11.ds.powersource.bypass.BypassReason.kOid;
    private static final ObjectId kManualBypassObjectId = com.meldevo.m11.ds.powersource.bypass.PutInBypass.kOid;

    // bypass reason values for use in the application
    private static final int kReasonNone = 1;
    private static final int kReasonHardware = 2;
    private static final int kReasonSwitched = 3;
    private static final int kReasonSoftware = 4;
    private static final int kReasonFailure = 5;

    /**
     * Status codes overlap numerically with the reason codes but are a separate scale: 3 in
     * bypass, 2 not, 1 unknown.
     */
    private static final int kInBypass = 3;
    private static final int kNotInBypass = 2;
    private static final int kUnknownBypass = 1;
    
    // the ObjectIds that need to be in this class' events
    private static final ObjectId kMaintEventId   = com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassMaintenance.kOid;
    private static final ObjectId kFaultEventId    = com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassInternalFault.kOid;
    private static final ObjectId kUserEventId    = com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassUserInitiated.kOid;
    private static final ObjectId kNormalEventId    = com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassEnded.kOid;
    /**
     * Same event oid as kFaultEventId, so an unrecognised bypass raises the same event as a
     * hardware fault.
     */
    private static final ObjectId kUnknownId  = com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassInternalFault.kOid;
    private static final ObjectId kFailureEventId  = com.meldevo.m11.ds.events.flexEvents.powerSource.bypass.BypassFailure.kOid;

    // used as a synonym for internal fault
    private static final ObjectId kBypassInternalFaultOid = com.meldevo.m11.ds.powersource.bypass.InternalFaultState.kOid;


    // "BypassReasonState" data object identifier
    private static final String kDataObjectName = "BypassReasonState";

    // value for ML data index that should be polled to determine system errors
    public static final int kMLIndexNoPowerSystemError = 0x00;

    // value for ML data index that can be polled to query SysStatusRegister for status of bypass relay (0 = not in bypass)
    public static final int kMLIndexBypassRelay        = 0x200;

    // cached data/operation variables
    private int theCachedReason = kReasonNone;
    /**
     * Starting at kNotInBypass lets the first status-register value enter bypass.
     */
    private int theCachedBypassStatus = kNotInBypass;

    /**
     * Constructor
     * @param aPowerSource ProductDataObject for the power source
     */
    public BypassReasonState(IPowerSourceDataSource aPowerSource)
    {
        super();

        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);

        // this object supports BypassState, BypassReason and InternalFaultState
        addSupportedOid(kObjectId);
        addSupportedOid(kBypassReasonObjectId);
        addSupportedOid(kBypassInternalFaultOid);
    }


    /**
     * This method returns an integer constant denoting the bypass
     * status (for the bypass state oid) or the bypass reason.
     * To obtain the value, pass 0 as aGetType.
     *
     * @param anObjectId data object id of expected data
     * @param aGetType type of requested data
     * @return GetResult containing value of requested type
     * @throws InvalidObjectIdException bad ObjectId
     */
    public GetResult getData( ObjectId anObjectId, int aGetType ) throws InvalidObjectIdException,
                                                                         NotInitializedException {

        if ( !supportsOid( anObjectId ) ) {
            if(M11Debug.Development) {M11Debug.log("BypassReasonState invalid oid exception");}
            throw new InvalidObjectIdException( );
        }
        GetResult result = new GetResult( );
        switch ( aGetType ) {
            case 0:
                if (anObjectId.equals(kObjectId))
                    result.setValue(new Integer(theCachedBypassStatus));
                else
                    result.setValue(new Integer(theCachedReason));
                break;

            case 1:
                // Availability is always reported, because both cached fields start with values.
                result.setValue(kAvailable);
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }


    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue ) {

        Vector events = new Vector();

        if (aValue == null) {return events;}

        if (kObjectId.equals(anObjectId))
           processReasonByStatusRegister(events, aValue);
        else if (kManualBypassObjectId.equals(anObjectId)) {
           // The incoming value is ignored. When not in bypass, 0x408 is synthesised: 0x408 &
           // 0x8C28 = 0x408, which takes the software branch. Otherwise 2 is used: 2 & 0x8C28 = 0,
           // which differs from 2 and ends bypass.
           if (kNotInBypass == theCachedBypassStatus) {
             processReasonByStatusRegister(events, new Integer(0x408));
            }
            else {
             processReasonByStatusRegister(events, new Integer(2));
           }
        }
        else if (kBypassInternalFaultOid.equals(anObjectId))
           processReasonInternalFault(events, aValue);

       return events;
    }



    // Private methods
    private void processReasonByStatusRegister(Vector anEventList, Object aValue) {

       if ((aValue == null) || !(aValue instanceof Integer)) return;
       int int_value = ((Integer) aValue).intValue();

       Event new_event = null;
       boolean bypass_ended_event_added = false;
       boolean in_bypass = true;
       // A value counts as a bypass value only if every set bit lies in this mask. For example,
       // 0x1008 & 0x8C28 = 0x0008, which is not 0x1008, so it is treated as out of bypass. A value
       // of 0 passes the subset test.
       int allBypassStatesMask = 0x8C28;

       // Entry is possible only from kNotInBypass. Once the status is in bypass or unknown,
       // further in-mask values fall through to the log below.
       if (((int_value & allBypassStatesMask) == (int_value)) &&
            (kNotInBypass == theCachedBypassStatus)){
         // Order matters: a value matching several pairs takes the first. For example, 0xC08 is
         // reported as switched, not software.
         if ((int_value & 0x808) == 0x808) {
            theCachedBypassStatus = kInBypass;
            theCachedReason = kReasonSwitched;
            new_event = makeEvent(kMaintEventId);
         } else if ((int_value & 0x408) == 0x408) {
            theCachedBypassStatus = kInBypass;
            theCachedReason = kReasonSoftware;
            new_event = makeEvent(kUserEventId);
         } else if ((int_value & 0x28) == 0x28) {
            theCachedBypassStatus = kInBypass;
            theCachedReason = kReasonHardware;
            new_event = makeEvent(kFaultEventId);
         } else if ((int_value & 0x8008) == 0x8008) {
            theCachedBypassStatus = kInBypass;
            theCachedReason = kReasonFailure;
            new_event = makeEvent(kFailureEventId);
         }
         else if ((int_value & 0x08) == 0x08) {
            theCachedBypassStatus = kUnknownBypass;
            theCachedReason = kReasonNone;
            new_event = makeEvent(kUnknownId);
         }
         else {
            theCachedBypassStatus = kUnknownBypass;
            theCachedReason = kReasonNone;
            new_event = makeEvent(kUnknownId);
         }
         if (in_bypass || bypass_ended_event_added) {
            undoLastEvent(anEventList, theLastEvent);
            anEventList.addElement(new_event);
            theLastEvent = new_event;
         }
       }
       else if (((int_value & allBypassStatesMask) != int_value) &&
                 (kNotInBypass != theCachedBypassStatus)){
         in_bypass = false;
         bypass_ended_event_added = (theCachedBypassStatus != kNotInBypass) ? true : false;
         // Captured before the reason is reset. Leaving a failure bypass still records BypassEnded
         // as the last event but does not add it to the list.
         boolean isReturningFromFailureBypass = (theCachedReason == kReasonFailure) ? true : false;
         theCachedBypassStatus = kNotInBypass;
         theCachedReason = kReasonNone;
         if (bypass_ended_event_added) {new_event = makeEvent(kNormalEventId);}
         if (in_bypass || bypass_ended_event_added) {
            undoLastEvent(anEventList, theLastEvent);
            if (!isReturningFromFailureBypass) anEventList.addElement(new_event);
            theLastEvent = new_event;
         }
       }
       else {
         // Reached for in-mask values while already in bypass or unknown, and for out-of-mask
         // values while not in bypass.
         M11Debug.log("Duplicate event or Invalid bitmask value for UPSStatus_BF");
       }
    }


    /**
     * Only upgrades the reason to hardware while the status is kInBypass. A false value, or an
     * unknown or not-in-bypass status, is ignored.
     */
    private void processReasonInternalFault(Vector anEventList, Object aValue)
    {
       // this processes the internal fault reason;
       // the end of bypass is handled in processReasonByStatusRegister

       if ((aValue == null) || !(aValue instanceof Boolean)) return;

       Boolean isFault = (Boolean) aValue;

       if (isFault.booleanValue() && (theCachedBypassStatus == kInBypass)) {
            theCachedBypassStatus = kInBypass;
            theCachedReason = kReasonHardware;
            Event new_event = makeEvent(kFaultEventId);
            undoLastEvent(anEventList, theLastEvent);
            anEventList.addElement(new_event);
            theLastEvent = new_event;
       }
    }
}
