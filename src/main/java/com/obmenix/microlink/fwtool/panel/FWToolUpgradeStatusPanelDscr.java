/*
 * Runs the firmware transfer when shown. aboutToDisplayPanel resets the bar and disables Cancel,
 * then displayingPanel starts a thread that runs send and switches the wizard to the next screen
 * by its result. send sets the baud rate, writes two usages through the engine, stops the engine
 * and streams the file over XMODEM on the same serial port. refreshData receives the transfer's
 * progress because send registers this descriptor as observer.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferObject;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.Observable;
import com.obmenix.microlink.fwtool.common.Observer;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.xmodem.ConnectToComm;

import java.io.File;
import java.text.MessageFormat;

/**
 * Descriptor of the transfer screen. Its thread asks the UPS over MicroLink for an XMODEM upload
 * at the highest baud rate they share, lets go of the port and sends the firmware file; then it
 * goes on to the polling screen, or to the error screen when the transfer failed. The wizard
 * refuses to close while this screen is shown.
 */
public class FWToolUpgradeStatusPanelDscr extends FWToolWizardPanelDescriptor implements Observer {

	public static final String IDENTIFIER = "UPGRADE_STATUS_PANEL";

	/**
	 * The value of the transfer command 2:4.8.3C that asks for a file by XMODEM.
	 */
	static final char[] kUploadCommand = { 0, 0x04 };

	private final FWToolUpgradeStatusPanel panel = new FWToolUpgradeStatusPanel();

	UPSConnection up = AdapterFactory.getSerialAdapter();

	public FWToolUpgradeStatusPanelDscr() {
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public void aboutToDisplayPanel() {
		panel.setProgressValue(0);
		// up.firmwareFile must be set by now, since getName is called on it.
		panel.setJWelcomeText(MessageFormat.format(Messages.getString("FWToolUpgradeStatusPanel.1"),
				up.firmwareFile.getName(), up.getkSerialPort()));
		getFWToolWizard().setCancelButtonEnabled(false);
	}

	@Override
	public void displayingPanel() {
		// The transfer blocks, so it runs off the event thread; the screen switch is made from
		// this thread once send returns.
		new Thread("Upgrade Status") {
			@Override
			public void run() {
				getFWToolWizard().setCurrentPanel(send() ? FWToolUpgradeCompletePollingPanelDscr.IDENTIFIER
						: FWToolErrorUpgradingPanelDscr.IDENTIFIER);
			}
		}.start();
	}

	/**
	 * @return true when the UPS has acknowledged the whole file.
	 */
	boolean send() {
		File file = up.firmwareFile;
		try {
			up.setSupportedUpsBaudrate();
			// || stops at the first failed write, so 2:4.8.3C is never written when the write of
			// 2:4.8.3E fails.
			if (!up.writeData(up.getUsage("2:4.8.3E"), up.getFileTransferSettingForUps())
					|| !up.writeData(up.getUsage("2:4.8.3C"), kUploadCommand)) {
				FWToolApp.theLogger.errorMsg("The UPS did not take the transfer command");
				return false;
			}
			// XMODEM needs the port that the engine holds.
			up.theSlaveEngine.stopSlaveEngine();
			ConnectToComm comm = new ConnectToComm(up.getkSerialPort(), up.getSupportedBaudrateForXMODEM());
			comm.register(this);
			// put returns the transfer's outcome, which becomes send's result directly.
			return comm.put(new FileTransferObject(file));
		} catch (Exception e) {
			// Any exception, from the baud-rate setup to the transfer, is logged and reported as
			// false, which leads to the error screen.
			FWToolApp.theLogger.errorMsg("Sending " + file + " failed: " + e);
			return false;
		}
	}

	@Override
	public void refreshData(Observable aSource, int aProgress, String aMessage) {
		// Negative progress shows as 0, so -1 gives 0.
		panel.setProgressValue(Math.max(aProgress, 0));
	}
}
