/*
 * Polls updatable data objects on a daemon thread and reports their changes to the power source.
 * append queues objects, and run takes them one at a time and updates each. Dynamic objects are
 * re-queued for every cycle and others are dropped after one update. After each cycle run sleeps
 * so that cycles start about three seconds apart. Too many consecutive failures stop polling and
 * report the device as not responding.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.util.ApcQueue;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Enumeration;
import java.util.Vector;


public class GetRequestRunner implements Runnable
{
	/**
	 * Polling stops once five consecutive invalid or unexpected responses, or three consecutive
	 * communication errors, are reached; each successful update resets both counts.
	 */
	private final static int kMaxErrCount = 5;
	private final static int kMaxCommErrCount = 3;
	private ApcQueue theQueue = new ApcQueue();
	/**
	 * Number of objects polled each cycle: append raises it, taking a non-dynamic object lowers
	 * it, and it resets the per-cycle countdown.
	 */
	private int theQueueSize = 0;
	private boolean theContinueFlag = true;
	private IIndependentPowerSource theIndependentPowerSource;
	private IDeviceTranslator theDeviceTranslator;
	private Thread thisThread;
	private int theInvalidResponseCount = 0;
	private int theCommErrCount =0;
	private Object theSuspendObject = new Object();
	private boolean theSuspendFlag;

	public GetRequestRunner(
		IIndependentPowerSource anIndependentPowerSource,
		IDeviceTranslator aDeviceTranslator)
	{
		theIndependentPowerSource = anIndependentPowerSource;
		theDeviceTranslator = aDeviceTranslator;
	}
	public void append(IUpdatableDataObject anUpdatable)
	{
		if ((theQueue != null) && (anUpdatable != null))
		{
		if ( M11Debug.Verbose) M11Debug.log("MicroLinkPowerSource data object q adding object");
			theQueue.append(anUpdatable);
			theQueueSize++;
		}
		
		if( M11Debug.Invocations) M11Debug.exit(this);
	}
	public void start()
	{
		if (M11Debug.Invocations) M11Debug.enter(this);
		if (M11Debug.Verbose) M11Debug.log("MicroLinkPowerSource data object q started");
		if (thisThread == null)
		{
			theContinueFlag = true;
			thisThread = new Thread(this, this.getClass().toString());
			thisThread.setDaemon(true);
			thisThread.start();
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}
	public void stop()
	{
		if (M11Debug.Invocations) M11Debug.enter(this);
		if (M11Debug.Development) M11Debug.log("MicroLinkPowerSource data object q stopped");
		theContinueFlag = false;
		
		if (thisThread != null)
		{
			thisThread.interrupt();
			thisThread = null;
			// Replacing the queue drops pending objects, and with thisThread cleared start can
			// launch a new thread.
			theQueue = new ApcQueue();
			theQueueSize = 0;
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}
	public void suspend()
	{
		if (M11Debug.Invocations) M11Debug.enter(this);
		theSuspendFlag = true;
		if (M11Debug.Invocations) M11Debug.exit(this);
	}
	public void resume()
	{
		if (M11Debug.Invocations) M11Debug.enter(this);
		
		synchronized (theSuspendObject)
		{
			theSuspendFlag = false;
			theSuspendObject.notify();
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}
	public void run()
	{
		if (M11Debug.Invocations) M11Debug.enter(this);
		theInvalidResponseCount = 0;
		// Countdown of objects left in the current cycle, starting from the objects queued before
		// run began.
		int process_cnt = theQueueSize;
		long start_time = new java.util.Date().getTime(), poll_time = 0, sleep_interval = 0;
		if( M11Debug.Development) M11Debug.log("Start Poll:" + Long.toString(start_time) + "----------------------------------");
		if (OEMDebug.OEM) OEMDebug.log("Start Poll:");
		while (theContinueFlag)
		{
			try
			{
				if (theSuspendFlag)
				{
					synchronized (theSuspendObject)
					{
						try
						{
							// An interrupt while waiting breaks out of the polling loop.
							if (theSuspendFlag) theSuspendObject.wait();
						}
						catch (Exception wontHappen)
						{
							break;
						}
					}
				}
			
					updateNextObject( (IUpdatableDataObject) theQueue.get());
					process_cnt--;
					if ((theInvalidResponseCount < kMaxErrCount) && (theCommErrCount < kMaxCommErrCount))
					{
						if (process_cnt <= 0)
						{
							
							poll_time = new java.util.Date().getTime() - start_time;
							// Capping the poll time at 2000 ms keeps each sleep at least 1000 ms
							// long.
							if (poll_time > 2000) poll_time = 2000;
							if( M11Debug.Verbose) M11Debug.log("Poll Duration:" + Long.toString(poll_time) + "----------------------------------");
							if( M11Debug.Verbose) M11Debug.log("");
							if( M11Debug.Verbose) M11Debug.log("");
							if( M11Debug.Verbose) M11Debug.log("");
							process_cnt = theQueueSize;
							// Rounds the remaining time down to 10 ms: a 1234 ms poll sleeps (1766
							// / 10) * 10 = 1760 ms, and a 2500 ms poll is capped and sleeps 1000
							// ms.
							sleep_interval = ((3000 - poll_time) / 10) * 10;
							Thread.sleep(sleep_interval);
							start_time = new java.util.Date().getTime();
							if( M11Debug.Verbose)M11Debug.log("Next Poll:" + Long.toString(start_time) + "----------------------------------");
						}
					}
					else
					{
						if ( OEMDebug.OEM ) OEMDebug.log("stop count over " + theInvalidResponseCount + ", " + theCommErrCount);
						if ( M11Debug.Development ) M11Debug.log("stop count over " + theInvalidResponseCount + ", " + theCommErrCount);
						// stop runs on this thread, so it interrupts itself and clears the queue
						// before the power source is told the device is not responding.
						stop();
						theIndependentPowerSource.deviceNotResponding();
						theContinueFlag = false;
					}
					
			}
			catch (InterruptedException ex)
			{
				// Reached when stop interrupts the sleep or the get, which ends the loop.
				theContinueFlag = false;
				if (OEMDebug.OEM) OEMDebug.log(ex.toString());
			}
			catch (Exception wontHappen)
			{
				// Failures outside updateNextObject, such as a queue entry that is not an
				// IUpdatableDataObject, count as invalid responses.
				if( M11Debug.Critical) M11Debug.log("exception " + wontHappen);										
				if (OEMDebug.OEM) OEMDebug.log("exception " + wontHappen);										
				theInvalidResponseCount++;
			}
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}
	private void updateNextObject(IUpdatableDataObject anUpdatable)
	{
		if (M11Debug.Invocations) M11Debug.enter(this);

		if( M11Debug.Verbose) M11Debug.log("MicroLinkPowerSource data object q processing");
		if( M11Debug.Verbose) M11Debug.log("Polling: " + anUpdatable.getClass().getName());
		try
		{
			// Dynamic objects go back to the tail before updating, so they stay in the cycle even
			// if updateData fails.
			if (anUpdatable.isDynamic())
			{
				theQueue.append(anUpdatable);
			}
			else
			{
				theQueueSize--;
			}

			reportChanges( anUpdatable.updateData());
			theInvalidResponseCount = 0;
			theCommErrCount = 0;
		}
		catch (CommunicationException ex1)
		{
			if (M11Debug.Development) M11Debug.log(ex1);
			if (OEMDebug.OEM) OEMDebug.log(ex1);
			theCommErrCount++;
		}
		catch (InvalidValueException ex4)
		{
			if (M11Debug.Development) M11Debug.log(ex4);
			if (OEMDebug.OEM) OEMDebug.log(ex4);
			theInvalidResponseCount++;
		}
		catch (Exception e)
		{
			if ( M11Debug.Critical )
				M11Debug.log("exception " + e.toString());

			if (OEMDebug.OEM) OEMDebug.log("exception " + e.toString());

			theInvalidResponseCount++;								
		}

		if (M11Debug.Invocations) M11Debug.exit(this);
	}
	/**
	 * Each DataChange in the vector is passed to dataChangeNotify as its object id and value; a
	 * null vector reports nothing.
	 */
	private void reportChanges(Vector changeVector)
	{
		if (M11Debug.Invocations) M11Debug.enter(this);
		if (changeVector != null)
		{
			Enumeration changes = changeVector.elements();
			while (changes.hasMoreElements())
			{
				DataChange dc = (DataChange) changes.nextElement();
				theIndependentPowerSource.dataChangeNotify(dc.getObjectId(), dc.getValue());
			}
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}
}
