/*
 * Buffers events appended from any thread and forwards them, one at a time, to the power source's
 * sendEvent on a daemon thread. start creates the thread once, stop clears the run flag and
 * interrupts the thread, and suspend and resume gate delivery through a shared lock object.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.util.ApcQueue;

/**
 * Delivers queued events to the power source on one daemon thread.
 */
public class EventQueue implements Runnable {

	private ApcQueue theQueue = new ApcQueue();
	private IIndependentPowerSource theIndependentPowerSource;
	private Thread thisThread;
	private Object theSuspendObject = new Object();
	private boolean theSuspendFlag;
	private boolean theContinueFlag;

	public EventQueue(IIndependentPowerSource anIndependentPowerSource) {
		theIndependentPowerSource = anIndependentPowerSource;
	}

	public void append(Event anEvent) {
		theQueue.append(anEvent);
	}

	public void start() {
		if (null == thisThread) {
			theContinueFlag = true;
			// A second start while the thread exists does nothing; after stop, start makes a new
			// thread.
			thisThread = new Thread(this, getClass().toString());
			thisThread.setDaemon(true);
			thisThread.start();
		}
	}

	public void stop() {
		theContinueFlag = false;
		if (null != thisThread) {
			thisThread.interrupt();
			thisThread = null;
		}
	}

	public void suspend() {
		theSuspendFlag = true;
	}

	public void resume() {
		theSuspendFlag = false;
		synchronized (theSuspendObject) {
			theSuspendObject.notify();
		}
	}

	public void run() {
		while (theContinueFlag) {
			try {
				synchronized (theSuspendObject) {
					while (theSuspendFlag) {
						// Loops so that a wakeup while still suspended waits again.
						theSuspendObject.wait();
					}
				}
				// Events appended while suspended stay queued and are sent after resume.
				theIndependentPowerSource.sendEvent((Event) theQueue.get());
			} catch (InterruptedException ex) {
				// An interrupt, as sent by stop, ends the loop.
				theContinueFlag = false;
			}
		}
	}
}
