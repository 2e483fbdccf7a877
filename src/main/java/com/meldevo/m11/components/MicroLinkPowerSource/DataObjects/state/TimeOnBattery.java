package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.ElapsedTimeFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;

/**
 * Reports whole seconds since AC power was lost, and 0 while on AC. A daemon timer thread emits
 * TimeOnBatteryThresholdExceeded once the threshold passes, and the return of AC undoes it. Events
 * go through IIndependentPowerSource.addEvent, not the return value of dataChangeNotify.
 */
public class TimeOnBattery
    extends BaseStateDataObject
    implements
        IReadableDataObject, IStateDataObject, Runnable
{
    // Constructors
    public TimeOnBattery( IPowerSourceDataSource aPowerSource)
    {
        super();

        // store the parameters
        thePowerSource = aPowerSource;

        // create a list of oids that this DataObject is responsible for
        setDataObjectName( kDataObjectName);
        addSupportedOid( kObjectId);
    }

    // Methods
    // GET interface
    public GetResult getData( ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        // sanity check of dataobject response to specified objectid
        if( !supportsOid( anObjectId))
        {
            if( M11Debug.Development)
            {
                M11Debug.log( "TimeOnBattery invalid oid exception");
            }

            throw new InvalidObjectIdException();
        }

        // get result object go get data
        GetResult result = new GetResult();

        // determine operation based upon gettype
        switch( aGetType)
        {
            // The value is computed on each get from the timestamp. Example: AC lost 90.6 s ago
            // gives 90, because timeElapsed divides by 1000 and truncates.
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
                
                // timestamp is used so that we can not
                // have a timer thread running all the time
                if( theCachedTimestamp != null)
                {
                    // compute time elapsed since we started the timer
                    Long tmpValue = new Long( timeElapsed());
                    
                    // return the stored value
                    result.setValue( new Integer( tmpValue.intValue()));
                }
                else //power is online so we return 0
                {     
                    result.setValue( new Integer( 0));
                }
                break;
            }

            case 1:
            {
                // This follows the timestamp, so it reports kNotAvailable on AC even though type 0
                // returns 0 then.
                result.setValue( theCachedTimestamp == null
                    ? kNotAvailable
                    : kAvailable);
                break;
            }

            case 3:
            {
                // return an instance of the formatter object
                result.setValue( new ElapsedTimeFormatter( this));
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
        // no publically published events...

        // perform some sanity checks...
        if( aValue != null)
        {
            // The casts throw ClassCastException if these oids carry other types. This method
            // always returns null.
            if( kACPresentId.equals( anObjectId))
            {
                // the current AC Present value has changed,
                // so let's cache it.
                theCachedACPresent = (Boolean) aValue;

                // do what is necessary...
                processStatusChange();
            }
            else if( kTimeOnBatteryThresholdId.equals( anObjectId))
            {
                // the TIMEONBATTERY REGISTER has changed so
                // we need to update our value and do what is
                // necessary...
                theCachedThreshold = (Integer) aValue;

                /* if we are on battery already, reset the time delay processing
                   else we just update the threshold value...
                */
                processThresholdChange();
            }
        }
        return null;
    }

    /*
        There is the expectation that the AC Power Present value
        will trigger this method when it changes. Since we are 
        in the DataObject, we must expect to receive notifications
        if the microlink data changes and we have to perform
        an effective set of actions in order to represent the new
        state. This is called when the AC Present register changes.
    */
    private void processStatusChange()
    {
        // let's see what it is and what it was...
        if( theCachedACPresent != null)
        {
            if( theCachedACPresent.booleanValue())
            {
                // we currently have ac...
                // stop the timer and clear the on battery timestamp,
                // undoing the threshold event if it was generated
                stop();
                theCachedTimestamp = null;
                if(theThresholdEventTrue)
                {
                    theThresholdEventTrue = false;
                    // The cast requires thePowerSource to also implement IIndependentPowerSource.
                    IIndependentPowerSource tmp = (IIndependentPowerSource) thePowerSource;
                    java.util.Vector tmpVector = new java.util.Vector();
                    com.meldevo.m11.arch.event.Event tmpEvent;
                    tmpEvent = new Event( kThresholdExceededEvent, false, EventFormatter.getEventFormatter());
                    tmpVector.addElement(tmpEvent);
                    tmp.addEvent(tmpVector);
                }
            }
            else
            {
                // we currently do not have ac, so does it matter what we were?
                // either way, we need to start the timer for the on battery transition.
                getTimeOnBatteryThreshold();
                // If the threshold cannot be fetched, no timestamp is set and no timer starts, so
                // type 0 keeps returning 0.
                if( theCachedThreshold != null)
                {
                    theCachedTimestamp = new Long( System.currentTimeMillis());
                    start( theCachedThreshold.longValue());
                }
            }
        }
    }

    /*
        We will come here each time the threshold value changes.
        But if we get called then this is what we have to do;
        - if the cached ac present value says we are
          currently running on battery power then its
          is possible that we need to reset the threshold
          timer to some other value based upon the
          threshold elapsed OR to re-start the timer
          (e.g. if the threshold was never set).
    */
    private void processThresholdChange()
    {
        // Stays 0 when the elapsed time already meets the new threshold, so the timer fires about
        // one second later.
        long expirationTime = 0;

        // is there an object itializedtimestamp because i am on battery power
        // don't really care what any value was before...
        if( theCachedACPresent != null && !theCachedACPresent.booleanValue()) 
        {
        // recalc the expiration value...
        if( thisThread == null)
        {
                // Restarting from now drops any on-battery time counted before this point.
                theCachedTimestamp = new Long( System.currentTimeMillis());
                // start clock
                start( theCachedThreshold.longValue());
            }
            else if( theContinueFlag)
            {
            // stop the timer (THIS WOULD DISCARD THREAD)
            stop();
            // Reached only while the timer is still waiting. Once it has fired, theContinueFlag is
            // false and thisThread stays set, so a threshold change leaves the fired event alone.
            // Example: threshold 30 with 10 s elapsed gives start(20), a 21000 ms sleep.
            if( theCachedThreshold.longValue() > timeElapsed())
            {
                expirationTime = theCachedThreshold.longValue() - timeElapsed();
            }
            // start the timer
            start( expirationTime);
        }
    }
    }

    /*
        We will come here only if we are getting going on battery power.
        In this method we start a timer thread that will put the
        threshold delay. If the timer thread is already running
        only the expiration time is updated.
    */
    private void start( long seconds)
    {
        // Adds one whole second: 30 gives 31000 ms, and 0 gives 1000 ms.
        theExpirationTime = (seconds + 1) * 1000; // we round up to the nearest second
        // With a thread already running only the field changes. A sleep already in progress keeps
        // the duration it was called with.
        if( thisThread == null)
        {
            // just to be certain...
            theContinueFlag = true;

            // create the timer thread...
            thisThread = new Thread( this, getClass().toString());
            // As a daemon, the timer thread does not keep the JVM alive.
            thisThread.setDaemon( true);
            // and off we go...
            thisThread.start();
        }
    }

    private void stop()
    {
        // The flag is cleared before the interrupt so the loop ends even if the interrupt lands
        // outside sleep. Nulling thisThread makes the next start create a fresh thread.
        theContinueFlag = false;
        if (null != thisThread)
        {
            thisThread.interrupt(); //naughty naughty'

            thisThread = null;
        }
    }

    public void run()
    {
        // The body runs at most once, since the normal wake clears theContinueFlag and an
        // interrupt leaves the loop.
        while( theContinueFlag)
        {
            try
            {
                // we expect this wakeup to happen
                // if we are on battery power for at
                // least the threshold count of seconds.
                Thread.sleep( theExpirationTime);

                // we have been running for the threshold
                // so therefore we can generate the event
                IIndependentPowerSource tmp = (IIndependentPowerSource) thePowerSource;
                java.util.Vector tmpVector = new java.util.Vector();
                tmpVector.addElement( makeEvent( kThresholdExceededEvent));
                tmp.addEvent( tmpVector);
                // processStatusChange reads this to decide whether the threshold event needs
                // undoing when AC returns.
                theThresholdEventTrue = true;
                theContinueFlag = false;
            }
            catch( InterruptedException ex)
            {
                // stop has already cleared the flag; a newer thread may have set it again.
                break;
            }
        }
    }
    /**
     * Returns whole seconds, truncated, and requires theCachedTimestamp to be set. Example: 12,750
     * ms gives 12.
     */
    private long timeElapsed()
    {
        return ( System.currentTimeMillis() - theCachedTimestamp.longValue()) / 1000;
    }

    /**
     * Fetches only while no threshold is cached. A failed get or an exception leaves it null.
     */
    private void getTimeOnBatteryThreshold()
    {
        // force retrieve this value
        // only if the cache has not yet been
        // initialized.

        // thecachedthreshold
        if( theCachedThreshold == null)
        {
            try
            {
                GetResult res;
                res = thePowerSource.get(
                    kTimeOnBatteryThresholdId);
                // only use the value if the get succeeded
                if( !res.hasError())
                {
                    theCachedThreshold = (Integer) res.getValue();
                }
            }
            catch( Exception ignore)
            {
            }
        }
    }

    // Attributes
    private IPowerSourceDataSource thePowerSource;

    /**
     * Held in milliseconds; start replaces this default before the thread ever sleeps.
     */
    private long theExpirationTime = 1;    // time to wait before the threshold event is triggered (in milliseconds).

    private Integer theCachedThreshold = null;
    private Boolean theCachedACPresent = null;

    private Long theCachedTimestamp = null;   // timestamp of when AC power was lost
    
    // a thread that gets started when we lose ac power
    private Thread thisThread = null;
    /**
     * start sets this to true again before creating each thread.
     */
    private boolean theContinueFlag = true;
    private boolean theThresholdEventTrue;

    // constants
    private static final String kDataObjectName = "TimeOnBattery";
    private static final ObjectId kObjectId =
        com.meldevo.m11.ds.powersource.battery.TimeOnBattery.kOid;

    private static final ObjectId kTimeOnBatteryThresholdId =
        com.meldevo.m11.ds.powersource.battery.TimeOnBatteryThreshold.kOid;;
    private static final ObjectId kACPresentId =
        com.meldevo.m11.ds.powersource.state.ACPresent.kOid;;
    private static final ObjectId kThresholdExceededEvent =
        com.meldevo.m11.ds.events.flexEvents.powerSource.battery.TimeOnBatteryThresholdExceeded.kOid;;

    // this is the low battery state value
    private static final int kLowBatteryState = 1;
    private static final String kSignalFromAccessory = "K";
}
