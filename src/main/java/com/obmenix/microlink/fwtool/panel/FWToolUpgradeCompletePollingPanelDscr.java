/*
 * Runs and watches a firmware upgrade on a connected unit from a wizard panel, then moves the
 * wizard to a completion or failure panel. aboutToDisplayPanel resets the progress bar, sets the
 * warning text and disables every wizard button. displayingPanel then starts a background thread
 * that starts the slave engine on the connection, optionally triggers the transfer, and polls the
 * static MicroLinkSlaveHSM.progressValue. aboutToHidePanel stops that thread through the shared
 * stopPolling flag and an interrupt. The thread and the UI callbacks share the connection `up` and
 * the panel.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkSlaveHSM;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class FWToolUpgradeCompletePollingPanelDscr extends
		FWToolWizardPanelDescriptor {

	/**
	 * identifies panel
	 */
	public static final String IDENTIFIER = "UPGRADE_COMPLETE_POLLING_PANEL";

	/**
	 * Created once in the constructor and updated from the poll thread as well as from the wizard
	 * callbacks.
	 */
	FWToolUpgradeCompletePollingPanel panel;

	/**
	 * Taken once from AdapterFactory; when it is a USBConnection, the poll thread reinitialises
	 * the USB device before each slave-engine start.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();
	/**
	 * Written by aboutToHidePanel on the wizard side and read by the poll thread on every pass,
	 * hence atomic; once set, the final panel switch is skipped.
	 */
	final AtomicBoolean stopPolling = new AtomicBoolean(false);
	/**
	 * Assigned only in displayingPanel; aboutToHidePanel relies on it having been started to
	 * interrupt it.
	 */
	private Thread thePollThread;

	public FWToolUpgradeCompletePollingPanelDscr() {
		super();

		panel = new FWToolUpgradeCompletePollingPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);

	}

	public Object getNextPanelDescriptor() {
		return FINISH;
	}

	/**
	 * Null means there is no way back from this panel.
	 */
	public Object getBackPanelDescriptor() {
		return null;
	}

	public void aboutToDisplayPanel() {

		this.panel.setProgressValue(0);
		this.panel.setProgressBarVisibility(false);
		this.getFWToolWizard().setNextFinishButtonText(
				Messages.getString("FWToolUpgradeCompletePollingPanel.Next"));
		
		
		FWToolApp.theLogger.debugMsg("microlink_id.." + up.kMicrolinkId);

		if (UtilType.getDeviceId() == 5008) {
			this.panel.setWarningText(Messages
					.getString("FWToolUpgradeCompletePollingPanel.1.1"));

		} else {
			this.panel.setWarningText(Messages
					.getString("FWToolUpgradeCompletePollingPanel.1"));
		}

		// All three buttons stay disabled; the poll thread re-enables Next/Finish later, but only
		// for device ids other than 5008.
		this.getFWToolWizard().setNextFinishButtonEnabled(false);
		this.getFWToolWizard().setBackButtonEnabled(false);
		this.getFWToolWizard().setCancelButtonEnabled(false);

	}

	/**
	 * this method is executed after being loaded and immediately after the
	 * user can see it.
	 */

	public void displayingPanel() {

		// Every wait below runs on this thread, so the wizard stays responsive during the upgrade,
		// which can take several minutes.
		thePollThread = new Thread("Poll Status") {

			public void run() {

				FWToolApp.theLogger.debugMsg("Starting to Poll Status");

				Double progressEstimate = 1.0;
				int percent = 0;
				// Counts consecutive passes in which the HSM progress did not change; with
				// counterLimit 15 the 16th stalled pass forces completion.
				int counter = 0;
				int counterLimit = 15;
				int slaveWaitCount = 0;
				int preProgress = 0;

				ArrayList<String> serialPorts = new ArrayList<String>();
				serialPorts.add(up.getkSerialPort());

				boolean started = false;
				boolean updateSucces = false;

				// Becomes true after the first pass that ends without success, so the USB device
				// is closed at most once.
				boolean firstAttempt = false;

				try {
					Thread.sleep(9000);
				} catch (Exception e) {

				}

				// Only when no progress has been reported yet, the slave engine is started up to 6
				// times; each attempt that does not throw is followed by a 20 s wait, so this
				// takes up to about two minutes.
				if (MicroLinkSlaveHSM.progressValue == 0) {
					Usage transfertomastercommand = null;

					while (!started && slaveWaitCount < 6) {
						slaveWaitCount++;

						FWToolApp.theLogger.debugMsg("slaveWaitCount : "
								+ slaveWaitCount);
						try {

							if (up instanceof USBConnection) {
								((USBConnection) up)
										.reInitUSBDeviceafterclosing();
								started = ((USBConnection) up)
										.initSlaveEngine(serialPorts);

							} else {
								started = up.initSlaveEngine(serialPorts);

							}
							Thread.sleep(20000); // wait 20 seconds before
													// firing up HSM again
						} catch (Exception e) {
						}
					}
					int kCommandResultStatus = 0;
					// Polls the "2:4.8.3D" status once a second for as long as it reads 0x3F00,
					// with no retry cap. It then writes {0,32} to "2:4.8.3C" unless the output is
					// running from battery.
					if (up.isUpdateWithOutputOnSupported()) {
						FWToolApp.theLogger.debugMsg("PollingPanel update with o/p On support");

						char[] result = up.getData("2:4.8.3D");

						String ret = "";
						if (result != null) {
							ret = new String(result);
						}
						// Each reply char becomes one byte before being turned into an int.
						byte[] b = ret.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

						String hexstring = UtilType.byteArrayToHexString(ret
								.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
						kCommandResultStatus = UtilType
								.unsignedByteArrayToInt(b);
						FWToolApp.theLogger
								.debugMsg("kCommandResultStatus before while :"
										+ kCommandResultStatus);
						while (kCommandResultStatus == 0x3F00) {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								
							}

							result = up.getData("2:4.8.3D");

							ret = "";
							if (result != null) {
								ret = new String(result);
							}
							b = ret.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);

							hexstring = UtilType.byteArrayToHexString(ret
									.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));

							kCommandResultStatus = UtilType
									.unsignedByteArrayToInt(b);
						}

						FWToolApp.theLogger
								.debugMsg("Debug1: FileTransfertoMasterStatus :"
										+ result);

						char[] data = {0,32};
						transfertomastercommand = up.getUsage("2:4.8.3C");

						if (!up.isUPSOutputOnFromBattery()) {
							if (!up.writeData(transfertomastercommand,
									data)) {
								FWToolApp.theLogger
										.debugMsg("UPS upgrade from file system failed!");
								// The switch to the failure panel does not end this thread; it
								// goes on into the polling loop below.
								getFWToolWizard().setCurrentPanel(
										"NO_FIRMWARE_PANEL");
							}
						} else {
							FWToolApp.theLogger
									.debugMsg("UPS upgrade Fail due to UPS Output on from battery");
							getFWToolWizard().setCurrentPanel(
									"NO_FIRMWARE_PANEL");
						}

					}

				}

				// For other devices, a dialog with message .37 or .38 is built according to the
				// access-control prompt id, and Next/Finish is enabled.
				if (UtilType.getDeviceId() != 5008) {
					if (up.getAccessControlPromptId() == 1) {
						FWToolGenericDialog duplicateGenericPopup = new FWToolGenericDialog(
								Messages
										.getString("FWToolUPSCompatibilityPanelDscr.37"),
								null,
								1,
								getFWToolWizard().getDialog(), false,
								0);

					}
					if (up.getAccessControlPromptId() == 2) {
						FWToolGenericDialog duplicateGenericPopup = new FWToolGenericDialog(
								Messages
										.getString("FWToolUPSCompatibilityPanelDscr.38"),
								null, 1,
								getFWToolWizard().getDialog(), false,
								0);

					}
					getFWToolWizard().setNextFinishButtonEnabled(true);
				}

				long nextWait = 2000;

				// percent is refreshed from the HSM at the end of each pass, so the loop ends once
				// the reported progress reaches 99 or a stop is requested.
				while (!stopPolling.get() && percent < 99) {
					try {
						FWToolApp.theLogger.debugMsg("Polling");
						FWToolApp.theLogger
								.debugMsg("progress:"
										+ MicroLinkSlaveHSM.progressValue);

						// The bar is updated only when the value has not dropped since the last
						// pass; for example, 40 followed by 30 leaves the bar at 40.
						if (preProgress <= percent) {
							panel.setProgressValue(percent);
						}

						preProgress = percent;

						Thread.sleep(nextWait);

						// Each pass restarts the slave engine, with a 2 s settle after a USB
						// reinitialisation and another 2 s afterwards.
						if (up instanceof USBConnection) {
							((USBConnection) up).reInitUSBDeviceafterclosing();

							Thread.sleep(2000);
							started = ((USBConnection) up)
									.initSlaveEngine(serialPorts);

						} else {
							started = up.initSlaveEngine(serialPorts);

						}
						Thread.sleep(2000);

						FWToolApp.theLogger
								.debugMsg("MicroLinkSlaveHSM.progressValue.."
										+ MicroLinkSlaveHSM.progressValue
										+ "  counter : " + counter);

						// Both branches handle a stall the same way, filling the bar in steps of
						// 10 before jumping to the completion panel. For example, from 0 the bar
						// goes 10 through 100; from 45 it goes 55 through 95, then 105 is clamped
						// to 100.
						if (preProgress == 0) {
							FWToolApp.theLogger.debugMsg("preprogress:"
									+ preProgress + "..counter.." + counter);
							if (preProgress == MicroLinkSlaveHSM.progressValue) {
								counter++;
								if (counter > counterLimit) {

									while (percent < 100) {
										percent += 10;
										panel.setProgressValue(percent);
									}
									getFWToolWizard().setCurrentPanel(
											"UPGRADE_COMPLETE_PANEL");

								}
							} else {
								counter = 0;
							}

						} else {
							if (preProgress == MicroLinkSlaveHSM.progressValue) {
								counter++;

								if (counter > counterLimit) {

									while (percent < 100) {
										percent += 10;
										if (percent > 100) {
											percent = 100;
										}
										panel.setProgressValue(percent);
									}

									getFWToolWizard().setCurrentPanel(
											"UPGRADE_COMPLETE_PANEL");

								}
							} else {
								counter = 0;
							}

							// preProgress was above 95 and the progress
							// has since been reset to zero
							if (preProgress > 95
									&& MicroLinkSlaveHSM.progressValue == 0) {

								getFWToolWizard().setCurrentPanel(
										"UPGRADE_COMPLETE_PANEL");
							}

						}

						// Takes the freshest HSM value, which the loop condition and the next
						// pass's comparisons then use.
						percent = MicroLinkSlaveHSM.progressValue;

						// If the updates do not apply as they arrive, it waits 20 s and asks the
						// device whether the file-system update is installed. Otherwise success is
						// assumed.
						if (started) {
							if (!up.isUpdateAsArrives()) {
								Thread.sleep(20000);
								FWToolApp.theLogger.debugMsg("UpdateAsArrives");
								updateSucces = up
										.isFileSystemUpdateInstalled();
								FWToolApp.theLogger
										.debugMsg("UpdateAsArrives sucess : "
												+ updateSucces);

							} else {

								progressEstimate = 100.0;
								updateSucces = true;
							}

						}

						// The engine is stopped on every pass so that the next pass can start it
						// again.
						up.theSlaveEngine.stopSlaveEngine();

						if (!firstAttempt) {
							if (!updateSucces) {
								if (up instanceof USBConnection) {
									((USBConnection) up).closeUSBDevice();
								}

								firstAttempt = true;
							}
						}

					} catch (Throwable t) {
						// The interrupt from aboutToHidePanel also ends up here, after which the
						// loop re-checks stopPolling and exits.
						FWToolApp.theLogger
								.debugMsg("Caught a throwable trying to initiate the microlink slave:"
										+ t.getMessage());
						// keep advancing so the polling loop does not hang
						// short of completion

						progressEstimate++;
						percent++;
					}
				}

				// The result comes from the last pass that reached the checks: success needs both
				// a started engine and a confirmed update.
				if (!stopPolling.get()) {
					if (started && updateSucces) {
						FWToolApp.theLogger
								.debugMsg("UPS upgrade from file system applied.");
						getFWToolWizard().setCurrentPanel(
								"UPGRADE_COMPLETE_PANEL");

					} else {
						FWToolApp.theLogger
								.errorMsg("UPS upgrade from file system failed!");
						getFWToolWizard().setCurrentPanel(
								"NO_FIRMWARE_PANEL");
					}
				}

				FWToolApp.theLogger.debugMsg("Stopping Polling Status");

			};
		};

		// The thread is started and this method returns at once.
		thePollThread.start();

	}

	public void aboutToHidePanel() {

		FWToolApp.theLogger
				.debugMsg("aboutToHidePanel UPGRADE_COMPLETE_POLLING_PANEL");
		stopPolling.set(true);
		// The interrupt cuts short any sleep the thread is in; the thread is not joined, so it may
		// still log after the panel is hidden.
		thePollThread.interrupt();

	}

}
