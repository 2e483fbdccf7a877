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
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestFailed;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestInitiated;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestPassed;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestResult;

/**
 * Derives "self-test in progress" from the bits of the self-test status oid. theCachedValue is
 * TRUE only while a test this object saw start is running. On a start it emits SelfTestInitiated,
 * and on completion Passed or Failed, writing a result code to the power source each time.
 */
public class SelfTestState
    extends BaseStateDataObject
    implements
        IReadableDataObject, IStateDataObject
{
    // Constructors
    public SelfTestState( IPowerSourceDataSource aPowerSource)
    {
        super();
        thePowerSource = aPowerSource;

        // create a list of oids that this DataObject is responsible for
        setDataObjectName( kDataObjectName);
        addSupportedOid( kObjectId);
    }

    // Methods
    public GetResult getData( ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        // sanity check of dataobject response to specified objectid
        if( !supportsOid( anObjectId))
        {
            if( M11Debug.Development)
            {
                M11Debug.log( "SelfTestState invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // get result object go get data
        GetResult result = new GetResult();

        // determine operation based upon gettype
        switch( aGetType)
        {
            // Type 0 returns the cached Boolean, type 1 returns availability and type 3 returns a
            // formatter; any other type comes back as an error result.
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
                    throw new NotInitializedException();
                }

                // return the stored value
                result.setValue( theCachedValue);
                break;
            }

            case 1:
            {
                // theCachedValue starts as FALSE and is only ever set to TRUE or FALSE, so this
                // reports kAvailable.
                result.setValue( theCachedValue == null
                    ? kNotAvailable
                    : kAvailable);
                break;
            }

            case 3:
            {
                // return an instance of the formatter object
                result.setValue( new TranslatingFormatter( this));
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

    /**
     * Only an Integer value for the status oid is handled; any other notification returns null,
     * not an empty Vector. The handled path always returns a Vector, which may be empty.
     */
    public java.util.Vector dataChangeNotify(
        ObjectId anObjectId,
        Object aValue)
    {
        java.util.Vector ret_events = null;

        // perform a sanity check on the objectid and value
        if(     aValue != null
            &&  kObjectId.equals( anObjectId)
            &&  aValue instanceof Integer
            )
        {
            // data has changed in the MICROLINK and
            // potentially needs to be processed

            // determine if we are currently in the process of 
            // a self-test or not
            if( theCachedValue)
            {
                // We are in an in-progress self-test state
                ret_events = transitionFromInProgress( (Integer) aValue);
            }
            else
            {
                // We are not in a self-test state
                ret_events = transitionFromNoSelfTest( (Integer) aValue);
            }
        }

        return ret_events;
    }

    /**
     * transitionFromNoSelfTest determines if the
     * status is showing that we have started a self-test.
     * If we have, then we set our cached value, set the
     * self-test date in the MICROLINK to now and the
     * result for this new self-test to unknown ('NO'),
     * and generate the started event.  Later if there
     * is a 'success' status notification the self-test
     * result is set to 'OK' and if there is a failure
     * then the self-test result is set to 'BT'.
    */
    private java.util.Vector transitionFromNoSelfTest(
        Integer aStatusValue)
    {
        // Status 0x0003 (pending plus in progress) gives 0x0003 & 0x0002 == 0x0002, so a test has
        // started. If the bit is clear, or a test is already tracked, the Vector comes back empty.
        java.util.Vector trans_events = new java.util.Vector();

        // determine if the new status is self-test started.
        boolean selfTestStatus =
            (aStatusValue.intValue() & kMLIndexInProgress)
                == kMLIndexInProgress;

        // determine if the new status of the unit represents a self-test
        if( selfTestStatus)
        {
            // kMLIndexInProgress is set in the status
            if( theCachedValue == null || !theCachedValue.booleanValue())
            {
                // we are setting these here but we really don't
                // care if they succeed but we would like to try...
                // (note)
                // the result is set again later when the
                // self test is completed.

                // this is a flag so that the result gets set
                // when the self test completes
                theSetResultFlag = true;
                // The flag ties completion to a start this object recorded. A pass or failure seen
                // without it only clears the state and emits nothing.
                theCachedValue = Boolean.TRUE;

                // we need to set the self test result to NO
                // as soon as we know that it is running,
                // that is to say that it is not yet complete.
                try
                {
                    // The two sets fail independently. A failed date write still lets the result
                    // be written, and the started event is generated either way.
                    thePowerSource.set(
                        kSelfTestDateOid,
                        new java.util.Date());
                }
                catch( Exception ignore)
                {
                    // NOP
                }
                try
                {
                    thePowerSource.set(
                        kSelfTestResultOid,
                        kSelfTestUnknown);
                }
                catch( Exception ignore)
                {
                    // NOP
                }

                // generate the started event
                // store it so that if we undo it later we can
                theLastInitiatedEvent = makeEvent( kSelfTestStartedEvent);
                // Kept so the pass or fail path can undo this initiated event once the test ends.
                trans_events.addElement( theLastInitiatedEvent);
            }
        }
        return trans_events;
    }

    /**
     * Runs only while a test is tracked. If the in-progress bit is still set, nothing changes and
     * an empty Vector is returned.
     */
    private java.util.Vector transitionFromInProgress(
        Integer aStatusValue)
    {
        java.util.Vector trans_events = new java.util.Vector();

        // determine if the new status of the unit represents a self-test
        // still in progress
        boolean selfTestStatus =
            (aStatusValue.intValue() & kMLIndexInProgress)
                == kMLIndexInProgress;
        // we are in the self test state so therefore
        // we expect to be done with the self test
        if( !selfTestStatus && theCachedValue != null && theCachedValue.booleanValue())
        {
            // The passed bit is checked before the failure bits, so 0x000C (passed and failed)
            // counts as a pass.
            if( (aStatusValue.intValue() & kMLIndexPassed)
                    == kMLIndexPassed)
            {
                // the status is good now
                // if I set the flag to reset the result state
                if( theSetResultFlag)
                {
                    try
                    {
                        // we have to notify the MICROLINK that
                        // the test was successful
                        thePowerSource.set( 
                            kSelfTestResultOid,
                            kSelfTestPassed);
                    }
                    catch( Exception ignore)
                    {
                    }
                    // undo the started event
                    undoLastEvent( trans_events, theLastInitiatedEvent);

                    // generate the passed event
                    trans_events.addElement( makeEvent( kSelfTestPassedEvent));

                    // generate an undo for the testfailed
                    Event undoSelfTestFailedEvent = new Event( kSelfTestFailedEvent, false);
                    // The pass path retracts any failed event from an earlier test. The failure
                    // path has no matching retraction of a passed event.
                    trans_events.addElement( undoSelfTestFailedEvent);
                    // Cleared so a later completion has no initiated event left to undo.
                    theLastInitiatedEvent = null;
                        
                    // clear the flag...
                    theSetResultFlag = false;
                }

                // clear the cached state
                theCachedValue = Boolean.FALSE;
            }
            else if( isFailedState( aStatusValue))
            {
                // some error occurred
                // if I set the flag to reset the result state
                if( theSetResultFlag)
                {
                    // Set failures are swallowed so the undo and the failed event are still
                    // emitted.
                    try
                    {
                        // we have to notify the MICROLINK that
                        // the test was not successful
                        thePowerSource.set( 
                            kSelfTestResultOid,
                            kSelfTestFailed);
                    }
                    catch( Exception ignore)
                    {
                    }

                    // undo the started event
                    undoLastEvent( trans_events, theLastInitiatedEvent);

                    // generate the failed event
                    trans_events.addElement( makeEvent( kSelfTestFailedEvent));

                    theLastInitiatedEvent = null;
                    // clear the flag...
                    theSetResultFlag = false;
                }

                // clear the cached state
                theCachedValue = Boolean.FALSE;
            }
            else
            {
                // for debugging
                if( M11Debug.Development)
                {
                    // A status such as 0x0001 (pending only) matches neither branch and leaves
                    // theCachedValue TRUE, so the test stays tracked.
                    M11Debug.log( "Unknown state " + aStatusValue.toString());
                }
            }
        }
        else
        {
            // for debugging
            if( M11Debug.Development)
            {
                M11Debug.log( "not selftest state " + aStatusValue.toString());
            }
        }
        return trans_events;
    }

    /**
     * True when any one of six failure bits is set. Example: 0x0030 (refused and aborted) is true,
     * while 0x0080 or 0x0040 alone is false. Pending, protocol, local UI and internal never count
     * on their own.
     */
    private boolean isFailedState( Integer aStatus)
    {
        boolean ret_val = false;

        int status = aStatus.intValue();
        // is this a failed state?
        if(      (status & kMLIndexFailed) == kMLIndexFailed
             ||  (status & kMLIndexRefused) == kMLIndexRefused
             ||  (status & kMLIndexAborted) == kMLIndexAborted
             ||  (status & kMLIndexInvalidState) == kMLIndexInvalidState
             ||  (status & kMLIndexInternalFault) == kMLIndexInternalFault
             ||  (status & kMLIndexStateOfChangeNotAcceptable) == kMLIndexStateOfChangeNotAcceptable
                )
        {
            // this a a failed state
            ret_val = true;
        }
        return ret_val;
    }

    // Attributes
    private IPowerSourceDataSource thePowerSource;

    /**
     * Starts as FALSE, not null, so dataChangeNotify can unbox it without a null check and getData
     * type 0 returns FALSE before any notification.
     */
    private Boolean theCachedValue = Boolean.FALSE;
    /**
     * Set only when this object saw the test start. It guards the result writes and the completion
     * events.
     */
    private boolean theSetResultFlag = false;
    private Event theLastInitiatedEvent;

    // constants

    // the microlink oid for the self test date and time
    private final static ObjectId kSelfTestDateOid =
        com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestDate.kOid;
    // the microlink oid for the self test result
    private final static ObjectId kSelfTestResultOid =
        LastSelfTestResult.kOid;

    /**
     * These codes are written to the LastSelfTestResult oid: passed, failed, and not yet complete
     * while a test runs.
     */
    private final static String kSelfTestPassed = "OK";
    private final static String kSelfTestFailed = "BT";
    private final static String kSelfTestUnknown = "NO";

        // the event we undo when we process the other events
    private final static ObjectId kSelfTestStartedEvent =
        SelfTestInitiated.kOid;
    private final static ObjectId kSelfTestPassedEvent =
        SelfTestPassed.kOid;
    private final static ObjectId kSelfTestFailedEvent =
        SelfTestFailed.kOid;

    private static final String kDataObjectName = "SelfTestState";
    private static final ObjectId kObjectId =
        com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus.kOid;

    /*
        MICROLINK status register values
        the microlink oid we watch for the status change
        - when data changes on this oid we will
        get this value and apply the bitmask against
        the values assigned here, thus determining
        if we have a new status that represents a
        'regular self-test completion' status.
    */
    public static final int kMLIndexPending = 0x0001;
    /**
     * Each constant is a single bit of one status value, and tests use (value & flag) == flag.
     */
    public static final int kMLIndexInProgress = 0x0002;
    public static final int kMLIndexPassed = 0x0004;
    public static final int kMLIndexFailed = 0x0008;
    public static final int kMLIndexRefused = 0x0010;
    public static final int kMLIndexAborted = 0x0020;
    public static final int kMLIndexProtocol = 0x0040;
    public static final int kMLIndexLocalUI = 0x0080;
    public static final int kMLIndexInternal = 0x0100;
    public static final int kMLIndexInvalidState = 0x0200;
    public static final int kMLIndexInternalFault = 0x0400;
    public static final int kMLIndexStateOfChangeNotAcceptable = 0x0800;
}
