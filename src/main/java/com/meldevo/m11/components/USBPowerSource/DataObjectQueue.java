/*
 * Polls updatable data objects on a daemon thread in cycles of about three seconds and forwards
 * each value change to the independent power source. Dynamic objects go back on the queue after
 * each poll. Other objects are polled once and are then taken out of the size count. Failed
 * updates feed an error counter, and once it reaches five the queue stops itself and reports that
 * the device is not responding. suspend and resume use a flag plus a lock object, and an interrupt
 * ends the thread.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.util.ApcQueue;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * <b>Description: </b>
 * <br>
 * <br>This class implements a thread.
 */
public class DataObjectQueue implements Runnable {
	private static final int kMaxErrCount = 5;

	private ApcQueue theQueue = new ApcQueue();
	/**
	 * Number of objects in rotation. append raises it, updateNextObject lowers it when a
	 * non-dynamic object leaves, and run uses it as the number of polls per cycle.
	 */
	private int theQueueSize = 0;
	private boolean theContinueFlag = true;
	private IIndependentPowerSource theIndependentPowerSource;
	private IDeviceTranslator theDeviceTranslator;
	private Thread thisThread;
	/**
	 * Count of consecutive failed updates. A success resets it to 0, and a device that cannot be
	 * reached sets it straight to kMaxErrCount.
	 */
	private int theInvalidResponseCount = 0;

	private Object theSuspendObject = new Object();
	private boolean theSuspendFlag;

