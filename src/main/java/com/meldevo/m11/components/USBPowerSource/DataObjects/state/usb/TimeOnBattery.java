package com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.ElapsedTimeFormatter;
import com.meldevo.m11.components.USBPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.TimeOnBatteryThresholdExceeded;
import com.meldevo.m11.ds.powersource.battery.TimeOnBatteryThreshold;
import com.meldevo.m11.ds.powersource.input.InputLineFailCause;
import com.meldevo.m11.ds.powersource.state.ACPresent;
import com.meldevo.m11.ds.powersource.state.LowBattery;

import java.util.Vector;

/**
 * TimeOnBattery
 *
 */
public class TimeOnBattery extends BaseStateDataObject implements IReadableDataObject, IStateDataObject, Runnable
{
    private IPowerSourceDataSource 	thePowerSource;
    /**
     * Sleep time in milliseconds for the timer thread, set by start.
     */
    private long                        theExpirationTime = 1; // - in millisecs
    private Integer                     theCachedThreshold = null;
    private Boolean                     theCachedACPresent = null;
    private Long                        theCachedTimestamp = null;
    private Thread                      thisThread = null;
    private boolean                     theContinueFlag = true;
    /**
     * True once the threshold-exceeded event has been posted. Return of AC then posts the same
     * event with a false state.
     */
    private boolean                     theThresholdEventTrue;

    private static final String	kDataObjectName = "TimeOnBattery";
    private static final ObjectId  kObjectId = com.meldevo.m11.ds.powersource.battery.TimeOnBattery.kOid;
    private static final ObjectId  kTimeOnBatteryThresholdId = TimeOnBatteryThreshold.kOid;
    private static final ObjectId  kACPresentId = ACPresent.kOid;
    private static final ObjectId  kThresholdExceededEvent = TimeOnBatteryThresholdExceeded.kOid;
    private static final int       kLowBatteryState = 1;
    /**
     * Compared with the InputLineFailCause value in isGracefulShutdown.
     */
    private static final String    kSignalFromAccessory = "K";
    
