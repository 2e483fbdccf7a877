/*
 * Runs Microlink monitoring through one MicroLinkSlaveMonitorClient at a time, which is started,
 * stopped, paused and resumed while holding the shared theMutex. Each stop advances
 * theExecutionCounter before any new client is built, so shouldIRun answers true only for the
 * counter handed to the newest client. detectDevice runs a short-lived detect client under the
 * same lock. setValue forwards to the monitor while holding the lock. The data accessors copy the
 * monitor reference without the lock and forward only while the state is kMonitoringDevice,
 * otherwise returning an empty array, null or nothing. Pausing keeps the device identity learned
 * by the running client so that resuming can rebuild a monitor with the same parameters and
 * identity.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces.IDataUpdateListener;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolTranslatorClient;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.BaseProtocolTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.multi.ISubprotocolTranslator;
import com.meldevo.m11.debug.M11Debug;

public class MicroLinkProtocolTranslator extends BaseProtocolTranslator implements ISubprotocolTranslator,
                                                                                             MicroLinkSlaveClient.IMicroLinkSlaveClientRunner {
    
    /**
     * Sub-key name passed to the base constructor along with the shared mutex.
     */
    private static final String kMicrolinkProtocolM11CfgSubKeyName = "Microlink";
    
    // monitoringState
    protected static final int kMonitoringDevice = 0;
    /**
     * setValue and the data accessors act only in kMonitoringDevice; the other two states mean
     * there is no usable monitor.
     */
    protected static final int kMonitoringNotStarted = 1;
    protected static final int kMonitoringStopped = 2;
    
    /**
     * Set to kMonitoringDevice by startMonitoring and resumeMonitoring, and to kMonitoringStopped
     * only when stopMonitoring actually finds a running client.
     */
    protected int theMonitoringState = kMonitoringNotStarted;
    
    /**
     * The thread that runs the monitoring protocol, guarded by theMutex. The data accessors read
     * it once, without the lock, into a local.
     */
    protected MicroLinkSlaveMonitorClient theMonitoringThread;
    
    /** Keeps track of the instances of theMonitoringThread, guarded by theMutex */
    protected long theExecutionCounter = 0;
    
    /** The communication parameters for this thread, guarded by theMutex */
    protected ICommParameters theCommParameters;
    
    /** The device identity for this thread, guarded by theMutex */
    protected MicroLinkDeviceIdentity theDeviceIdentity;
    
    /** The IProtocolResourceLoader to use. Only set in the constructor, so no need to synchronize. */
    private IProtocolResourceLoader theResourceLoader;

    /**
     * The Microlink protocol translator's Constructor.
     *
     */
    public MicroLinkProtocolTranslator(final IProtocolTranslatorClient aClient,
                                       final IPermanentStorage aPS,
                                       final ComponentID aCID,
                                       final Object aMutex,
                                       final IProtocolResourceLoader aResourceLoader) {
        super(aClient, aPS, aCID, aMutex, kMicrolinkProtocolM11CfgSubKeyName, true);
        theResourceLoader = aResourceLoader;
    }

    /**
     * Replaces any running monitor with a new one. An identity that is not a
     * MicroLinkDeviceIdentity, null included, is stored as null and the new client starts without
     * one.
     */
    public void startMonitoring(final ICommParameters aCommParameterBundle,
                                final IDeviceIdentity anInitialDeviceIdentity) {
        
        if (M11Debug.Development) {
            M11Debug.log(theExecutionCounter + ":Starting Monitoring");
        }
        if (M11Debug.Development) {
            M11Debug.log("Obtaining Lock");
        }
        synchronized (theMutex) {
            if (M11Debug.Development) {
                M11Debug.log("Lock Obtained");
            }
            // Nested locking on theMutex is allowed because Java monitors are reentrant. Stopping
            // first also advances the counter, so the new client gets the current value: with the
            // counter at 4, the stop makes it 5, the client is built with 5, and shouldIRun(5) is
            // true.
            stopMonitoring();
            theMonitoringState = kMonitoringDevice;
            theCommParameters = aCommParameterBundle;
            if (anInitialDeviceIdentity instanceof MicroLinkDeviceIdentity) {
                theDeviceIdentity = (MicroLinkDeviceIdentity) anInitialDeviceIdentity;
            } else {
                theDeviceIdentity = null;
            }
            theMonitoringThread = new MicroLinkSlaveMonitorClient(theExecutionCounter,
                                                                  theMutex,
                                                                  this,
                                                                  theClient,
                                                                  thePermanentStorage,
                                                                  theComponentId,
                                                                  theCommParameters,
                                                                  theDeviceIdentity,
                                                                  theResourceLoader);
            theMonitoringThread.startProcessing();
            if (M11Debug.Development) {
                M11Debug.log(theExecutionCounter + ":Monitoring Started");
            }
        }
        if (M11Debug.Development) {
            M11Debug.log("Lock Released");
        }
    }

    /**
     * The counter advances on every call, even when no client is running, so any client built
     * earlier stops matching shouldIRun.
     */
    public void stopMonitoring() {
        if (M11Debug.Development) {
            M11Debug.log("Obtaining Lock");
        }
        synchronized (theMutex) {
            if (M11Debug.Development) {
                M11Debug.log("Lock Obtained");
            }
            // Wraps to 0 instead of overflowing to Long.MIN_VALUE.
            if (theExecutionCounter == Long.MAX_VALUE) {
                theExecutionCounter = 0;
            } else {
                theExecutionCounter++;
            }
            if (theMonitoringThread != null) {
                if (M11Debug.Development) {
                    M11Debug.log(theExecutionCounter + ":Stopping Monitoring");
                }
                // The state is set to stopped before the client is stopped and the field cleared.
                // Accessors that already copied the reference still check this state before
                // forwarding.
                theMonitoringState = kMonitoringStopped;
                theMonitoringThread.stopProcessing();
                theMonitoringThread = null;
                if (M11Debug.Development) {
                    M11Debug.log(theExecutionCounter + ":Monitoring Stopped");
                }
            }
        }
        if (M11Debug.Development) {
            M11Debug.log("Lock Released");
        }
    }

    /**
     * Builds a throwaway detect client and runs start, detect and stop while holding theMutex, so
     * detection cannot interleave with start, stop or setValue. The monitoring state and the
     * monitor client are left untouched.
     */
    public IDeviceIdentity detectDevice(final ICommParameters aCommParameterBundle) {
        if (M11Debug.Development) {
            M11Debug.log("Entering");
        }

        IDeviceIdentity detected_device = null;

        if (M11Debug.Development) {
            M11Debug.log("Obtaining Lock");
        }

        synchronized (theMutex) {
            if (M11Debug.Development) {
                M11Debug.log("Lock Obtained");
            }

            MicroLinkSlaveDetectClient mlsdc = new MicroLinkSlaveDetectClient(theMutex,
                                                                              thePermanentStorage,
                                                                              theComponentId,
                                                                              aCommParameterBundle,
                                                                              theResourceLoader);
            mlsdc.startProcessing();
            detected_device = mlsdc.detectDevice();
            mlsdc.stopProcessing();
        }

        if (M11Debug.Development) {
            M11Debug.log("Lock Released");
        }

        if (M11Debug.Development) {
            M11Debug.log("detectDevice completed: " + detected_device);
        }

        return detected_device;
    }

    /**
     * Returns -11 unchanged when there is no active monitor; otherwise returns whatever the
     * monitor client's setValue returns.
     */
    public int setValue(final ObjectId anOid,
                        final Object aNewValue) {
        int ret_result = -11;
        if (M11Debug.Development) {
            M11Debug.log("Obtaining Lock");
        }
        synchronized (theMutex) {
            if (M11Debug.Development) {
                M11Debug.log("Lock Obtained");
            }
            // Any one of these three conditions means there is no live monitor to forward to.
            if (theMonitoringState == kMonitoringNotStarted || theMonitoringState == kMonitoringStopped || theMonitoringThread == null) {
                // monitoring thread was never started, or it has been stopped, return failure.
            } else {
                ret_result = theMonitoringThread.setValue(anOid, aNewValue);
            }
        }
        if (M11Debug.Development) {
            M11Debug.log("Lock Released");
        }
        return ret_result;
    }
    
    /**
     * Does nothing, and does not advance the counter, when no monitor exists. theCommParameters is
     * kept, so resumeMonitoring can rebuild the monitor afterwards.
     */
    public void pauseMonitoring() {
        if (M11Debug.Development) {
            M11Debug.log("Obtaining Lock");
        }
        synchronized (theMutex) {
            if (M11Debug.Development) {
                M11Debug.log("Lock Obtained");
            }
            if (theMonitoringThread != null) {
                if (M11Debug.Development) {
                    M11Debug.log(theExecutionCounter + ":Pausing Monitoring");
                }
                // The identity must be read before stopMonitoring clears theMonitoringThread.
                theDeviceIdentity = theMonitoringThread.getDeviceIdentity();
                stopMonitoring();
            }
        }
        if (M11Debug.Development) {
            M11Debug.log("Lock Released");
        }
    }

    /**
     * Returns true only when it actually starts a new client. theCommParameters is set only by
     * startMonitoring, so calling resume before any start returns false.
     */
    public boolean resumeMonitoring() {
        boolean ret_flag = false;
        if (M11Debug.Development) {
            M11Debug.log("Obtaining Lock");
        }
        synchronized (theMutex) {
            if (M11Debug.Development) {
                M11Debug.log("Lock Obtained");
            }
            if (M11Debug.Development) {
                M11Debug.log(theExecutionCounter + ":Resuming Monitoring");
            }
            // only start a new monitoring thread if the old one no longer exists
            if (theMonitoringThread == null && theCommParameters != null) {
                ret_flag = true;
                theMonitoringState = kMonitoringDevice;
                // The counter is not advanced here; the current value was already advanced by the
                // stop inside pauseMonitoring. With a client running at 5, a pause makes the
                // counter 6 and the resumed client is built with 6.
                theMonitoringThread = new MicroLinkSlaveMonitorClient(theExecutionCounter,
                                                                      theMutex,
                                                                      this,
                                                                      theClient,
                                                                      thePermanentStorage,
                                                                      theComponentId,
                                                                      theCommParameters,
                                                                      theDeviceIdentity,
                                                                      theResourceLoader);
                theMonitoringThread.startProcessing();
                if (M11Debug.Development) {
                    M11Debug.log(theExecutionCounter + ":Monitoring Resumed");
                }
            } else {
                if (M11Debug.Development) {
                    // Reaching this branch with no client means theCommParameters is still null,
                    // so monitoring was never started.
                    if (theMonitoringThread == null) {
                        M11Debug.log(theExecutionCounter + ":Monitoring never active");
                    } else {
                        M11Debug.log(theExecutionCounter + ":Monitoring already active");
                    }
                }
            }
        }
        if (M11Debug.Development) {
            M11Debug.log("Lock Released");
        }
        return ret_flag;
    }

    /**
     * @return true if the given execution counter is the latest instance of the MicroLinkSlaveMonitorClient.
     */
    public boolean shouldIRun(final long aTaskExecutionCounter) {
        // Reads the counter without taking theMutex. A client holding an older counter gets false
        // once any stop has advanced the counter.
        return (aTaskExecutionCounter == theExecutionCounter); 
    }
    
    /**
     * This method delegates to the MicroLinkSlaveMonitorClient associated 
     * with this object.
     *
     * @see MicroLinkSlaveMonitorClient#getFQUN
     */
    public String[] getFQUN(final String aQuery) {
        String[] result = new String[0];
        // The field is read once, so the null check and the call use the same reference even if a
        // concurrent stop clears the field in between.
        MicroLinkSlaveMonitorClient monitoring_thread = theMonitoringThread;
        if (monitoring_thread != null && aQuery != null && theMonitoringState == kMonitoringDevice) {
            // When there is no monitor, the query is null, or the state is not kMonitoringDevice,
            // the result is an empty array rather than null.
            result = monitoring_thread.getFQUN(aQuery);
        }
        return result;
    }

    /**
     * Retrieves a <code>IUsageDescriptor</code> by FQUN from the model.
     *
     * @param aFqun the FQUN of the data
     * @return the descriptor of the data or null if the query fails.
     * @see MicroLinkSlaveMonitorClient#getUsageDescriptor
     */
    public IUsageDescriptor getUsageDescriptor(final String aFqun) {
        IUsageDescriptor result = null;
        MicroLinkSlaveMonitorClient monitoring_thread = theMonitoringThread;
        if (monitoring_thread != null && aFqun != null && theMonitoringState == kMonitoringDevice) {
            // Yields null both when the monitor lacks the FQUN and when there is no active
            // monitor; callers cannot tell the two apart.
            result = monitoring_thread.getUsageDescriptor(aFqun);
        }
        return result;
    }

    /**
     * Retrieves <code>IUsageData</code> by FQUN from the model.
     *
     * @param aFqun the FQUN of the data
     * @return the data or null if the query fails.
     * @see MicroLinkSlaveMonitorClient#getData
     */
    public IUsageData getData(final String aFqun) {
        IUsageData result = null;
        MicroLinkSlaveMonitorClient monitoring_thread = theMonitoringThread;
        if (monitoring_thread != null && aFqun != null && theMonitoringState == kMonitoringDevice) {
            // Same gating as getUsageDescriptor: null unless a monitor exists, the FQUN is
            // non-null and the state is kMonitoringDevice.
            result = monitoring_thread.getData(aFqun);
        }
        return result;
    }

    /**
     * Allows the setting of Microlink state variables/elements.
     *
     * @param aFqun the FQUN of the data to be set.
     * @param aDataObject the value to set as the variable/element.
     * @see MicroLinkSlaveMonitorClient#setData
     */
    public void setData(final String aFqun, final Object aDataObject) throws MicroLinkWriteException, InvalidValueException {
        MicroLinkSlaveMonitorClient monitoring_thread = theMonitoringThread;
        // When monitoring is inactive the write is skipped silently; neither declared exception is
        // thrown for that case.
        if (monitoring_thread != null && aFqun != null && theMonitoringState == kMonitoringDevice) {
            monitoring_thread.setData(aFqun, aDataObject);
        }
    }
    
    /**
     * Adds the given data update listener to the dispatch list.
     * 
     * @param aDataUpdateListener The listener to add.
     */
    public void addDataUpdateListener(final IDataUpdateListener aDataUpdateListener) {
        // Ignores the monitoring state and reads the field without the lock, so the listener goes
        // to whichever client is current at that moment. With no client, the listener is not kept
        // and only a critical log entry records it.
        if (null != theMonitoringThread) {
            theMonitoringThread.addDataUpdateListener(aDataUpdateListener);
        } else {
            M11Debug.log(M11Debug.kSeverityCritical,
                         "Could not add DataUpdateListener, theMonitoringThread = null");
        }
    }
}
