/*
 * Runs the slave engine over a socat pseudo-terminal pair against the simulated UPS and reads the
 * updates the engine posts to a queue. Checks that communication is established with the
 * simulator's identity and snapshot values, that a write within range reaches the UPS and appears
 * in a later update, and that a write out of range is refused. Also checks that stopping the UPS
 * produces a not-established update with the snapshot cleared, and that a translator on a port
 * where nothing answers does not report itself open.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.CommParameters;
import com.meldevo.stubs.microlink.MicroLinkUps;

import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The engine on a socat pseudo-terminal pair, with the simulated UPS on the far end.
 */
class SlaveEngineSimulatorTest {

	@TempDir
	static Path theDir;
	private Process theSocat;
	private String theHostPort;
	private String theDevicePort;

	@BeforeEach
	void pair() throws Exception {
		assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
		theHostPort = theDir.resolve("host").toString();
		theDevicePort = theDir.resolve("device").toString();
		theSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + theHostPort, "pty,raw,echo=0,link=" + theDevicePort)
				.start();
		for (int i = 0; i < 50 && !(new File(theHostPort).exists() && new File(theDevicePort).exists()); i++) {
			Thread.sleep(100);
		}
		// Limits the serial library's port list to the host end.
		System.setProperty("gnu.io.rxtx.SerialPorts", theHostPort);
	}

	@AfterEach
	void unpair() throws InterruptedException {
		if (theSocat != null) {
			theSocat.destroy();
			theSocat.waitFor();
		}
	}

	/**
	 * Drains updates until one has the wanted comm state. The 20 s deadline covers the whole wait,
	 * not each poll; once time runs out, poll returns null, which ends the loop and fails the
	 * assertNotNull.
	 */
	private static IMicrolinkUpdate await(BlockingQueue<IMicrolinkUpdate> anUpdates, int aCommState) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		IMicrolinkUpdate update;
		do {
			update = anUpdates.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		} while (update != null && update.getCommState() != aCommState);
		assertNotNull(update, "no update with comm state " + aCommState);
		return update;
	}

	@Test
	void engineCommunicatesWritesAndLosesTheDevice() throws Exception {
		MicroLinkUps ups = new MicroLinkUps(theDevicePort, 3);
		new Thread(ups).start();
		BlockingQueue<IMicrolinkUpdate> updates = new LinkedBlockingQueue<IMicrolinkUpdate>();
		CommParameters params = new CommParameters("1", new String[] { "SerialPort" });
		params.setCommProperty("SerialPort", theHostPort);
		// The engine's update callback adds straight to the queue that await reads.
		SlaveEngine engine = new SlaveEngine(updates::add, null, new ComponentID("test"));
		try {
			engine.startSlaveEngine(params, null);

			IMicrolinkUpdate update = await(updates, IMicrolinkUpdate.kCommStateEstablished);
			assertEquals("SIM0000012345", update.getSerialNumber());
			assertEquals("Simulated UPS 1500", update.getModelName());
			assertEquals(3, update.getBlob().getSeriesID());
			assertArrayEquals(new char[] { 0, 0, 0, 0x12 }, update.getSnapshotValue("2:4.A"));
			assertArrayEquals(new char[] { 0, 0, 0x0E, 0x10 }, update.getSnapshotValue("2:4.5.22"));

			Usage transfer_high = update.getUsage("2:4.7.32");
			// The two bytes are big-endian: 0x01, 0x04 is 260, the value the UPS then holds. The
			// result is read as soon as queueMessage returns.
			MicroLinkSetMessage write = new MicroLinkSetMessage(transfer_high, new char[] { 0x01, 0x04 });
			engine.queueMessage(write);
			assertTrue(write.wasSuccessful());
			assertEquals(260, ups.get("2:4.7.32"));
			// Older updates are cleared so the wait for comm state 3 only sees updates posted
			// after the write.
			updates.clear();
			assertArrayEquals(new char[] { 0x01, 0x04 }, await(updates, 3).getSnapshotValue("2:4.7.32"));

			// 0x01, 0x2C is 300; the write is refused with extended info 3, and the UPS keeps 260.
			MicroLinkSetMessage too_high = new MicroLinkSetMessage(transfer_high, new char[] { 0x01, 0x2C });
			engine.queueMessage(too_high);
			assertFalse(too_high.wasSuccessful());
			assertEquals(3, too_high.getExtendedInfo());
			assertEquals(260, ups.get("2:4.7.32"));

			// Stopping the UPS mid-test is what makes the engine post the not-established update.
			ups.stop();
			update = await(updates, IMicrolinkUpdate.kCommStateNotEstablished);
			assertEquals(null, update.getSnapshotValue("2:4.A"));
		} finally {
			ups.stop();
			engine.stopSlaveEngine();
		}
	}

	@Test
	void silentPortIsNotOpen() {
		// No UPS is started on the device end here, so openDevice leaves the translator not open.
		SerialTranslator translator = new SerialTranslator(theHostPort);
		translator.openDevice();
		assertFalse(translator.isDeviceOpen());
		translator.closeDevice();
	}
}