    /**
     * Constructor
     *
     * @param aPowerSource - The power source interface used to
     * communicate changes in state back to the base state machine
     * code.
     */
    public TimeOnBattery( IPowerSourceDataSource aPowerSource )
    {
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
     * @exception NotInitializedException
     */
    public GetResult getData( ObjectId anObjectId, int aGetType )
        throws InvalidObjectIdException, NotInitializedException
    {
        if( !supportsOid( anObjectId ) )
        {
            DEBUG.Trace( "TimeOnBattery invalid oid exception" );
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch( aGetType )
        {
            case 0: // cached value
                // Reports whole seconds spent on battery, truncated to int. Reports 0 when on line
                // or when no timer was started.
                if( theCachedTimestamp != null )
                {
                    Long tmpValue = new Long( timeElapsed() );			
                    result.setValue( new Integer( tmpValue.intValue() ) );
                }
                else
                {
                    result.setValue( new Integer( 0 ) );
                }
                break;

            case 1: // supports
                result.setValue( theCachedTimestamp == null ? kNotAvailable : kAvailable );
                break;

            case 3: // formatted
                result.setValue( new ElapsedTimeFormatter( this ) );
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
     * @return Returns event always null as this is a timer driven state
     */
     public Vector dataChangeNotify( ObjectId anObjectId, Object aValue )
     {
          // Always returns null. Events are posted directly through the power source instead, from
          // here or from the timer thread. The casts assume Boolean for ACPresent and Integer for
          // the threshold.
          if( aValue != null )
          {
              if( kACPresentId.equals( anObjectId ) )
              {
                  theCachedACPresent = ( Boolean )aValue;
                  processStatusChange();

              }
              else
              if( kTimeOnBatteryThresholdId.equals( anObjectId ) )
              {
                  theCachedThreshold = ( Integer )aValue;
                  processThresholdChange();
              }
          }
          return null;
     }

     private void processStatusChange()
     {
         if( theCachedACPresent != null )
         {
             if( theCachedACPresent.booleanValue() )
             {
                 // Clearing the timestamp makes getData report 0 and "not available" until the
                 // next switch to battery.
                 stop();
                 theCachedTimestamp = null;
                 if( theThresholdEventTrue )
                 {
                     // send the threshold exceeded event with a false state
                     theThresholdEventTrue = false;
                     // Assumes the power source also implements IIndependentPowerSource.
                     IIndependentPowerSource tmp = ( IIndependentPowerSource )thePowerSource;
                     Vector tmpVector = new Vector();
                     Event tmpEvent = new Event( kThresholdExceededEvent, false, EventFormatter.getEventFormatter() );
                     tmpVector.addElement( tmpEvent );
                     tmp.addEvent( tmpVector );
                 }
             }
             else
             {
                 // Without a known threshold no timestamp is taken and no timer runs, so time on
                 // battery stays at 0.
                 getTimeOnBatteryThreshold();

                 if( theCachedThreshold != null )
                 {
                     // start the timer
                     theCachedTimestamp = new Long( System.currentTimeMillis() );
                     start( theCachedThreshold.longValue() );
                 }
             }
         }
     }

     /**
      * A threshold change on battery either starts a fresh timer or re-arms a running one for the
      * remaining time, keeping the original timestamp. With threshold 300 and 120 s elapsed, the
      * new sleep is 180 s plus the guard second, 181000 ms. If elapsed already reaches the
      * threshold, the sleep is 0 plus guard, 1000 ms.
      */
     private void processThresholdChange()
     {
         long expirationTime = 0;

         // Only restart the timer while running on battery
         if( theCachedACPresent != null && !theCachedACPresent.booleanValue() )
         {
             if( thisThread == null )
             {
                theCachedTimestamp = new Long( System.currentTimeMillis() );
                start( theCachedThreshold.longValue() );
             }
             else
             {
				// False once the timer has fired or been stopped, so a threshold change after the
				// event does not re-arm it.
				if( theContinueFlag )
				{
					// stop clears thisThread, so the following start creates a new thread.
					stop();
	                if( theCachedThreshold.longValue() > timeElapsed() )
	                {
                       expirationTime = theCachedThreshold.longValue() - timeElapsed();
                    }
					start( expirationTime );
				}
             }
         }
     }

     /**
      * Takes seconds. A threshold of 60 gives 61000 ms.
      */
     private void start( long seconds )
     {
      // one extra second as guard interval
      theExpirationTime = ( seconds + 1 )* 1000;

         if( thisThread == null )
         {
             // stop leaves the flag false, so it must be set again before a new thread runs.
             theContinueFlag = true;
             thisThread = new Thread( this, this.getClass().toString() );
             // Daemon, so a pending timer does not keep the JVM alive.
             thisThread.setDaemon( true );
             thisThread.start();
         }
     }

     private void stop()
     {
         theContinueFlag = false;
         // The interrupt wakes the sleep, and run exits through its InterruptedException handler.
         if ( null != thisThread ) {
          thisThread.interrupt();
          thisThread = null;
         }
     }

     /**
      * One-shot: the timeout path clears the flag and the interrupt path leaves the loop, so the
      * loop body runs at most once per thread.
      */
     public void run()
     {
         while( theContinueFlag )
         {
             try
             {
                 Thread thisThread = this.thisThread;
                 Thread.sleep( theExpirationTime );
                 IIndependentPowerSource tmp = ( IIndependentPowerSource )thePowerSource;
                 Vector tmpVector = new Vector();
                 tmpVector.addElement( makeEvent( kThresholdExceededEvent ) );
                 tmp.addEvent( tmpVector );
                 // Set after posting, so return of AC sends the matching false-state event.
                 theThresholdEventTrue = true;
                 theContinueFlag = false;
             }
             catch( InterruptedException ex )
             {
                 // stop has already cleared the flag; a newer thread may have set it again.
                 break;
             }
         }
     }


     /**
      * Whole seconds since the timestamp, rounded down. Requires a non-null timestamp.
      */
     private long timeElapsed()
     {
         return ( System.currentTimeMillis() - theCachedTimestamp.longValue()) / 1000;
     }

     private void getTimeOnBatteryThreshold()
     {
	// Queries only when no threshold is cached. An error result or an exception leaves it null.
	if( theCachedThreshold == null )
        {
            try
            {
                GetResult res = thePowerSource.get( kTimeOnBatteryThresholdId );
                if( !res.hasError() )
                {
                    theCachedThreshold = ( Integer )res.getValue();
                }
            }
            catch( Exception ex )
            {
            }
        }
    }

    /**
     * This private method will determine if the input line failure
     * was signaled by the fake signal w/low batt threshold exceeded
     * @return true if both conditions hold
     */
    private boolean isGracefulShutdown()
    {
        boolean signal_is_fake = false;
        boolean is_low_batt = false;
        boolean ret_val = false;
       
        try
        {
            
            GetResult result = thePowerSource.getNonCached( InputLineFailCause.kOid );
            if( result != null && !result.hasError() )
            {
                String xferCause = ( String )result.getValue();
                if( xferCause != null && xferCause.equals( kSignalFromAccessory ) )
                {
                    signal_is_fake = true;
                }

            }
            result = thePowerSource.get( LowBattery.kOid );
            if( result != null && !result.hasError() )
            {
                Integer low_batt_state = ( Integer )result.getValue();
                if( low_batt_state.intValue() == kLowBatteryState )
                {
                    is_low_batt = true;
                }
            }
        }
        catch( Exception ex1 )
        {
        }
        
        if( is_low_batt && signal_is_fake )
        {
            ret_val = true;
        }
        return ret_val;
    }

}
