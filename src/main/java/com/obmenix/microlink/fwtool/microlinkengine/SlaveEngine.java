/*
 * Builds and runs the state machine that acts as the link slave. startSlaveEngine creates a tick
 * generator at 10 ms per tick and a QF manager driven by it, sizes the signal table and event
 * pool, then builds the MicroLinkSlaveHSM from the client, comm parameters, storage, component id
 * and resource loader. The timer thread starts only after the HSM confirms it was added; any
 * failure runs stopSlaveEngine. queueMessage forwards to the HSM while one exists and otherwise
 * fails the message at once. stopSlaveEngine unregisters the service, stops the HSM and interrupts
 * the ticker thread.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.codingknights.qf.QEvent;
import com.obmenix.microlink.fwtool.codingknights.qf.QFJManager;
import com.obmenix.microlink.fwtool.codingknights.qf.QFJService;
import com.obmenix.microlink.fwtool.codingknights.qf.TickGenerator;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.debug.M11Debug;

import org.apache.log4j.Logger;

public class SlaveEngine {

	private static final Logger logger = Logger.getLogger(SlaveEngine.class);

	private Thread theHsmTimerThread = null;
	private QFJService theQFMicroLinkService = null;
	private TickGenerator theTicker;
	private MicroLinkSlaveHSM theMicroLinkSlaveHSM = null;
	private IMicroLinkSlaveClient theUpdateClient;
	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentId;
	private MicroLinkTranslator theMicroLinkTranslator=null;
	

	private static final int kMillisPerTick = 10;

	public SlaveEngine(IMicroLinkSlaveClient anUpdateClient,
			IPermanentStorage aPS, ComponentID aCID) {
		theUpdateClient = anUpdateClient;
		thePermanentStorage = aPS;
		theComponentId = aCID;

	}

	/**
	 * Runs theTicker on its own thread, so startSlaveEngine must have created the ticker first;
	 * the null check keeps a second call from starting a second thread.
	 */
	private void startTimer() {
		if (theHsmTimerThread == null) {

			theHsmTimerThread = new Thread(theTicker);
			theHsmTimerThread.setName("MicroLinkSlave HSM Timer Ticker");
			theHsmTimerThread.start();
		}
	}

	public void startSlaveEngine(ICommParameters commParameters,
			IProtocolResourceLoader aResourceLoader) {


		boolean started_ok = false;

		if (M11Debug.Development) {
			M11Debug.log("Starting SlaveEngine");
		}

		// Max Active Objects .. !
		int aMaxActiveObjects = 120;

		int MICROLINK_HSM_EVENT_POOL_DEPTH = 10;
		theTicker = new TickGenerator(kMillisPerTick);

		// The manager receives the ticker it is driven by, so the ticker has to be built before
		// it.
		theQFMicroLinkService = new QFJManager(theTicker);

		int MAX_MICROLINK_QF_SIGNAL = MicroLinkHSMSignals.MAX_SIG;
		theQFMicroLinkService.init(MAX_MICROLINK_QF_SIGNAL, aMaxActiveObjects);

		theQFMicroLinkService.initPool(QEvent.class,
				MICROLINK_HSM_EVENT_POOL_DEPTH);

		try {

			theMicroLinkSlaveHSM = new MicroLinkSlaveHSM(
					theQFMicroLinkService,
                            kMillisPerTick, theUpdateClient, commParameters, thePermanentStorage, theComponentId, aResourceLoader);

            if (M11Debug.Development) {
                M11Debug.log("Created the MicroLinkSlaveHSM, attempting to start...");
            }
            System.out.println("Created the MicroLinkSlaveHSM, attempting to start...");

            // If waitForAdd returns false, the timer is never started, started_ok stays false, and
            // the teardown below runs.
            if (theMicroLinkSlaveHSM.waitForAdd()) {
                startTimer();

                started_ok = true;
            }

		} catch (Exception e) {
			logger.error(e.toString());
		}

		if (!started_ok) {
			logger.error("Create Slave HSM failed. ");
            System.out.println("Create Slave HSM failed. ");
            // stopSlaveEngine checks each field for null, so it can undo a start that stopped
            // partway.
            stopSlaveEngine();
        }else {
            if (M11Debug.Development) {
                M11Debug.log("MicroLinkSlaveHSM started OK");
            }
        }

	}

	public void stopSlaveEngine() {


		if (theTicker != null && theQFMicroLinkService != null) {
			FWToolApp.theLogger.debugMsg("QF Microlink Service is stopped");
			theTicker.unRegisterService(theQFMicroLinkService);
		}

		if (theMicroLinkSlaveHSM != null) {
			FWToolApp.theLogger.debugMsg("theMicroLinkSlaveHSM Service is stopped");
			// When the HSM's up field is a USBConnection, only stop is called; any other value
			// gets stopAndCleanup.
			if (theMicroLinkSlaveHSM.up instanceof USBConnection)
				theMicroLinkSlaveHSM.stop();
			else
				theMicroLinkSlaveHSM.stopAndCleanup();

			theMicroLinkSlaveHSM = null;
		}

		if (theHsmTimerThread != null) {
			FWToolApp.theLogger.debugMsg("theHsmTimerThread Service is stopped");
			// Nulling the thread after the interrupt lets a later startTimer create a new one.
			theHsmTimerThread.interrupt();
			theHsmTimerThread = null;
		}

		 
	}

	public void queueMessage(MicroLinkSetMessage aMessage) {
		if (theMicroLinkSlaveHSM != null) {
			theMicroLinkSlaveHSM.queueMessage(aMessage);
		} else {
			// there's no HSM, fail this message
			if (aMessage != null) {
				// With no HSM there is nothing to deliver to, so a non-null message is marked
				// unsuccessful with code 2 instead of being dropped silently.
				aMessage
						.setSuccessful(false,
								Integer.valueOf(2));
			}
		}
	}


	public MicroLinkTranslator getTheMicroLinkTranslator() {
		if(theMicroLinkSlaveHSM!=null) {
			// The translator is cached, so after stopSlaveEngine clears the HSM this still returns
			// the last one it fetched, or null if none was ever fetched.
			theMicroLinkTranslator= theMicroLinkSlaveHSM.getTheMicroLinkTranslator();
		}
			
		return theMicroLinkTranslator;
	}

	
}
