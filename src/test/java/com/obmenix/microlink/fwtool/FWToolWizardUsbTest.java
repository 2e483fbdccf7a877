/*
 * Runs one full upgrade through the wizard over the USB adapter. The USB library is pointed by a
 * copied values file at the host end of a socat pair, and the serial MicroLink UPS simulator
 * serves the device end, so USB traffic reaches the same simulator the serial tests use. The test
 * reuses FWToolWizardTest's static helpers. There are no per-test hooks here, so it does all
 * cleanup itself in its finally block.
 */
package com.obmenix.microlink.fwtool;

import static com.obmenix.microlink.fwtool.FWToolWizardTest.answerDialog;
import static com.obmenix.microlink.fwtool.FWToolWizardTest.awaitPanel;
import static com.obmenix.microlink.fwtool.FWToolWizardTest.chooseFile;
import static com.obmenix.microlink.fwtool.FWToolWizardTest.click;
import static com.obmenix.microlink.fwtool.FWToolWizardTest.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.gui.FWToolWizard;
import com.meldevo.stubs.microlink.MicroLinkUps;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The wizard over USB, as a user walks it: the USB UPS stand-in (libApcUsb.so) carries the
 * MicroLink rows and the XMODEM bytes to the serial UPS stand-in over a socat pseudo-terminal pair.
 */
class FWToolWizardUsbTest {

	/**
	 * Not static, so this test gets its own directory and link names.
	 */
	@TempDir
	Path theDir;

	@Test
	void upgradeOverUsbSendsTheImageAndEndsComplete() throws Exception {
		assumeFalse(GraphicsEnvironment.isHeadless(), "no display");
		assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
		String host = theDir.resolve("host").toString(), device = theDir.resolve("device").toString();
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host, "pty,raw,echo=0,link=" + device).start();
		for (int i = 0; i < 50 && !(new File(host).exists() && new File(device).exists()); i++) {
			Thread.sleep(100);
		}
		// Copies the shipped values file with its microlink entry replaced by this test's host
		// path; the copy's location is set as the apcusb.values property before chooseUSB runs.
		Path values = Files.writeString(theDir.resolve("apcusb.values"), Files.readString(Paths.get("stubs/native/apcusb.values"))
				.replace("microlink=/tmp/ups-host", "microlink=" + host));
		System.setProperty("apcusb.values", values.toString());
		MicroLinkUps ups = new MicroLinkUps(device, 3);
		// The UPS lets a file in over USB as well as over its serial port.
		ups.set("2:4.8.3:D1", "0x16");
		new Thread(ups).start();
		PrintStream saved_out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			// The USB adapter must be chosen before the wizard is created.
			assertTrue(AdapterFactory.chooseUSB());
			FWToolWizard[] wizard = new FWToolWizard[1];
			EventQueue.invokeAndWait(() -> {
				wizard[0] = FWToolApp.createWizard();
				wizard[0].showModalDialog();
			});
			awaitPanel(wizard[0], "INTRODUCTION_PANEL");
			click(wizard[0].getDialog(), "Next");
			awaitPanel(wizard[0], "LICENSE_AGREEMENT_PANEL");
			click(wizard[0].getDialog(), "I accept the terms");
			click(wizard[0].getDialog(), "Next");
			// There is no port selection panel on this path; after the licence the wizard goes
			// straight to the compatibility check.
			awaitPanel(wizard[0], "UPS_COMPATIBILITY_PANEL");
			awaitPanel(wizard[0], "FIRMWARE_DETAILS_PANEL");
			JTextArea text = (JTextArea) find(wizard[0].getDialog(), JTextArea.class, "A UPS was found on port");
			// The port is reported as "USB" rather than a device path.
			assertTrue(text.getText().contains("port USB") && text.getText().contains("Current UPS firmware: 14.1"), text.getText());
			click(wizard[0].getDialog(), "Next");
			awaitPanel(wizard[0], "FIRMWARE_SELECTION_PANEL");
			chooseFile(wizard[0], Files.write(theDir.resolve("fw.img"), new byte[16384]).toFile());
			click(wizard[0].getDialog(), "Next");
			// Unlike the serial test, this one does not wait for the status panel, and the polling
			// panel's message is number 37 rather than 38.
			awaitPanel(wizard[0], "UPGRADE_COMPLETE_POLLING_PANEL");
			assertEquals(Messages.getString("FWToolUPSCompatibilityPanelDscr.37"), answerDialog("OK"));
			awaitPanel(wizard[0], "UPGRADE_COMPLETE_PANEL");
			assertTrue(printed.toString().contains("received 16384 bytes of firmware"), printed.toString());
			assertEquals(1, ups.get("2:4.2C[0].C4"));
		} finally {
			// Output is restored first, then the engine, the UPS and socat are stopped, and every
			// window is disposed, whatever the outcome of the assertions.
			System.setOut(saved_out);
			if (AdapterFactory.getSerialAdapter().theSlaveEngine != null) {
				AdapterFactory.getSerialAdapter().theSlaveEngine.stopSlaveEngine();
			}
			ups.stop();
			socat.destroy();
			socat.waitFor();
			EventQueue.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					w.dispose();
				}
			});
		}
	}
}
