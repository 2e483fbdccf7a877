/*
 * Starts the firmware wizard. main opens a log file in the user's home directory, lets
 * AdapterFactory settle the shared UPS connection as USB or serial, then builds and shows the
 * wizard on the Swing event thread. createWizard registers every screen descriptor under its
 * identifier and starts on the welcome screen. AppLogger wraps one log4j logger, and the other
 * classes log through the shared theLogger.
 */
package com.obmenix.microlink.fwtool;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.gui.FWToolWizard;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.panel.FWToolErrorUpgradingPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolFirmwareDetailsDescriptionPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolFirmwareSelectionPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolLicenseAgreementPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolPortSelectionPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolTextPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUPSCompatibilityPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeCompletePollingPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolUpgradeStatusPanelDscr;
import com.obmenix.microlink.fwtool.panel.FWToolWelcomePanelDscr;

import java.io.File;
import java.io.IOException;

import javax.swing.SwingUtilities;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * The firmware-upgrade wizard's start. Its resources (messages, version, images) are found beside
 * this class, under resources/.
 */
public class FWToolApp {

	/**
	 * The application's log.
	 */
	public static final AppLogger theLogger = new AppLogger();

	/**
	 * The name of the log file, in the user's home directory.
	 */
	static final String kLogFileName = "FWTool.log";

	private FWToolApp() {
	}

	/**
	 * Opens the log, chooses the connection to the UPS and shows the wizard on its first screen.
	 */
	public static void main(String[] args) throws IOException {
		// The log opens first, so the debug lines written while chooseUSB builds a USB connection
		// reach the file.
		theLogger.openLog(new File(System.getProperty("user.home"), kLogFileName));
		// A USB UPS is upgraded over USB; without one, over a serial port.
		boolean overUSB = AdapterFactory.chooseUSB();
		theLogger.infoMsg("UPS connection over " + (overUSB ? "USB" : "a serial port"));
		// main returns at once; building and showing the dialog happen later on the event thread,
		// as Swing requires.
		SwingUtilities.invokeLater(() -> createWizard().showModalDialog());
	}

	/**
	 * @return the wizard with every screen registered, on its first screen, not shown yet.
	 */
	public static FWToolWizard createWizard() {
		FWToolWizard wizard = new FWToolWizard();
		wizard.setTitle(Messages.getString("FWToolApp.AppTitle"));
		// Both loops register under getPanelDescriptorIdentifier: first the fixed screens, then
		// the text screens from FWToolTextPanelDscr.createAll.
		FWToolWizardPanelDescriptor[] descriptors = { new FWToolWelcomePanelDscr(), new FWToolLicenseAgreementPanelDscr(),
				new FWToolPortSelectionPanelDscr(), new FWToolUPSCompatibilityPanelDscr(),
				new FWToolFirmwareDetailsDescriptionPanelDscr(), new FWToolFirmwareSelectionPanelDscr(),
				new FWToolUpgradeStatusPanelDscr(), new FWToolUpgradeCompletePollingPanelDscr(),
				new FWToolErrorUpgradingPanelDscr() };
		for (FWToolWizardPanelDescriptor d : descriptors) {
			wizard.registerWizardPanel(d.getPanelDescriptorIdentifier(), d);
		}
		for (FWToolWizardPanelDescriptor d : FWToolTextPanelDscr.createAll()) {
			wizard.registerWizardPanel(d.getPanelDescriptorIdentifier(), d);
		}
		// This is set only after every descriptor is registered, so the welcome identifier is
		// already known to the wizard.
		wizard.setCurrentPanel(FWToolWelcomePanelDscr.IDENTIFIER);
		// A null component centres the dialog on the screen.
		wizard.getDialog().setLocationRelativeTo(null);
		return wizard;
	}

	/**
	 * Releases what the application holds before it exits. The device is left as the wizard's
	 * close() leaves it (for some UPS ids it keeps the engine running), and the wizard makes no
	 * temporary files, so there is nothing more to release.
	 */
	public static void cleanup() {
	}

	/**
	 * The application's log file, written through log4j.
	 */
	public static class AppLogger {

		/**
		 * Named after FWToolApp, so the layout's %c{1} prints FWToolApp on each of its lines.
		 */
		private final Logger logger = Logger.getLogger(FWToolApp.class);

		/**
		 * Sends the application's messages to the given file, and those of every other logger at
		 * INFO and above.
		 */
		public void openLog(File aFile) throws IOException {
			// Each line holds the date, the level padded to five characters, the thread, the last
			// part of the logger name and the message. The false overwrites the file on every
			// start instead of appending to it.
			FileAppender appender = new FileAppender(new PatternLayout("%d %-5p [%t] %c{1} - %m%n"),
					aFile.getPath(), false);
			Logger.getRootLogger().addAppender(appender);
			// The root level lets other loggers' INFO and above through, while this logger's own
			// level also lets debugMsg lines through.
			Logger.getRootLogger().setLevel(Level.INFO);
			logger.setLevel(Level.DEBUG);
		}

		public void debugMsg(String aMessage) {
			logger.debug(aMessage);
		}

		public void infoMsg(String aMessage) {
			logger.info(aMessage);
		}

		public void errorMsg(String aMessage) {
			logger.error(aMessage);
		}

		public void closeLog() {
			// Shuts down all of log4j and closes every appender, not only this file.
			LogManager.shutdown();
		}
	}
}
