/*
 * Derives a three-level runtime state (0 sufficient, 1 insufficient, 2 low) from three cached
 * inputs: the low-runtime threshold, the runtime remaining and the status register.
 * dataChangeNotify stores whichever input arrived. Once all three are known, it calls the
 * transition method for the current level, which may change the level and return events. Each
 * transition passes the previously emitted event to undoLastEvent before it emits and remembers a
 * new one. getData reports the current level from theCachedValue.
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
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.InsufficientRuntimeAvailable;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowRuntimeRemaining;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.SufficientRuntimeAvailable;
import com.meldevo.m11.ds.powersource.battery.LowRuntimeThreshold;
import com.meldevo.m11.ds.powersource.battery.RuntimeRemaining;
import com.meldevo.m11.ds.powersource.state.StatusRegister;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;

import java.util.Vector;

/**
 * DataObject that abstracts the complex logic involved with
 * determining if there is a low runtime condition or not.  It
 * basically has 3 states: Low Runtime, Insufficient Runtime,
 * and Sufficient Runtime.
 */
public class LowRuntimeState extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{
    private static final String	kDataObjectName = "LowRuntimeState";
    private static final ObjectId  kObjectId = com.meldevo.m11.ds.powersource.battery.LowRuntimeState.kOid;
    private static final ObjectId  kLowRuntimeThresholdId = LowRuntimeThreshold.kOid;
    private static final ObjectId  kRuntimeRemainingId = RuntimeRemaining.kOid;
    private static final ObjectId  kStatusRegisterId = StatusRegister.kOid;
    private static final ObjectId  kLowRuntimeEventId = LowRuntimeRemaining.kOid;
    private static final ObjectId  kInsufficientRuntimeEventId = InsufficientRuntimeAvailable.kOid;
    private static final ObjectId  kSufficientRuntimeEventId = SufficientRuntimeAvailable.kOid;
    /**
     * Level codes that getData returns as the cached value; dataChangeNotify dispatches on which
     * of these theCachedValue holds.
     */
    private static final Integer   kLowRuntime = new Integer(2);
    private static final Integer   kInsufficientRuntime = new Integer(1);
    private static final Integer   kSufficientRuntime = new Integer(0);

    private IPowerSourceDataSource thePowerSource;
    /**
     * Current level; it starts at kSufficientRuntime and is only ever assigned one of the three
     * level constants.
     */
    private Integer                theCachedValue;
    /**
     * The three inputs stay null until first delivered (or, for the threshold, fetched); no
     * transition is evaluated while any of them is null.
     */
    private Integer                theCachedRuntime = null;
    private Integer                theCachedThreshold = null;
    private Integer                theCachedStatusRegister = null;
    /**
     * Event returned by the most recent transition, kept so the next transition can hand it to
     * undoLastEvent; null until the first transition.
     */
    private Event                  theLastEvent = null;

