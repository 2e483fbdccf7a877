/*
 * Runs a worker thread that drains a first-in, first-out queue of MicroLink updates and hands each
 * one to the subclass's processUpdate. startProcessing raises the active flag, starts the thread
 * once and calls init. It then creates and starts a slave engine, which calls back into
 * microlinkUpdate. microlinkUpdate queues an update only while the client is active and only while
 * the runner approves this client's execution counter. The object's own monitor guards the queue,
 * the flag, the thread and the engine reference. stopProcessing lowers the flag, wakes the worker,
 * stops the engine, calls term and interrupts the thread; the worker calls it itself once its loop
 * ends.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageDescriptorFactory;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptorFactory;
import com.meldevo.m11.debug.M11Debug;

import java.util.ArrayList;
import java.util.List;

/**
 * Base class for all protocol types (Monitor, Detect)
 *
 */

public abstract class MicroLinkSlaveClient implements Runnable, IMicroLinkSlaveClient
{
    public MicroLinkSlaveClient(long anAssociatedExecutionCounter, Object aMutex,
                                IMicroLinkSlaveClientRunner aRunner,
                                IPermanentStorage aPS, ComponentID aCID,
                                ICommParameters aCommParameterBundle,
                                IProtocolResourceLoader aResourceLoader)
    {
        theAssociatedExecutionCounter = anAssociatedExecutionCounter;
        theCommStateTaskMutex = aMutex;
        theRunner = aRunner;
        theResourceLoader = aResourceLoader;
        theXmlInterpreter = new UsageDescriptorFactory();
        theCommParameters = aCommParameterBundle;
        thePermanentStorage = aPS;
        theComponentId = aCID;
    }

    /**
     * The thread reference is swapped out under the lock and interrupted only after the lock is
     * left. A second call finds both the engine and the thread null, so the engine is stopped and
     * term is run at most once per start. The worker reaches this method again when its loop ends
     * after an external stop.
     */
    public void stopProcessing()
    {
        Thread update_thread_ref = null;
        synchronized (this)
        {
            theActiveFlag = false;
            this.notifyAll();
            if (theSlaveEngine != null)
            {
                theSlaveEngine.stopSlaveEngine();
                theSlaveEngine = null;
            }
            if (theUpdateThread != null)
            {
                this.term();
                update_thread_ref = theUpdateThread;
                theUpdateThread = null;
            }
        }
        if (update_thread_ref != null)
        {
            update_thread_ref.interrupt();
        }
    }

    /**
     * Everything runs under this object's lock, so the new worker cannot take its first item from
     * the queue until init has returned and the engine has been started. A thread is created only
     * when none exists, but a new slave engine is created on every call.
     */
    public void startProcessing()
    {
        synchronized (this)
        {
            if (M11Debug.Development)
                M11Debug.log("Starting MicroLinkSlaveClient Thread (theUpdateThread)");

            theActiveFlag = true;
            if (theUpdateThread == null)
            {
                theUpdateThread = new Thread(this, getThreadName());
                theUpdateThread.start();
                this.init();
            }

            if (M11Debug.Development)
                M11Debug.log("Starting SlaveEngine");

            theSlaveEngine = new com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine(this, thePermanentStorage, theComponentId);
            theSlaveEngine.startSlaveEngine(theCommParameters, theResourceLoader);
        }
    }

    /**
     * Each item is removed under the lock but processed outside it, so the engine can keep queuing
     * updates while processUpdate runs. When the queue is empty the thread waits until
     * microlinkUpdate or stopProcessing notifies it, and the wait loop rechecks both conditions.
     * An interrupt from stopProcessing lands in the ignored catch and is then seen through the
     * cleared flag.
     */
    public void run()
    {
        try
        {
            while (theActiveFlag)
            {
                com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate series_update;
                while (true)
                {
                    synchronized (this)
                    {
                        if (theUpdateQueue.size() == 0 || !theActiveFlag)
                            break;
                        series_update = theUpdateQueue.remove(0);
                    }
                    processUpdate(series_update);
                }
                synchronized (this)
                {
                    try
                    {
                        while (theUpdateQueue.size() == 0 && theActiveFlag)
                        {
                            this.wait();
                        }
                    }
                    catch (Exception x)
                    {
                        // No big deal, ignore ...
                    }
                }
            } // while
            this.stopProcessing();
        }
        catch (Exception e)
        {
            if (M11Debug.Development)
            {
                M11Debug.log(getThreadName() + e);
            }
        }
    } // end run

    /**
     * Called by the slave engine. Updates that arrive while inactive, or when theRunner.shouldIRun
     * refuses this execution counter, are dropped rather than queued.
     */
    public void microlinkUpdate(com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate aSeriesUpdate)
    {
        synchronized (this)
        {
            if (theActiveFlag && theRunner.shouldIRun(theAssociatedExecutionCounter))
            {
                theUpdateQueue.add(aSeriesUpdate);
                this.notifyAll();
            }
        }
    }

    protected abstract void processUpdate(com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate anUpdate);

    protected abstract void init();

    protected abstract void term();

    protected abstract String getThreadName();

    /**
     * Lets the owner decide, per execution counter, whether a client is still wanted;
     * microlinkUpdate and subclasses consult it before acting on an update.
     */
    interface IMicroLinkSlaveClientRunner
    {
        boolean shouldIRun(long anExecutionCounter);
    }

    /**
     * Value handed to theRunner.shouldIRun to identify this client.
     */
    protected long theAssociatedExecutionCounter;
    protected Object theCommStateTaskMutex;
    protected IMicroLinkSlaveClientRunner theRunner;
    protected ICommParameters theCommParameters;
    /**
     * Guarded by this object's monitor. run removes items from index 0 and microlinkUpdate appends
     * them, so updates are processed in arrival order.
     */
    protected List<com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate> theUpdateQueue = new ArrayList<com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate>();
    /**
     * Read and written under this object's lock in the base class. The worker loop ends once it is
     * false.
     */
    protected boolean theActiveFlag = false;
    protected Thread theUpdateThread = null;
    protected IPermanentStorage thePermanentStorage;
    protected ComponentID theComponentId;
    /**
     * Set to a default factory by this constructor; subclasses may replace it.
     */
    protected IUsageDescriptorFactory theXmlInterpreter;
    /**
     * Null until startProcessing runs and again after stopProcessing.
     */
    protected com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine theSlaveEngine;
    protected IProtocolResourceLoader theResourceLoader;
}
