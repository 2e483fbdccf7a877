/*
 * Tracks whether a runtime calibration of the power source is running by watching the calibration
 * status register, and turns its changes into started, completed or cancelled events.
 * dataChangeNotify receives each new status Integer and, depending on the cached in-progress flag,
 * hands it to one of two transition methods. Those methods update the flag, write the calibration
 * date or result through the power source, and return a Vector that holds whatever undoLastEvent
 * adds for the previous event, followed by the new event. getData answers reads from the cached
 * flag: its value, its availability, or a TranslatingFormatter.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationCanceled;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationComplete;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationStarted;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CalibrationStatus;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.LastCalibrationDate;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.LastCalibrationResult;
import com.meldevo.m11.ds.powersource.state.RuntimeCalibrating;

import java.util.Date;
import java.util.Vector;

public class CalibrationState 
extends BaseStateDataObject 
implements IReadableDataObject, IStateDataObject {
    /**
     * Target of the set calls that record the calibration date and result; exceptions from those
     * writes are swallowed so that events are still produced.
     */
    private IPowerSourceDataSource thePowerSource = null;
    /**
     * TRUE while a calibration is considered running and decides which transition method
     * dataChangeNotify calls; it starts FALSE, so a read before any status change returns false.
     */
    private Boolean theCachedValue = Boolean.FALSE;
    /**
     * Armed when a calibration starts and cleared once its completed or cancelled event is made,
     * so each started event is followed by at most one outcome event.
     */
    private boolean theSetResultFlag = false;
    /**
     * Most recent event handed out; it is passed to undoLastEvent before the next event is added.
     */
    private Event theLastEvent = null;
    private static final ObjectId kCalibrationDateOid =
        LastCalibrationDate.kOid;
    private static final ObjectId kCalibrationResultOid =
        LastCalibrationResult.kOid;
    /**
     * Result codes written to the last-calibration-result oid: 1 when a calibration starts, then 2
     * if it passes or 3 if it ends on one of the failure bits.
     */
    private static final int kCalibrationCompleted = 2;
    private static final int kCalibrationCancelled = 3;
    private static final int kCalibrationUnknown = 1;
    private static final ObjectId kCalibrationStartedEvent =
        CalibrationStarted.kOid;
    private static final ObjectId kCalibrationCompletedEvent =
        CalibrationComplete.kOid;
    private static final ObjectId kCalibrationCancelledEvent =
        CalibrationCanceled.kOid;
    /**
     * Listed as a supported oid so reads of it are answered from the same cached flag, although
     * dataChangeNotify reacts only to kObjectId.
     */
    private static final ObjectId kCalibrationId =
        RuntimeCalibrating.kOid;
    private static final String kDataObjectName =
        "CalibrationState";
    private static final ObjectId kObjectId =
        CalibrationStatus.kOid;
    // Bits of the calibration status register.
    public static final int kMLIndexPending         = 0x01;  // Set when pending
    public static final int kMLIndexInProgress      = 0x02;  // Set when in Progress
    public static final int kMLIndexPassed          = 0x04;  // Set when completed normally
    public static final int kMLIndexFailed          = 0x08;  // Set when completed abnormally
    public static final int kMLIndexRefused         = 0x10;
    public static final int kMLIndexAborted         = 0x20;
    public static final int kMLIndexProtocol        = 0x40;
    public static final int kMLIndexLocalUI         = 0x80;  // Requester was local UI
    public static final int kMLIndexInternal        = 0x100; // Requester was Internal
    public static final int kMLIndexInvalidState    = 0x200;
    public static final int kMLIndexInternalFault   = 0x400;
    public static final int kMLIndexStateOfChangeNotAcceptable =
                                                      0x800; // State is not appropriate
    public static final int kMLIndexLoadChange      = 0x1000;
    public static final int kMLIndexACInputNotAcceptable =
                                                     0x2000; // Line is not in tolerance
    public static final int kMLIndexLoadTooLow      = 0x4000;
    public static final int kMLIndexOverchargeInProgress =
                                                     0x8000; // Battery is in overcharge


    public CalibrationState (IPowerSourceDataSource aPowerSource) {
       thePowerSource = aPowerSource;
       setDataObjectName(kDataObjectName); 
       addSupportedOid(kObjectId);
       addSupportedOid(kCalibrationId);
    }

    /**
     * @throws NotInitializedException The data object has not been initialized.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
                                throws InvalidObjectIdException,
                                       NotInitializedException
    {
        // Unsupported oids are rejected before the get type is examined, so an unknown oid fails
        // even with a valid type.
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("CalibrationState invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        switch (aGetType) {
            // Type 0 returns the Boolean flag, type 1 only whether it is set, and type 3 a
            // formatter over this object; any other type yields an error result rather than an
            // exception.
            case 0:
                if (theCachedValue == null) {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:
                result.setValue((theCachedValue == null)
                                    ? kNotAvailable : kAvailable);
                break;

            case 3:
                result.setValue(new TranslatingFormatter(this));
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }
    
    /*  Feeds a new calibration status value into the state machine,
        depending on whether a calibration is currently in progress.
   */
   public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
   {
      // Stays null, not an empty Vector, when the oid is not the status oid or the value is not an
      // Integer.
      Vector ret_events = null;
      if(kObjectId.equals(anObjectId) && aValue instanceof Integer) {
         // While the flag is TRUE only a finishing status is looked for; otherwise only the
         // in-progress bit matters.
         if (theCachedValue)
            ret_events = transitionFromInProgress ((Integer) aValue);
         else
            ret_events = transitionFromNoCalibration ((Integer) aValue);
      }
      return ret_events;
   }
   
    
    /*  When the in-progress bit becomes set, records the start date,
        marks the result as unknown and produces the started event.
     */
    private Vector transitionFromNoCalibration (Integer aStatusValue) {
        Vector trans_events = new Vector();
        // Example: status 0x03 (pending plus in progress) gives 0x03 & 0x02 == 0x02, so status is
        // true; 0x01 alone gives 0, and the method returns an empty Vector with no state change.
        boolean status =  ((aStatusValue.intValue() & kMLIndexInProgress) 
                                 == kMLIndexInProgress);
        // Only the FALSE-to-TRUE step writes the date and resets the result, and only this step
        // emits the started event.
        if (status && (theCachedValue == null || theCachedValue == false)) {
            theSetResultFlag = true;
            theCachedValue = Boolean.TRUE;
            try {
            // Each write has its own try block, so a failure on the date does not stop the result
            // from being reset.
            thePowerSource.set(kCalibrationDateOid,  new Date());
            } catch (Exception ignore) { }
            try {
            thePowerSource.set(kCalibrationResultOid, new Integer(kCalibrationUnknown));
            } catch (Exception ignore) { }
            undoLastEvent(trans_events, theLastEvent);
            Event tmp_event = makeEvent (kCalibrationStartedEvent);
            trans_events.addElement(tmp_event);
            theLastEvent = tmp_event;
        } 
        else if (status && theCachedValue != null && theCachedValue == true) {
            theSetResultFlag = true;
            theCachedValue = Boolean.TRUE;
        }
        return trans_events;
    }
  
    /*  If a calibration is going on a test for the results... 
        The Completed result produces calibration completed and
        one of the non-completed results produce a 
        cancelled event...  This test produces the
        undo of previous event and then produces the new event.
        Don't allow completed or non-completed to happen more 
        than once.
    */
    private Vector transitionFromInProgress (Integer aStatusValue) {
        Vector trans_events = new Vector();
        // Only a status with the in-progress bit cleared can end the calibration; while the bit
        // stays set, nothing changes.
        boolean status =  ((aStatusValue.intValue() & kMLIndexInProgress) 
                                   == kMLIndexInProgress);
        if (!status && theCachedValue != null && theCachedValue == true) {
            // succeeded...
            if ((aStatusValue.intValue() & kMLIndexPassed) == kMLIndexPassed) {
                // When the flag was already cleared, no second outcome is written or emitted, but
                // the cached flag below is still reset.
                if (theSetResultFlag) {
                  try {
                  thePowerSource.set(kCalibrationResultOid, new Integer (kCalibrationCompleted));
                  } catch (Exception ignore) { }
                  undoLastEvent(trans_events, theLastEvent);
                  Event tmp_event = makeEvent (kCalibrationCompletedEvent);
                  trans_events.addElement(tmp_event);
                  theLastEvent = tmp_event;
                  theSetResultFlag = false;
                }
                // Reset even when no event was made, so the next status goes back through start
                // detection.
                theCachedValue = Boolean.FALSE;
            }
            // failed or canceled...
            else if (isFailedState(aStatusValue)) {
                if (theSetResultFlag) {
                  try {
                  thePowerSource.set(kCalibrationResultOid, new Integer (kCalibrationCancelled));
                  } catch (Exception ignore) { }
                  undoLastEvent(trans_events, theLastEvent);
                  Event tmp_event = makeEvent (kCalibrationCancelledEvent);
                  trans_events.addElement(tmp_event);
                  theLastEvent = tmp_event;
                  theSetResultFlag = false;
                }
                theCachedValue = Boolean.FALSE;
            }
            else if (M11Debug.Development) {
                M11Debug.log ("Unknown state " + aStatusValue.toString());
            }
        }
        else if (M11Debug.Development) {
            M11Debug.log ("not calibration state " + aStatusValue.toString());
        }
        return trans_events;
    }

    /**
     * Returns true when any one of the failure, refused, aborted, invalid-state, internal-fault or
     * state-of-change bits is set; the pending, protocol, load, line, overcharge and requester
     * bits do not count.
     */
    private boolean isFailedState (Integer aStatus) {
        boolean ret_val = false;
        int status = aStatus.intValue();
        if ( ((status & kMLIndexFailed)      ==  kMLIndexFailed )    ||
             ((status & kMLIndexFailed)      ==  kMLIndexFailed)     ||
             ((status & kMLIndexRefused)     ==  kMLIndexRefused)    ||
             ((status & kMLIndexAborted)     ==  kMLIndexAborted)    ||
             ((status & kMLIndexInvalidState)==  kMLIndexInvalidState)    ||
             ((status & kMLIndexInternalFault)
                                             ==  kMLIndexInternalFault)   ||
             ((status & kMLIndexStateOfChangeNotAcceptable)
                                             ==  kMLIndexStateOfChangeNotAcceptable) ) {
           ret_val = true;
        }
        // Writes every check and its result to standard output, regardless of the debug flags.
        System.out.println("Is failed state? " + aStatus + " - " + ret_val);
        return ret_val;
    }
    
}
