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
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationCanceled;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationComplete;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationStarted;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CalibrationStatus;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.LastCalibrationDate;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.LastCalibrationResult;
import com.meldevo.m11.ds.powersource.state.RuntimeCalibrating;

import java.util.Date;
import java.util.Vector;

/**
 *  This class is in charge of co-relating calibration info from the power source.
 * it will generate events as well as record calibration date and results into
 * the data
 *
 */
public class CalibrationState extends BaseStateDataObject implements IReadableDataObject,
        IStateDataObject
{
    // defines
    private IPowerSourceDataSource thePowerSource;

    // local data
    private Boolean theCachedValue;

    // flag used to tell if the result should be set or not.
    private boolean theSetResultFlag;

    // last event generated
    private Event theLastEvent;

    // local private constants
    private static final ObjectId kTestStateOid = TestState.kOid;

    // test state values
    private static final int kNoTestCommand = 0;

    private static final int kAbortTestCommand = 3;

    // test commands
    private static final int kBatteryTestCommand = 1;

    private static final int kCalibrationTestCommand = 2;

    // test result and progress values
    private static final int kTestPassed = 4;

    private static final int kTestWarning = 5;

    private static final int kTestFailed = 6;

    private static final int kTestAborted = 7;

    private static final int kBCInProgress = 8;

    private static final int kSTInProgress = 10;

    private static final int kNoTestInitiated = 9;

    // oids and values for setting with the result and state
    private static final ObjectId kCalibrationDateOid = LastCalibrationDate.kOid;

    private static final ObjectId kCalibrationResultOid = LastCalibrationResult.kOid;

    /**
     * Result codes written to the last calibration result: 1 while running, 2 on completion and 3
     * on cancellation.
     */
    private static final int kCalibrationCompleted = 2;

    private static final int kCalibrationCancelled = 3;

    private static final int kCalibrationUnknown = 1;

    // events
    private static final ObjectId kCalibrationStartedEvent = CalibrationStarted.kOid;

    private static final ObjectId kCalibrationCompletedEvent = CalibrationComplete.kOid;

    private static final ObjectId kCalibrationCancelledEvent = CalibrationCanceled.kOid;

    // the dataObject name
    private static final String kDataObjectName = "CalibrationState";

    private static final ObjectId kObjectId = CalibrationStatus.kOid;

    /**
     * Both oids are answered from the same cached Boolean, which is TRUE while calibration is
     * active.
     */
    private static final ObjectId kLegacyOid = RuntimeCalibrating.kOid;

    // constructor
    public CalibrationState( IPowerSourceDataSource aPowerSource )
    {
        // set values
        theCachedValue = Boolean.FALSE;
        // Starting FALSE sends the first test state notification through
        // transitionFromNoCalibration and keeps the unboxing in dataChangeNotify off null.
        // dataChangeNotify returns null, not an empty vector, when the oid is not the test state
        // or the value is not an Integer.
        theSetResultFlag = false;
        thePowerSource = aPowerSource;

        setDataObjectName( kDataObjectName );
        addSupportedOid( kObjectId );
        addSupportedOid( kLegacyOid );
    }

    // return the value, the availability or the translating formatter for the oid
    public GetResult getData( ObjectId anObjectId, int aGetType ) 
    throws InvalidObjectIdException, NotInitializedException
    {

        // test to see if the object id is supported if not throw
        if( !supportsOid( anObjectId ) )
        {
            DEBUG.Trace( "CalibrationState invalid oid exception" );
            throw new InvalidObjectIdException();
        }

        // construct the getResult
        GetResult result = new GetResult();

        // test to see what the getType is
        switch( aGetType )
        {
        // current value
        case 0:
            // test the local value to see if it is null if so set not init
            // else set the result to the value
            if( theCachedValue == null )
            {
                throw new NotInitializedException();
            }
            else
            {
            	// just take the value
            	result.setValue( theCachedValue );
            }
            break;

        // availability => available once the cached value is set
        case 1:
            // Availability depends only on the cached value being set and says nothing about
            // whether calibration is running.
            result.setValue( theCachedValue == null ? kNotAvailable : kAvailable );
            break;

        // interface => currently the formatter that translates
        case 3:
            // just return the translator
            result.setValue( new TranslatingFormatter(this) );
            break;

        // default is other not supported
        default:
            result.setError();
            break;
        }
        return ( result );
    }

    // test the data change if the source is the test state and the value is an integer
    // then take actions based on the value, in any other case null is returned ( this data
    // object doesn't care if the battery is good or not it only concerns itself with the
    // calibration )
    public Vector dataChangeNotify( ObjectId anObjectId, Object aValue )
    {
        // create a return event holder
        Vector ret_events = null;
        
        // test to see if the source of the change is the test state object and that 
        // the passed object is allowed
        if( ( kTestStateOid.equals( anObjectId ) && ( aValue instanceof Integer ) ) )
        {
            // switch based on the cached value which is the state of calibration currently
            if( theCachedValue.booleanValue() )
            {
                // in progress => try to transition out of calibration mode
                ret_events = transitionFromInProgress( (Integer) aValue );
            }
            else
            {
                // test the calibration events
                ret_events = transitionFromNoCalibration( (Integer) aValue );
            }
        }
        
        // return the event
        return( ret_events );
    }

    // transition into calibration
    private Vector transitionFromNoCalibration( Integer aStatusValue )
    {
        // vector to return the events in
        Vector trans_events = new Vector(  );

        // switch on the value
        switch( aStatusValue.intValue() )
        {
        // calibration started
        case kCalibrationTestCommand:
            // set the local value for the result
            theSetResultFlag = true;
            // Set before the writes below so any later test state value is handled by
            // transitionFromInProgress. Each set failure is ignored, so the started event still
            // goes out if the date or result could not be stored.
            theCachedValue = Boolean.TRUE;

            // set the calibration data
            try { thePowerSource.set( kCalibrationDateOid, new Date(  ) ); } catch(  Exception ignore ){}

            // set the calibrationValue
            try { thePowerSource.set( kCalibrationResultOid, new Integer( kCalibrationUnknown ) ); } catch( Exception ignore ) {}

            // undo the last event
            undoLastEvent( trans_events, theLastEvent );

            // make the event
            Event tmp_event = makeEvent( kCalibrationStartedEvent );
            
            // add the event to the list
            trans_events.addElement( tmp_event );
            
            // set the last event
            theLastEvent = tmp_event;            
            break;

        // Calibration is already running (value 8) when first seen. No started event is raised,
        // but the flag is set so that its end still records a result and raises an event.
        case kBCInProgress:
        	// calibration already in progress, mark it active without an event
        	theCachedValue = Boolean.TRUE;
        	theSetResultFlag = true;
            break;

        // Any other value leaves calibration inactive and returns an empty vector.
        default:
            break;        
        }

        // return the events
        return ( trans_events );
    }

    // transition out of active calibration
    private Vector transitionFromInProgress( Integer aStatusValue )
    {
        // vector to return the events in
        Vector trans_events = new Vector(  );

        // switch on the values that take it out of calibration
        switch( aStatusValue.intValue() )
        {
        // Value 4 ends calibration as completed. The flag makes the date, result and event happen
        // once per calibration; the cached value is cleared either way.
        case kTestPassed:
        	if (theSetResultFlag) {
        		// set the calibration data
	            try
	            {
	                thePowerSource.set( kCalibrationDateOid, new Date(  ) );
	            }
	            catch( Exception error ) {}
	
	            // set the calibrationValue
	            try
	            {
	                thePowerSource.set( kCalibrationResultOid, new Integer( kCalibrationCompleted ) );
	            }
	            catch( Exception error ) {}
	
	            // undo the last event
	            undoLastEvent( trans_events, theLastEvent );
	
	            // make the event
	            Event tmp_event = makeEvent( kCalibrationCompletedEvent );
	            
	            // add the event to the list
	            trans_events.addElement( tmp_event );
	            
	            // set the last event
	            theLastEvent = tmp_event;            
	            
	            // reset the set result flag
	            theSetResultFlag = false;
        	}
            
            // and set the calibration value to false
            theCachedValue = Boolean.FALSE;
            break;
            
        // these all are cancel cases
        case kBatteryTestCommand:
            
        case kTestWarning:
        
        case kTestFailed:
            
        case kTestAborted:
            
        // Values 1, 5, 6, 7, 9 and 10 seen while calibrating are all recorded as a cancellation,
        // result 3.
        case kNoTestInitiated:            
            
        case kSTInProgress:
            
            // if the result is to be set, record the cancellation
            if (theSetResultFlag) {
	            // set the calibration data
	            try { thePowerSource.set( kCalibrationDateOid, new Date(  ) ); } catch( Exception error ) {}
	
	            // set the calibrationValue
	            try { thePowerSource.set( kCalibrationResultOid, new Integer( kCalibrationCancelled ) ); } 
	            catch( Exception error ) {}
	            
	            // undo the last event
	            undoLastEvent( trans_events, theLastEvent );
	
	            // make the event
	            Event tmp_event = makeEvent( kCalibrationCancelledEvent );
	            
	            // add the event to the list
	            trans_events.addElement( tmp_event );
	            
	            // set the last event
	            theLastEvent = tmp_event;            
	            
	            // reset the set result flag
	            theSetResultFlag = false;
            }             
            
            // set the calibrationValue
            theCachedValue = Boolean.FALSE;

        // The cancel cases fall through to here with nothing left to do. Values not listed (0, 2,
        // 3, 8) keep calibration active and return an empty vector.
        default:
            break;
        }

        // return the events
        return ( trans_events );        
    }
}
