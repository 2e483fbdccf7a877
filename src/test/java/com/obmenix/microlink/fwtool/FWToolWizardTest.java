/*
 * Walks the firmware wizard through its panels as a user would, against a simulated serial UPS on
 * the device end of a socat pseudo-terminal pair whose host end is the only serial port offered.
 * Each test starts the UPS on its own thread if it needs one, then steps the wizard with helpers
 * that click buttons on the event thread and poll the model's current panel id. Message boxes are
 * answered by finding whichever JDialog is showing. System.out is captured so the UPS's printed
 * byte count can be checked. Setup and teardown share the wizard, the socat process and the serial
 * adapter, and teardown stops each before disposing every window.
 */
package com.obmenix.microlink.fwtool;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizard;
import com.meldevo.stubs.microlink.MicroLinkUps;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wizard as a user walks it, on a display (Xvfb in CI), with the simulated UPS on the far end
 * of a socat pseudo-terminal pair.
 */
class FWToolWizardTest {

	/**
	 * Static, so one directory serves every test in the class, and the host and device link names
	 * are the same in each test.
	 */
	@TempDir
	static Path theDir;
	private Process theSocat;
	private String theHostPort;
	private String theDevicePort;
	private MicroLinkUps theUps;
	private FWToolWizard theWizard;
	/**
	 * Tests read the wizard's findings back from this adapter (versions, kMicrolinkId), and
	 * teardown stops the slave engine it holds.
	 */
	private final UPSConnection up = AdapterFactory.getSerialAdapter();
	/**
	 * Kept before start() redirects System.out, so stop() can put it back.
	 */
	private final PrintStream theSavedOut = System.out;
	/** What the stand-in prints, the count of the bytes it received among it. */
	private final ByteArrayOutputStream thePrinted = new ByteArrayOutputStream();

