/*
 * Runs ICommand objects one at a time on a daemon thread against the independent power source,
 * sleeping 50 ms after each. Other threads append commands to the queue and the worker takes them
 * from it. suspend and resume park and wake the worker through a shared lock object. stop drops
 * pending commands, so a later start begins with an empty queue.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.components.USBPowerSource.Interfaces.ICommand;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.util.ApcQueue;

/**
 * <b>Description: </b>
 * <br>
 * <br>This class implements a thread.
 */
public class CommandQueue implements Runnable {
	private ApcQueue theQueue = new ApcQueue();
	private boolean theContinueFlag = true;
	private IIndependentPowerSource theIndependentPowerSource;
	private Thread thisThread;

    private Object theSuspendObject = new Object();
    private boolean theSuspendFlag;

	public CommandQueue(IIndependentPowerSource anIndependentPowerSource) {

		if (M11Debug.Invocations) M11Debug.enter(this);
		theIndependentPowerSource=anIndependentPowerSource;
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	public void append(ICommand aCommand) {
		if (M11Debug.Invocations) M11Debug.enter(this);

		if(null!=theQueue) {
			// A command appended by the worker itself runs at once instead of being queued, which
			// can only happen from inside executeCommand.
			if (thisThread==Thread.currentThread())
			{
				theIndependentPowerSource.executeCommand(aCommand);
			}
			else
			{
				theQueue.append(aCommand);
			}
		}

		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	public void start() {
		if (M11Debug.Invocations) M11Debug.enter(this);
		// Does nothing while a worker exists, so repeated start calls create only one thread.
		if (null==thisThread) {
			theContinueFlag = true;
			thisThread = new Thread(this, getClass().toString());
			thisThread.setDaemon(true);
			thisThread.start();
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	public void stop() {
		if (M11Debug.Invocations) M11Debug.enter(this);
		theContinueFlag = false;
		if(null!=thisThread) {
			thisThread.interrupt();
			// Replacing the queue discards pending commands, and clearing the thread lets start
			// create a new one.
			theQueue = new ApcQueue();
			thisThread = null;
		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

	/**
	 * Suspend the thread.
	 */

	public void suspend() {
		if (M11Debug.Invocations) M11Debug.enter(this);
		// Only sets the flag; the worker parks at the top of its next iteration, after it finishes
		// the current command.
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
		if (M11Debug.Invocations) M11Debug.enter(this);
		while(theContinueFlag) {
			if(theSuspendFlag)
			{
				// The flag is checked again under the lock, so a resume that lands between the
				// outer check and the wait is not missed.
				synchronized (theSuspendObject)
				{
					try
					{
						// An interrupt here ends the loop.
						if (theSuspendFlag)
							theSuspendObject.wait(); // go into wait state until notify is received
					}
					catch (InterruptedException ex)
					{
						break;
					}
				}
			}

			try {
				theIndependentPowerSource.executeCommand( (ICommand)theQueue.get() );
				// An interrupt during this pause, as sent by stop, ends the loop.
				Thread.sleep(50);
			} catch (InterruptedException ex) {
				theContinueFlag = false;
			}

		}
		if (M11Debug.Invocations) M11Debug.exit(this);
	}

}
