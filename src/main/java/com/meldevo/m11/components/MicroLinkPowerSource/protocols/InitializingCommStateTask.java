package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ITaskRunner;

import org.apache.log4j.Logger;

/**
 * A task to be run in the comm state machine init state
 * 
 * @see com.meldevo.m11.components.MicroLinkPowerSource.protocols.CommunicationStateTask
 */
public class
  InitializingCommStateTask
extends
  CommunicationStateTask
{
  /**
   * In milliseconds. This is also the exact sleep length, not the shortfall between scheduled time
   * and elapsed time.
   */
  private static final long kMinimumExecutionInterval = 15000;
  
  private static final Logger theLogger = Logger.getLogger(InitializingCommStateTask.class);
  
  /** Whether failure to establish communication is first failure */
  protected boolean     theFirstFailureFlag = true;
  
  /** constant for unknown reason */
  protected static final Integer    kReasonUnknown = new Integer(0);

  /** Scheduled interval  */
  protected long                theScheduledInterval = 0;
  
  /**
   * Construct
   */
  public 
    InitializingCommStateTask (long anAssociatedExecutionCounter, Object aMutex,
    ITaskRunner aTaskRunner, long aScheduledInterval)
  {
    super(anAssociatedExecutionCounter, aMutex, aTaskRunner);
    theScheduledInterval = aScheduledInterval;
  }
  
  /**
   * run
   */
  @Override
  public void
    run
  (
  )
  {
    // Capture start time for the purposes of policing a minimum time between consecutive
    // executions
    if (theLogger.isInfoEnabled())
    {
      theLogger.info("Start detect task");
    }
    long          start_time = System.currentTimeMillis();

    // Takes and releases the shared mutex. The throttling sleep below runs after the lock is
    // released.
    super.run();

    // Throttle task so that no consecutive executions of this task occur before the minimum
    // execution-interval elapsed, except of course we don't bother if
    // task has been cancelled
    long          run_interval = theScheduledInterval -
                                 ( System.currentTimeMillis() - start_time );
    if (theLogger.isInfoEnabled())
    {
      theLogger.info("Stopping detect task. " +
        "CancelFlag: " + theCancelFlag +
        "  Scheduled - elapsed: " + run_interval + "ms" );
    }

    if ( (! theCancelFlag) &&
         ( run_interval < kMinimumExecutionInterval ) )
    {
      if (theLogger.isInfoEnabled())
      {
        theLogger.info("Starting detect task sleep=" + kMinimumExecutionInterval);
      }
      try
      {
        // Sleeps on the timer's thread, so other tasks on the same Timer are delayed as well. An
        // interrupt simply ends the sleep early.
        Thread.sleep(kMinimumExecutionInterval);
      }
      catch (Exception x) {}

      if (theLogger.isInfoEnabled())
      {
        theLogger.info("Stopping detect task sleep");
      }
    }
  }
  
  /**
   * Try to detect the device and report the outcome to the task runner
   */
  @Override
  public void
    executeTask
  (
  )
  {
    // Read before detection starts. A stop that happens during taskDetectDevice is not seen in
    // this run.
    int                                monitoring_state = theTaskRunner.getMonitoringState();
    IDeviceIdentity                    discovered_device = null;
    // Stays 0 only when detection returns null without throwing. A thrown exception replaces it,
    // even with null.
    Integer                            failure_cause = kReasonUnknown;
    // Stays true when detection returns null without an exception, so the task keeps retrying.
    boolean                            retry_flag = true;
    
    try
    {
      discovered_device =
        theTaskRunner.taskDetectDevice();
    }
    catch (DeviceDetectionException ddx)
    {
      retry_flag = ddx.isDetectionRetryable();
      failure_cause = ddx.getDetectionFailureCause();
    }
    
    if (discovered_device != null)
    {
      // Monitoring state 2 means monitoring was stopped; nothing is declared then
      if (monitoring_state != 2)
      {
        // We found the device we are looking for, notify the task runner
        // that communication is established and cancel further execution
        // of this task
        theTaskRunner.taskCommEstablished(discovered_device);
        cancel();
      }
    }
    else
    {
      // We were unable to discover the device; only report this if
      // monitoring wasn't stopped
      if (monitoring_state != 2)
      {
        theTaskRunner.taskCommNotEstablished(theFirstFailureFlag, failure_cause);
        // Only the first reported failure is flagged as first. Skipped runs while monitoring is
        // stopped do not clear the flag.
        theFirstFailureFlag = false;
        if(! retry_flag)
        {
          cancel();
        }
      }
    }
  }
}