    /**
     * Constructor
     *
     * @param aPowerSource - The power source interface used to
     * communicate changes in state back to the base state machine
     * code.
     */
    public LowRuntimeState( IPowerSourceDataSource aPowerSource )
    {
        theCachedValue = kSufficientRuntime;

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
        // Only the oid registered in the constructor is accepted; anything else is traced and
        // rejected before the get type is examined.
        if( !supportsOid( anObjectId ) )
        {
            DEBUG.Trace( "LowRuntimeState invalid oid exception" );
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

            // theCachedValue starts non-null and is never cleared, so this reports kAvailable from
            // construction on.
            case 1: // supports
                if( theCachedValue == null )
                {
                    result.setValue( kNotAvailable );
                }
                else
                {
                    result.setValue( kAvailable );
                }
                break;

            // Get type 2 and any other unlisted code fall to default and mark the result as an
            // error.
            case 3: // formatted
                result.setValue( new TranslatingFormatter( this ) );
                break;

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
     * @return Returns the events of a state transition, or null if none occurs
     */
     public Vector dataChangeNotify( ObjectId anObjectId, Object aValue )
     {
         Vector ret_events = null;
         // A null value is ignored entirely: no cache changes and null is returned.
         if( aValue != null )
         {
             if( kLowRuntimeThresholdId.equals( anObjectId ) && aValue instanceof Integer )
             {
                 theCachedThreshold = ( Integer )aValue;
             }
             else 
             if( kRuntimeRemainingId.equals( anObjectId ) && aValue instanceof Integer )
             {
                 // Runtime updates are the only input that triggers an explicit threshold fetch;
                 // threshold and status register updates are only stored.
                 theCachedRuntime = ( Integer )aValue;
                 // Make sure we have the threshold value. If not,
                 // get it explicitly.
                 getThreshold();
             }
             else
             if( kStatusRegisterId.equals( anObjectId ) && aValue instanceof Integer )
             {
                 theCachedStatusRegister = ( Integer )aValue;
             }
             else
             {
                 // An untracked oid, or a value that is not an Integer, returns null before any
                 // transition is considered.
                 return null;
             }
    
             // Transitions wait until all three inputs are known; until then the level stays at
             // kSufficientRuntime and null is returned.
             if( theCachedStatusRegister != null && 
                 theCachedRuntime != null && 
                 theCachedThreshold != null )
             {
                 // The final else covers kLowRuntime. Each transition returns null when the level
                 // does not change, otherwise a vector ending with the new event.
                 if( theCachedValue.equals( kSufficientRuntime ) )
                 {
                     ret_events = transitionFromSufficient();
                 }
                 else
                 if( theCachedValue.equals( kInsufficientRuntime ) )
                 {
                     ret_events = transitionFromInsufficient();
                 }
                 else
                 {
                     ret_events = transitionFromLow();
                 }
             }
         }
         return ret_events;
     }

     private void getThreshold()
     {
         if( theCachedThreshold == null )
         {
             // A failed get or a non-Integer value is swallowed and leaves theCachedThreshold
             // null, so evaluation waits until the threshold arrives through dataChangeNotify.
             try
             {
                 GetResult res = thePowerSource.get( kLowRuntimeThresholdId );
                 theCachedThreshold = ( Integer )res.getValue();
             }
             catch( Exception ex )
             {
             }
         }
     }

     private boolean onBattery()
     {
         // Requires a non-null cached register; the transitions that call this are only reached
         // after dataChangeNotify has checked that.
         StatusRegisterData new_reg = new StatusRegisterData( theCachedStatusRegister );
         // UPS mode 2 means running on battery
         return new_reg.getUpsMode() == 2;
     }

     private boolean sufficientRuntime()
     {
         // Strictly greater: with a threshold of 300, a runtime of 300 is not sufficient, while
         // 301 is.
         return theCachedThreshold.intValue() < theCachedRuntime.intValue();
     }

     private Vector transitionFromSufficient()
     {
         Vector trans_events = null;
         // Leaving sufficient splits on power source: on battery goes straight to low, otherwise
         // to insufficient.
         if( !sufficientRuntime() )
         {
             trans_events = new Vector();
             if( onBattery() )
             {
                 theCachedValue = kLowRuntime;
                 // The old event reaches undoLastEvent before theLastEvent is overwritten, and the
                 // new event is appended after whatever undoLastEvent adds.
                 undoLastEvent( trans_events, theLastEvent );
                 theLastEvent = makeEvent( kLowRuntimeEventId );
                 trans_events.addElement( theLastEvent );
             }
             else
             {
                 theCachedValue = kInsufficientRuntime;
                 undoLastEvent( trans_events, theLastEvent );
                 theLastEvent = makeEvent( kInsufficientRuntimeEventId );
                 trans_events.addElement( theLastEvent );
             }
         }
         return trans_events;
     }

     private Vector transitionFromInsufficient()
     {
         Vector trans_events = null;
         // Recovered runtime takes priority over power state; only while runtime is still at or
         // below the threshold does being on battery move insufficient to low. Otherwise null is
         // returned.
         if( sufficientRuntime() )
         {
             trans_events = new Vector();             
             theCachedValue = kSufficientRuntime;
             undoLastEvent( trans_events, theLastEvent );
             theLastEvent = makeEvent( kSufficientRuntimeEventId );
             trans_events.addElement( theLastEvent );
         }
         else
         if( onBattery() )
         {
             trans_events = new Vector();             
             theCachedValue = kLowRuntime;
             undoLastEvent( trans_events, theLastEvent );
             theLastEvent = makeEvent( kLowRuntimeEventId );
             trans_events.addElement( theLastEvent );
         }
         return trans_events;
     }


     private Vector transitionFromLow()
     {
         Vector trans_events = null;
         // Mirror of transitionFromInsufficient: recovered runtime returns to sufficient,
         // otherwise leaving battery drops back to insufficient; staying on battery returns null.
         if( sufficientRuntime() )
         {
             trans_events = new Vector();             
             theCachedValue = kSufficientRuntime;
             undoLastEvent( trans_events, theLastEvent );
             theLastEvent = makeEvent( kSufficientRuntimeEventId );
             trans_events.addElement( theLastEvent );
         }
         else
         if( !onBattery() )
         {
             trans_events = new Vector();             
             theCachedValue = kInsufficientRuntime;
             undoLastEvent( trans_events, theLastEvent );
             theLastEvent = makeEvent( kInsufficientRuntimeEventId );
             trans_events.addElement( theLastEvent );
         }
         return trans_events;
     }


}