	@BeforeEach
	void start() throws Exception {
		// Without a display or socat the test is skipped rather than failed.
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
		theHostPort = theDir.resolve("host").toString();
		theDevicePort = theDir.resolve("device").toString();
		// Raw mode with echo off lets bytes pass unchanged and keeps anything written from coming
		// back to the sender.
		theSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + theHostPort, "pty,raw,echo=0,link=" + theDevicePort)
				.start();
		// Waits up to 50 x 100 ms = 5 s for both links to appear; if they never do, the loop just
		// ends and setup carries on.
		for (int i = 0; i < 50 && !(new File(theHostPort).exists() && new File(theDevicePort).exists()); i++) {
			Thread.sleep(100);
		}
		// Limits the serial library's port list to the host end, so even "Search every serial
		// port" only tries that port.
		System.setProperty("gnu.io.rxtx.SerialPorts", theHostPort);
		// Autoflush makes the UPS's output readable from thePrinted as soon as it is printed.
		System.setOut(new PrintStream(thePrinted, true));
		// Built and shown on the event thread; invokeAndWait ensures theWizard is assigned before
		// the test's first awaitPanel reads it.
		EventQueue.invokeAndWait(() -> {
			theWizard = FWToolApp.createWizard();
			theWizard.showModalDialog();
		});
	}

	@AfterEach
	void stop() throws Exception {
		// Output is restored first, so anything printed while shutting down appears normally.
		System.setOut(theSavedOut);
		// The engine exists only if the wizard got as far as starting a check, hence the null
		// test; it is stopped before the UPS and the pty pair go away.
		if (up.theSlaveEngine != null) {
			up.theSlaveEngine.stopSlaveEngine();
		}
		if (theUps != null) {
			theUps.stop();
		}
		if (theSocat != null) {
			theSocat.destroy();
			theSocat.waitFor();
		}
		// Disposing every window also removes leftover message boxes or file choosers, which would
		// otherwise be the showing JDialog that the next test's answerDialog finds.
		EventQueue.invokeAndWait(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}

	/**
	 * The series id is what the UPS reports: 3 is taken through to the firmware details, while 0
	 * ends on FIRMWARE_NOT_SUPPORTED_PANEL.
	 */
	private void startUps(int aSeriesId) {
		theUps = new MicroLinkUps(theDevicePort, aSeriesId);
		new Thread(theUps).start();
	}

	/** Welcome, licence accepted, port selection with the given choice, then the check starts. */
	private void walkToCheck(boolean anAutomatic) throws Exception {
		awaitPanel("INTRODUCTION_PANEL");
		click(theWizard.getDialog(), "Next");
		awaitPanel("LICENSE_AGREEMENT_PANEL");
		click(theWizard.getDialog(), "I accept the terms");
		click(theWizard.getDialog(), "Next");
		awaitPanel("PORT_SELECTION_PANEL");
		// The radio button decides whether the check scans ports or uses the given one; both reach
		// only the host end because of the property set in start().
		click(theWizard.getDialog(), anAutomatic ? "Search every serial port" : "Use this serial port:");
		click(theWizard.getDialog(), "Next");
		awaitPanel("UPS_COMPATIBILITY_PANEL");
	}

	@Test
	void searchFindsTheUpsAndShowsItsFirmware() throws Exception {
		// The series id of 3 given here is asserted back from kMicrolinkId at the end.
		startUps(3);
		walkToCheck(true);
		awaitPanel("FIRMWARE_DETAILS_PANEL");
		JTextArea text = (JTextArea) find(theWizard.getDialog(), JTextArea.class, "A UPS was found on port");
		assertTrue(text.getText().contains(theHostPort), text.getText());
		assertTrue(text.getText().contains("Current UPS firmware: 14.1"), text.getText());
		String[] versions = up.getCurrentVersion();
		// Only prefixes are compared, so trailing parts of each version string may differ.
		assertTrue(versions[1].startsWith("03.5") && versions[2].startsWith("02.1") && versions[3].startsWith("01.3"));
		assertEquals(3, up.kMicrolinkId);
	}

	@Test
	void backToPortSelectionSearchesAgain() throws Exception {
		startUps(3);
		walkToCheck(true);
		awaitPanel("FIRMWARE_DETAILS_PANEL");
		click(theWizard.getDialog(), "Back");
		awaitPanel("PORT_SELECTION_PANEL");
		// Choosing the fixed port after Back makes Next run the check again, and it has to arrive
		// at the details a second time.
		click(theWizard.getDialog(), "Use this serial port:");
		click(theWizard.getDialog(), "Next");
		awaitPanel("FIRMWARE_DETAILS_PANEL");
	}

	@Test
	void upgradeSendsTheImageAndEndsComplete() throws Exception {
		startUps(3);
		walkToSelection();
		// A 16384-byte image, and the same count is expected in the UPS's printed report
		// afterwards.
		chooseFile(theWizard, image(16384));
		click(theWizard.getDialog(), "Next");
		awaitPanel("UPGRADE_STATUS_PANEL");
		// Closing the window during the transfer must only show the FWToolWizard.8 message; the
		// dialog is still showing afterwards.
		Toolkit.getDefaultToolkit().getSystemEventQueue()
				.postEvent(new WindowEvent(theWizard.getDialog(), WindowEvent.WINDOW_CLOSING));
		assertEquals(Messages.getString("FWToolWizard.8"), answerDialog("OK"));
		assertTrue(theWizard.getDialog().isShowing());
		awaitPanel("UPGRADE_COMPLETE_POLLING_PANEL");
		assertEquals(Messages.getString("FWToolUPSCompatibilityPanelDscr.38"), answerDialog("OK"));
		awaitPanel("UPGRADE_COMPLETE_PANEL");
		assertTrue(thePrinted.toString().contains("received 16384 bytes of firmware"), thePrinted.toString());
		// The UPS value at "2:4.2C[0].C4" must be 1 once the upgrade is complete.
		assertEquals(1, theUps.get("2:4.2C[0].C4"));
	}

	@Test
	void badImageIsRefusedAndABrokenTransferEndsOnTheErrorScreen() throws Exception {
		startUps(3);
		walkToSelection();
		// An empty file is refused with a message and Next stays disabled; after breakOff, a valid
		// 16384-byte image no longer gets through, and the wizard ends on the error panel.
		chooseFile(theWizard, image(0));
		assertTrue(answerDialog("OK").contains("Empty file"));
		assertFalse(theWizard.getNextFinishButtonEnabled());
		theUps.breakOff();
		chooseFile(theWizard, image(16384));
		click(theWizard.getDialog(), "Next");
		awaitPanel("ERROR_UPGRADING_PANEL");
	}

	@Test
	void rejectedUpsIdIsNotSupported() throws Exception {
		startUps(0);
		walkToCheck(false);
		awaitPanel("FIRMWARE_NOT_SUPPORTED_PANEL");
	}

	@Test
	void noUpsOnThePortGoesBackToPortSelection() throws Exception {
		// No UPS is started, so the check finds nothing on the host end, shows message 7 and
		// returns to port selection.
		walkToCheck(false);
		assertEquals(Messages.getString("FWToolUPSCompatibilityPanelDscr.7"), answerDialog("OK"));
		awaitPanel("PORT_SELECTION_PANEL");
	}

	@Test
	void cancelAndWindowCloseAskFirst() throws Exception {
		awaitPanel("INTRODUCTION_PANEL");
		Window frame = theWizard.getDialog();
		// clickLater because Cancel opens a modal confirmation; invokeAndWait would hold the test
		// thread until that box was answered.
		clickLater(theWizard, "Cancel");
		assertEquals(Messages.getString("FWToolWizard.7"), answerDialog("No"));
		Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
		assertEquals(Messages.getString("FWToolWizard.7"), answerDialog("No"));
		// Gives a close that was wrongly accepted 300 ms to hide the frame before isShowing is
		// checked.
		Thread.sleep(300);
		assertTrue(frame.isShowing());

		AtomicReference<Integer> exitStatus = new AtomicReference<Integer>();
		// This manager allows everything except exit: it records the status and throws, so the
		// wizard's exit does not end the test JVM.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission aPermission) {
			}

			@Override
			public void checkExit(int aStatus) {
				exitStatus.set(aStatus);
				throw new SecurityException("exit " + aStatus);
			}
		});
		try {
			clickLater(theWizard, "Cancel");
			answerDialog("Yes");
			// Waits up to 5 s for the exit attempt to be recorded.
			for (int i = 0; i < 50 && exitStatus.get() == null; i++) {
				Thread.sleep(100);
			}
		} finally {
			// Restored in finally so later tests run without the recording manager.
			System.setSecurityManager(before);
		}
		assertEquals(FWToolWizard.CANCEL_RETURN_CODE, exitStatus.get());
	}

	/** On to the firmware selection, the UPS found on the chosen port. */
	private void walkToSelection() throws Exception {
		walkToCheck(false);
		awaitPanel("FIRMWARE_DETAILS_PANEL");
		click(theWizard.getDialog(), "Next");
		awaitPanel("FIRMWARE_SELECTION_PANEL");
	}

	/** An image file of the size, zeros. */
	private static File image(int aSize) throws Exception {
		// A file named after its size under the shared directory, for example "16384.img"; a size
		// of 0 gives an empty file.
		return Files.write(theDir.resolve(aSize + ".img"), new byte[aSize]).toFile();
	}

	/** Opens the file chooser of the firmware selection and chooses the file. */
	static void chooseFile(FWToolWizard aWizard, File aFile) throws Exception {
		// Browse opens a modal chooser, so the click must not wait for it to close.
		clickLater(aWizard, "Browse...");
		// Polls up to 5 s for a showing JDialog and takes it for the chooser; selecting and
		// approving are done on the event thread.
		for (int i = 0; i < 50; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JFileChooser chooser = (JFileChooser) find((JDialog) w, JFileChooser.class, null);
					EventQueue.invokeAndWait(() -> {
						chooser.setSelectedFile(aFile);
						chooser.approveSelection();
					});
					return;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no file chooser");
	}

	private void awaitPanel(String anId) throws InterruptedException {
		awaitPanel(theWizard, anId);
	}

	/**
	 * Polls the model's panel id every 100 ms for up to 600 tries (60 s), then waits another 200
	 * ms after a match before returning. On timeout, assertEquals fails showing the last id seen.
	 */
	static void awaitPanel(FWToolWizard aWizard, String anId) throws InterruptedException {
		Object current = null;
		for (int i = 0; i < 600; i++) {
			current = aWizard.getModel().getCurrentPanelDescriptor().getPanelDescriptorIdentifier();
			if (anId.equals(current)) {
				Thread.sleep(200);
				return;
			}
			Thread.sleep(100);
		}
		assertEquals(anId, current);
	}

	/** Presses the enabled button with this text in the container, on the event thread. */
	static void click(Container aContainer, String aText) throws Exception {
		// Waits up to 5 s for the button to become enabled, then clicks whether or not it did.
		AbstractButton button = (AbstractButton) find(aContainer, AbstractButton.class, aText);
		for (int i = 0; i < 50 && !button.isEnabled(); i++) {
			Thread.sleep(100);
		}
		EventQueue.invokeAndWait(button::doClick);
	}

	/** Presses the wizard's button without waiting, for a button that opens a dialog. */
	private static void clickLater(FWToolWizard aWizard, String aText) {
		AbstractButton button = (AbstractButton) find(aWizard.getDialog(), AbstractButton.class, aText);
		EventQueue.invokeLater(button::doClick);
	}

	/** Waits for the wizard's message box, presses the button and returns the message. */
	static String answerDialog(String aButton) throws Exception {
		for (int i = 0; i < 600; i++) {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					JOptionPane pane = (JOptionPane) find((JDialog) w, JOptionPane.class, null);
					click((JDialog) w, aButton);
					return pane.getMessage().toString();
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no dialog");
	}

	/** The first component of the type whose text starts with aText (any, for null). */
	static Component find(Container aContainer, Class<?> aType, String aText) {
		for (Component c : aContainer.getComponents()) {
			if (aType.isInstance(c) && (aText == null || text(c).startsWith(aText))) {
				return c;
			}
			if (c instanceof Container) {
				Component found = find((Container) c, aType, aText);
				if (found != null) {
					return found;
				}
			}
		}
		if (aContainer instanceof Window) {
			throw new AssertionError("no " + aType.getSimpleName() + " " + aText);
		}
		return null;
	}

	/**
	 * Types other than buttons and text areas give "", so they match only when aText is null or
	 * empty.
	 */
	private static String text(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JTextArea ? ((JTextArea) c).getText() : "";
	}
}
