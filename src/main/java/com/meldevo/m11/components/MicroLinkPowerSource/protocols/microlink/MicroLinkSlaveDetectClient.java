/*
 * Uses the worker thread to wait for a single update from the slave engine and record which device
 * answered. The shared runner always approves, so every update is queued while the client is
 * active. processUpdate handles only the first update: it stores an identity when communication is
 * established or null otherwise, marks theDetectResult done and clears the active flag so the
 * worker ends and stops processing. detectDevice calls the result's wasSuccessful with a 60000 ms
 * allowance and returns whatever identity was stored.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink;

import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceIdentity;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.TimedSetResult;
import com.meldevo.m11.debug.M11Debug;

public class MicroLinkSlaveDetectClient extends MicroLinkSlaveClient
{
    public MicroLinkSlaveDetectClient(Object aMutex, IPermanentStorage aPS,
            ComponentID aCID, ICommParameters aCommParameterBundle,
            IProtocolResourceLoader aResourceLoader)
    {
        // Execution counter 0 with a runner that always answers true, so counter checks never drop
        // an update.
        super(0, aMutex, kDetectRunner, aPS, aCID, aCommParameterBundle,
                aResourceLoader);
    }

    /**
     * The boolean from wasSuccessful is not used, so callers learn the outcome only from the
     * returned identity. That identity stays null if no established update was processed.
     * Exceptions from wasSuccessful are logged in development builds and swallowed.
     */
    public IDeviceIdentity detectDevice()
    {
        if (M11Debug.Development)
            M11Debug.log("Attempting to detect device for "
                    + kTimeAllottedToDetectDevice + " ms");

        try
        {
            theDetectResult.wasSuccessful(kTimeAllottedToDetectDevice);
        }
        catch (Exception x)
        {
            if (M11Debug.Development)
                M11Debug.log(x.toString());
        }

        if (M11Debug.Development)
            M11Debug.log("Finished device detection, theDeviceIdentity = "
                    + theDeviceIdentity);

        return theDeviceIdentity;
    }

    /**
     * Once theDetectResult is done, later updates change nothing. An update without established
     * communication still marks the result successful, with the identity cleared to null, so
     * detectDevice then returns null.
     */
    @Override
    protected void processUpdate(
            com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate aSeriesUpdate)
    {
        if (theActiveFlag)
        {
            if (theDetectResult.isDone() == false)
            {
                // Comm state 3 means communication is established
                if (aSeriesUpdate.getCommState() == com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate.kCommStateEstablished)
                {
                    String serial_number = aSeriesUpdate.getSerialNumber();
                    String model_name = aSeriesUpdate.getModelName();
                    if (M11Debug.Development)
                        M11Debug.log(String.format("Device detected, SN: %s, Model: %s", serial_number, model_name));

                    theDeviceIdentity = new MicroLinkDeviceIdentity(theCommParameters, serial_number, model_name);
                }
                else
                {
                    if (M11Debug.Development)
                        M11Debug.log(String.format("Device detection failed, retrying"));

                    theDeviceIdentity = null;
                }
                theDetectResult.setSuccessful(true);

            } // else - already done
        } // else - not running
        // Cleared for every update, so the worker loop exits after this one and its closing
        // stopProcessing call stops the engine and runs term.
        theActiveFlag = false;
    } // processUpdate()

    @Override
    protected void init()
    {
        // nothing to do
    }

    /**
     * Reached through stopProcessing. Marks the result unsuccessful only when no update has
     * already set it, for example when processing is stopped before the device answered.
     */
    @Override
    protected void term()
    {
        if (theDetectResult.isDone() == false)
        {
            theDetectResult.setSuccessful(false);
        }
    }

    @Override
    protected String getThreadName()
    {
        return "MicroLinkSlaveDetectClient";
    }

    // ------------------------ Local data members and types -------------------

    private static final MicroLinkSlaveClient.IMicroLinkSlaveClientRunner kDetectRunner;
    // ------------ Detect State Task Implementation ---------------------------
    private static final long kTimeAllottedToDetectDevice = 60000; // ms
    static
    {
        kDetectRunner = new MicroLinkSlaveClient.IMicroLinkSlaveClientRunner()
        {
            public boolean shouldIRun(long aTaskExecutionCounter)
            {
                return true;
            }
        };
    }

    /**
     * Written on the worker thread by processUpdate and read by detectDevice on the caller's
     * thread.
     */
    protected MicroLinkDeviceIdentity theDeviceIdentity;

    protected TimedSetResult theDetectResult = new TimedSetResult();

    // ------------ End Detect State Task Implementation -----------------------
}
