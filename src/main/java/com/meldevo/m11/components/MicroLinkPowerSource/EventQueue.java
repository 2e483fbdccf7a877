/*
 * Forwards queued Events to the power source's sendEvent on one daemon thread. append adds to the
 * queue, and start creates the thread only if none exists. suspend and resume park and release the
 * thread on a shared monitor. stop ends the loop, interrupts the thread and swaps in an empty
 * queue so pending events are dropped, after which start can launch a fresh thread.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.util.ApcQueue;

public class EventQueue implements Runnable
{
	private ApcQueue theQueue = new ApcQueue();
	private IIndependentPowerSource theIndependentPowerSource;
	private Thread thisThread;
	private Object theSuspendObject = new Object();
	private boolean theSuspendFlag;
	private boolean theContinueFlag;
	
	
	public EventQueue( IIndependentPowerSource anIndependentPowerSource)
	{
		theIndependentPowerSource = anIndependentPowerSource;
	}
	
	public void append(Event anEvent)
	{
		if( null != theQueue)
		{
			theQueue.append( anEvent);
		}
	}
	public void start()
	{
		if (null == thisThread)
		{
			theContinueFlag = true;
			thisThread = new Thread(this, this.getClass().toString());
			thisThread.setDaemon(true);
			thisThread.start();
		}
	}
	public void stop()
	{
		theContinueFlag = false;
		
		if (null != thisThread)
		{
			thisThread.interrupt();
			theQueue = new ApcQueue();
			
			thisThread = null;
		}	}
		
		public void suspend()
		{
			theSuspendFlag = true;
		}
		public void resume()
		{
			synchronized(theSuspendObject)
			{
				theSuspendFlag = false;
				theSuspendObject.notify();
			}
		}
		public void run()
		{
			while (theContinueFlag)
			{
				// The suspend flag is only checked before each get, so suspension takes effect
				// between events; an interrupt while waiting ends the thread.
				if (theSuspendFlag)
				{
					synchronized (theSuspendObject)
					{
						try
						{
							while (theSuspendFlag)
							{
								theSuspendObject.wait();
							}
						}
						catch (Exception wontHappen)
						{
							return;
						}
					}
				}
				try
				{
					Event anEvent =  (Event)theQueue.get();
					theIndependentPowerSource.sendEvent(anEvent);
				}
				catch (InterruptedException ex)
				{
					theContinueFlag = false;
				}
			}
		}
	}
