/*
 * Tracks whether a self test is running, driven only by integer values of the TestState oid. While
 * idle, code 10 marks a test as running without an event. Code 1 also sets theSetResultFlag,
 * writes the current date and the "NO" result to the power source, and emits the initiated event.
 * While running, codes 9, 2 and 8 end the test silently, code 4 ends it as passed, and codes 5, 6
 * and 7 end it as failed. A result is written and an event emitted only when code 1 set the flag.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestFailed;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestInitiated;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestPassed;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestDate;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestResult;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus;

import java.util.Date;
import java.util.Vector;

/**
 * State data object that tracks whether a self test is in progress
 * and records the self test date and result.
 */
public class SelfTestState extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{
    private IPowerSourceDataSource 	 	thePowerSource;
    /**
     * True while a test runs; it is only assigned Boolean constants, so the unboxing in
     * dataChangeNotify never sees null.
     */
    private Boolean				theCachedValue;
    /**
     * Set only when code 1 starts a test, so only such tests write a result and emit a passed or
     * failed event at their end.
     */
    private boolean				theSetResultFlag;

    private static final ObjectId    kTestStateOid          = TestState.kOid;
    /**
     * TestState codes the transitions switch on; codes 0 and 3 match no case in either transition
     * and leave the state unchanged.
     */
    private static final int         kNoTestCommand         = 0;
    private static final int         kAbortTestCommand      = 3;
    private static final int         kBatteryTestCommand    = 1;
    private static final int         kCalibrationTestCommand= 2;
    private static final int         kTestPassed            = 4;
    private static final int         kTestWarning           = 5;
    private static final int         kTestFailed            = 6;
    private static final int         kTestAborted           = 7;
    private static final int         kBCInProgress          = 8;
    private static final int         kSTInProgress          = 10;
    private static final int         kNoTestInitiated       = 9;
    private static final ObjectId    kSelfTestDateOid       = LastSelfTestDate.kOid;
    private static final ObjectId    kSelfTestResultOid     = LastSelfTestResult.kOid;
    /**
     * Result strings written to the last-self-test-result oid: kSelfTestUnknown when a test
     * starts, then passed or failed when it ends.
     */
    private static final String      kSelfTestPassed        = "OK";
    private static final String      kSelfTestFailed        = "BT";
    private static final String      kSelfTestUnknown       = "NO";
    private static final ObjectId    kSelfTestStartedEvent  = SelfTestInitiated.kOid;
    private static final ObjectId    kSelfTestPassedEvent   = SelfTestPassed.kOid;
    private static final ObjectId    kSelfTestFailedEvent   = SelfTestFailed.kOid;

    private static final String	     kDataObjectName = "SelfTestState";
    private static final ObjectId    kObjectId = SelfTestStatus.kOid;
    
    /**
     * Initiated event from the latest code-1 start, kept so the result event can undo it; reset to
     * null once a result is emitted.
     */
    private Event		     theLastInitiatedEvent;
    
    /**
     * Constructor
     *
     * @param aPowerSource - The power source interface used to
     * communicate changes in state back to the base state machine
     * code.
     */
    public SelfTestState( IPowerSourceDataSource aPowerSource )
    {
        theCachedValue = Boolean.FALSE;
        theSetResultFlag = false;
        
        thePowerSource = aPowerSource;

        setDataObjectName( kDataObjectName );
        addSupportedOid( kObjectId );
    }

