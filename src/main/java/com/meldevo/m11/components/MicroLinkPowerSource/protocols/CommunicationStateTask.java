package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ITaskRunner;

import java.util.TimerTask;

import org.apache.log4j.Logger;

/**
 * This class encapsulates the operation of a task that can be scheduled to
 * run at regular or otherwise configurable intervals.  The mutex passed in as
 * theCommStateTaskMutex keeps the execution of such tasks mutually exclusive.
 */
public abstract class
  CommunicationStateTask
extends
  TimerTask
{
  private static final Logger theLogger = Logger.getLogger(CommunicationStateTask.class);
  
  /**
   * Set by cancel() without holding theCommStateTaskMutex, and read in run() while holding it.
   */
  protected boolean       theCancelFlag = false;
  
  protected long          theAssociatedExecutionCounter;
  protected Object        theCommStateTaskMutex;
  protected ITaskRunner   theTaskRunner;
  
  public 
    CommunicationStateTask
  (
    long                      anAssociatedExecutionCounter,
    Object                    aMutex,
    ITaskRunner               aTaskRunner
  )
  {
    theAssociatedExecutionCounter = anAssociatedExecutionCounter;
    theCommStateTaskMutex = aMutex;
    theTaskRunner = aTaskRunner;
  }
  
  /**
   * overridden cancel method so we can debug when one is cancelled
   */
  @Override
  public boolean
    cancel
  (
  )
  {
    if (theLogger.isDebugEnabled())
    {
      theLogger.debug("Cancelling " + this.getClass().getName());
    }
    
    // Set before super.cancel(), so a run() already waiting on the mutex sees it and skips the
    // task.
    theCancelFlag = true;
    return super.cancel();
  }
  
  
  /**
   * Incorporate semantic to ensure actions during the task are mutually
   * exclusive to any other task.  At the last moment, check with the task
   * runner whether the task is to execute for the execution counter passed
   * into the constructor.  If so, execute the underlying task.
   */
  @Override
  public void
    run
  (
  )
  {
    if (theLogger.isDebugEnabled())
    {
      theLogger.debug("Obtaining Lock");
    }
    
    // This mutex is shared by every task built with it, so only one executeTask runs at a time
    // across them.
    synchronized (theCommStateTaskMutex)
    {
      if (theLogger.isDebugEnabled())
      {
        theLogger.debug("Lock Obtained");
      }
      
      // If the task has been cancelled, don't bother checking if it should run
      if (! theCancelFlag)
      {
        // Now, as long as the task is not to be cancelled, check if it should
        // run now
        if (theTaskRunner.shouldIRun(theAssociatedExecutionCounter))
        {
          executeTask();
        }
        else
        {
          // Task is not to run, cancel it
          cancel();
        }
      }
    }
    if (theLogger.isDebugEnabled())
    {
      theLogger.debug("Lock Released");
    }
  }
  
  /**
   * This method is the one that provides the task's algorithm.
   */
  protected abstract void
    executeTask
  (
  );
}