	public DataObjectQueue( IIndependentPowerSource anIndependentPowerSource, IDeviceTranslator aDeviceTranslator ) {

		theIndependentPowerSource = anIndependentPowerSource;
		theDeviceTranslator = aDeviceTranslator;
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	public void append( IUpdatableDataObject anUpdatable ) {

		if (theQueue != null && anUpdatable != null) {
			if (M11Debug.Verbose) M11Debug.log("USBPowerSource data object q adding object");
			theQueue.append( anUpdatable );
			theQueueSize++;
		}

		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	public void start() {
		if (M11Debug.Invocations) M11Debug.enter(this);
		if (M11Debug.Verbose) M11Debug.log("USBPowerSource data object q started");
		if (thisThread==null) {
			theContinueFlag = true;
			thisThread = new Thread(this, getClass().toString());
			thisThread.setDaemon(true);
			thisThread.start();
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	public void stop() {
		if (M11Debug.Invocations) M11Debug.enter(this);
		if (M11Debug.Verbose) M11Debug.log("USBPowerSource data object q stopped");
		theContinueFlag = false;
		if(thisThread != null) {
			thisThread.interrupt();
			thisThread = null;
			theQueue = new ApcQueue();
			theQueueSize = 0;
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	/**
	 * Suspend the thread.
	 */

	public void suspend() {
		if (M11Debug.Invocations) M11Debug.enter(this);
		theSuspendFlag = true;
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	/**
	 * Resume the thread.
	 */

	public void resume() {
		if (M11Debug.Invocations) M11Debug.enter(this);
		synchronized (theSuspendObject)
		{
			theSuspendFlag = false;
			theSuspendObject.notify();
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}



	public void run() {
		if (M11Debug.Invocations) M11Debug.enter( this );

		theInvalidResponseCount = 0;

		// Only objects appended before the thread starts set the length of the first cycle.
		int process_cnt = theQueueSize;
		long start_time = (new Date().getTime());
		long poll_time = 0;

		if (M11Debug.Verbose) M11Debug.log("Start Poll:" + Long.toString(start_time) + "----------------------------------");
		if (OEMDebug.OEM) OEMDebug.log("Start Poll:");

		while( theContinueFlag ) {
			try {

				if(theSuspendFlag)
				{
					synchronized (theSuspendObject)
					{
						try
						{
							if (theSuspendFlag)
								theSuspendObject.wait(); // go into wait state until notify is received
						}
						catch (Exception ex)
						{
							break; // interrupted by stop(), end this thread
						}
					}
				}


				updateNextObject((IUpdatableDataObject)theQueue.get());
				process_cnt--;

				// Reaching the limit stops the queue from its own thread: stop interrupts this
				// thread and clears the queue and its size. The device is then reported as not
				// responding, and continue exits the loop because the flag is now false.
				if (theInvalidResponseCount >= kMaxErrCount) {
					if (OEMDebug.OEM) OEMDebug.log("stop InvalidResponseCount over");
					stop();
					theIndependentPowerSource.deviceNotResponding();   //non-responding device
					theContinueFlag = false;
					continue;
				}

				if(process_cnt == 0) {
					poll_time = (new Date().getTime()) - start_time; // elapsed time for polling m11 device
					// Capping the poll time at 2000 ms keeps the sleep that follows at 1000 ms or
					// more.
					if(poll_time > 2000) {
						poll_time = 2000;
					}
					if (M11Debug.Verbose) M11Debug.log("Poll Duration:" + Long.toString(poll_time) + "----------------------------------");

					if (M11Debug.Verbose) M11Debug.log("");
					if (M11Debug.Verbose) M11Debug.log("");
					if (M11Debug.Verbose) M11Debug.log("");

					process_cnt = theQueueSize;    // reset counter
					// Rounds down to a multiple of 10 ms; a 1234 ms poll gives (3000 - 1234) / 10
					// * 10 = 1760 ms, so each cycle lasts about 3000 ms.
					long sleep_interval = ((3000 - poll_time)/10)*10;
					thisThread.sleep(sleep_interval); // wait out the rest of the 3 sec. cycle
					start_time = (new Date().getTime());
					if (M11Debug.Verbose) M11Debug.log("Next Poll:" + Long.toString(start_time) + "----------------------------------");
				}
			} catch (InterruptedException ex) {
				theContinueFlag = false;
				if (OEMDebug.OEM)
				{
					OEMDebug.log(ex.toString());
				}
			}
		}

		if (M11Debug.Invocations) M11Debug.exit( this );
	}

	private void updateNextObject(IUpdatableDataObject anUpdatable) {
		if (M11Debug.Invocations) M11Debug.enter(this);
		if (M11Debug.Verbose) M11Debug.log("USBPowerSource data object q processing");
		if (M11Debug.Verbose) M11Debug.log("Polling: " + anUpdatable.getClass().getName());
        
        try
        {
    		// if the object is dynamic, then stick it back in the queue
    		if(anUpdatable.isDynamic()) {
    			// Re-appending before updateData keeps a dynamic object in rotation even when its
    			// update throws.
    			theQueue.append(anUpdatable);
    		} else {
    			// A non-dynamic object is dropped after this poll, so later cycles are one poll
    			// shorter.
    			theQueueSize--;
    		}
    
    		// update the object (which may or may not have changed)
    		reportChanges( anUpdatable.updateData() );
    		theInvalidResponseCount = 0;
        }
		catch (CommunicationException ex1)
		{
			// After a communication failure the device is pinged. If it answers, the update is
			// retried once; a second communication failure, or no answer to the ping, sets the
			// counter to the limit.
			if (theDeviceTranslator.pingDevice()) // recover error
			{
				try
				{	
					reportChanges( anUpdatable.updateData() );
					theInvalidResponseCount = 0;
				}
				catch (CommunicationException ex2)
				{
					theInvalidResponseCount = kMaxErrCount; // device not responding
					if (OEMDebug.OEM) OEMDebug.log(ex2);
				}
				catch (InvalidValueException ex3)
				{
					// An invalid value adds one, so five in a row without a success stop the
					// queue.
					theInvalidResponseCount++; // count invalid response
					if (OEMDebug.OEM) OEMDebug.log(ex3);
				}
			}
			else
			{
				theInvalidResponseCount = kMaxErrCount; // device not responding
				if (OEMDebug.OEM) OEMDebug.log(ex1);
			}
		}
		catch (InvalidValueException ex4)
		{
			if (OEMDebug.OEM) OEMDebug.log(ex4); 
			theInvalidResponseCount++; // count invalid response
		}
	
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	/**
	 * Passes each DataChange in the vector on in order; a null vector reports nothing.
	 */
	private void reportChanges( Vector aChangeVector ) {
		if (M11Debug.Invocations) M11Debug.enter(this);

		DataChange dc;
		if (aChangeVector != null) {
			Enumeration changes = aChangeVector.elements();
			while(changes.hasMoreElements()) {
				dc = (DataChange)changes.nextElement();
				theIndependentPowerSource.dataChangeNotify( dc.getObjectId(), dc.getValue() );
			}
		}

		if (M11Debug.Invocations) M11Debug.exit(this);
	}

}