    /**
     * getData, basic implementation of the GetDataModel for this
     * object. Processes GETCACHED, SUPPORTS, and GETFORMATTED
     * requests
     *
     * @param anObjectId The oid requested
     * @param aGetType The get type being performed
     * @return the result of the request
     * @exception InvalidObjectIdException
     * @exception NotInitializedException if the theCachedValue field
     * is NULL
     */
    public GetResult getData( ObjectId anObjectId, int aGetType )
        throws InvalidObjectIdException, NotInitializedException
    {
        if( !supportsOid( anObjectId ) )
        {
            DEBUG.Trace( "SelfTestState invalid oid exception" );
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch( aGetType )
        {
            case 0: // cached value
                if( theCachedValue == null )
                {
                     throw new NotInitializedException();
                }
                result.setValue( theCachedValue );
                break;

            case 1: // supports
                result.setValue( theCachedValue == null ? kNotAvailable : kAvailable );
                break;

            case 3: // formatted
                result.setValue( new TranslatingFormatter( this ) );
                break;

            // Get type 2 and unknown types mark the result as an error.
            default:
                result.setError();
        }

        return result;
    }

    /**
     * dataChangeNotify
     *
     * Called by the power source whenever a data object changes. The input parameter
     * is the oid of the data object that has just changed.
     *
     * @param anObjectId - Object Id of the data object that changed
     * @param aValue the new value of the oid that changed 
     * @return Returns new Event if an event transition occurs
     */
     public Vector dataChangeNotify( ObjectId anObjectId, Object aValue )
     {
         Vector ret_events = null;
         // Any other oid or a non-Integer value gives null; otherwise the transition's vector is
         // returned, which is empty rather than null when nothing is emitted.
         if( kTestStateOid.equals( anObjectId ) && aValue instanceof Integer )
         {
             // Example: values 1 then 4 emit the initiated event, then write "OK" and emit the
             // passed event; values 10 then 4 only toggle the running flag and emit nothing.
             if( theCachedValue )
             {
                 ret_events = transitionFromInProgress( ( Integer )aValue );
             }
             else
             {
                 ret_events = transitionFromNoSelfTest( ( Integer )aValue );
             }
         }
         return ret_events;
     }

     private Vector transitionFromNoSelfTest( Integer aStatusValue )
     {
         Vector trans_events = new Vector();             
         switch( aStatusValue.intValue() )
         {
         // A test first seen already running leaves theSetResultFlag false, so its end writes no
         // result and emits no event.
         case kSTInProgress:
             theCachedValue = Boolean.TRUE;
             break;

         case kBatteryTestCommand:
             theSetResultFlag = true;
             theCachedValue = Boolean.TRUE;

             // Each write is tried separately and its failure is swallowed, so the initiated event
             // is still emitted if the date or result could not be stored.
             try
             {
                 thePowerSource.set( kSelfTestDateOid, new Date() );
             }
             catch( Exception ex )
             {
             }
             try
             {
                 thePowerSource.set( kSelfTestResultOid, kSelfTestUnknown );
             }
             catch( Exception ex )
             {
             }
             theLastInitiatedEvent = makeEvent( kSelfTestStartedEvent );
              trans_events.addElement( theLastInitiatedEvent );
             break;

         default: 
             break;
         }
         return trans_events;
     }

     private Vector transitionFromInProgress( Integer aStatusValue )
     {
         Vector trans_events = new Vector();             
         
         switch( aStatusValue.intValue() )
         {
         // These codes end the run without writing a result or emitting an event, and drop any
         // pending result by clearing theSetResultFlag.
         case kNoTestInitiated:
         case kCalibrationTestCommand:
         case kBCInProgress:
             theSetResultFlag = false;
             theCachedValue = Boolean.FALSE;
             break;

         case kTestPassed:
	     if( theSetResultFlag )
	     {
	             try
	             {
	                 thePowerSource.set( kSelfTestResultOid, kSelfTestPassed );
	             }
	             catch( Exception ex )
	             {
	             }
	             // The initiated event is undone before the passed event is appended; both the
	             // stored event and the flag are then cleared.
	             undoLastEvent( trans_events, theLastInitiatedEvent );
	             trans_events.addElement( makeEvent( kSelfTestPassedEvent ) );
                     theLastInitiatedEvent = null;
                     theSetResultFlag = false;
	     }
             // The running state is cleared whether or not a result was pending.
             theCachedValue = Boolean.FALSE;
             break;
         // Warning and aborted are recorded the same way as failed: result "BT" and the failed
         // event.
         case kTestFailed:
         case kTestAborted:
         case kTestWarning:
	     if( theSetResultFlag )
	     {
	             try
	             {
	                 thePowerSource.set( kSelfTestResultOid, kSelfTestFailed );
	             }
	             catch( Exception ex )
	             {
	             }
	             undoLastEvent( trans_events, theLastInitiatedEvent );
	             trans_events.addElement( makeEvent( kSelfTestFailedEvent ) );
                     theLastInitiatedEvent = null;
                     theSetResultFlag = false;
	     }
             theCachedValue = Boolean.FALSE;
             break;
             
         default:
             break;
         }
         return trans_events;
     }

}
