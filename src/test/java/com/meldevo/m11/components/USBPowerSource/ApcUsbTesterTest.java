/*
 * Runs ApcUsbTester.main in a thread exactly as from a command line, one argument per run, and
 * checks its printed output. All tests share one copy of the native values file, so a write made
 * by one run, such as the self-test command, is seen by the next run. A test that edits the copy
 * restores it afterwards. System.out is swapped while a run lasts, so these runs must not overlap.
 */
package com.meldevo.m11.components.USBPowerSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** ApcUsbTester's jobs on the stand-in UPS (stubs/native), each run as its user runs it: main with one argument. */
class ApcUsbTesterTest {

    @TempDir
    static Path theDir;
    static Path theValues;

    @BeforeAll
    static void useACopyOfTheUpsValues() throws Exception {
        // The file is copied into the temp directory and the apcusb.values property is pointed at
        // the copy. This keeps the file under stubs/native unchanged by the writes and edits
        // below.
        theValues = Files.copy(Paths.get("stubs/native/apcusb.values"), theDir.resolve("apcusb.values"));
        System.setProperty("apcusb.values", theValues.toString());
    }

    /** Runs the tester with aArgument; a polling run is ended after aPollMillis by interrupting it. */
    private static String run(String aArgument, long aPollMillis) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream saved = System.out;
        // System.out is global, so output from any other thread during the run is captured too.
        // The finally block puts the old stream back even if a join fails.
        System.setOut(new PrintStream(out, true));
        try {
            Thread t = new Thread(() -> ApcUsbTester.main(new String[] { aArgument }));
            t.start();
            // A one-shot run (0) gets up to 20 seconds to finish on its own. A polling run gets
            // aPollMillis, is then interrupted, and has 5 more seconds to stop.
            t.join(aPollMillis == 0 ? 20000 : aPollMillis);
            t.interrupt();
            t.join(5000);
        } finally {
            System.setOut(saved);
        }
        return out.toString();
    }

    @Test
    void readWalksTheWholeTableWithConvertedValues() throws Exception {
        String out = run("r", 0);
        assertTrue(out.startsWith("device count=1\nretrieving SIM000000001\nfound\n"), out);
        assertTrue(out.contains("-0x84:0x04:0x84:0xFD-java.lang.String (American Power Conversion)"), out);
        assertTrue(out.contains("powersource.input.InputLineVoltage-0x84:0x1A:0x84:0x30-java.lang.Integer (2300)=java.lang.Float (230.0)"), out);
        assertTrue(out.contains("powersource.configuration.Sensitivity-0x84:0x1A:0xFF86:0x61-java.lang.Integer (1)=java.lang.String (M)"), out);
        // The leading newline anchors the entry number, so 65 must start its own line rather than
        // be the tail of a larger number such as 165.
        assertTrue(out.contains("\n65) powersource.state.usb.Overload-"), out);
        assertTrue(out.contains("LoadPower-0x84:0x1C:0x84:0x33-java.lang.Integer (375)=java.lang.Float (25.0)\n"), out);
        assertTrue(!out.contains("no value available"), out);
    }

    @Test
    void selfTestWriteShowsInTheTestStatePoll() throws Exception {
        String out = run("s", 0);
        // The "s" run writes TestState 0 and then 1, and each write is reported as SET SUCCESSFUL.
        // The "ts" poll that follows is cut off after 1.5 seconds and reads a device 7 that is
        // shown as 10.
        assertTrue(out.contains("1) powersource.diagnostics.TestState=java.lang.Integer (0)=java.lang.Integer (0)-SET SUCCESSFUL\n"
                + "1) powersource.diagnostics.TestState=java.lang.Integer (1)=java.lang.Integer (1)-SET SUCCESSFUL"), out);
        out = run("ts", 1500);
        assertTrue(out.contains("TestState-0x84:0x12:0x84:0x58-java.lang.Integer (7)=java.lang.Integer (10)"), out);
        assertTrue(out.contains("InputLineFailCause-0x84:0x1A:0xFF86:0x52-java.lang.Integer (5)=java.lang.String (S)"), out);
        assertTrue(out.contains("   ON LINE (MIXED)"), out);
    }

    @Test
    void deviceNameIsWrittenInTwoHalvesAndReadBackWhole() throws Exception {
        String out = run("n1", 0);
        assertTrue(out.contains("1) powersource.device.DeviceID1=java.lang.String (John)-SET SUCCESSFUL"), out);
        assertTrue(out.contains("1) powersource.device.DeviceID2=java.lang.String (Smth)-SET SUCCESSFUL"), out);
        // The two four-character halves written by n1 are read back as one DeviceID string, the
        // first half followed by the second.
        assertTrue(out.contains("powersource.identification.DeviceID-0x84:0x04:0x84:0x01-java.lang.String (JohnSmth)"), out);
    }

    @Test
    void anUnpluggedUpsIsNotFound() throws Exception {
        String text = new String(Files.readAllBytes(theValues));
        // With present=true flipped to false, the tester counts no device. The finally block
        // restores the text so later tests still find the UPS.
        Files.write(theValues, text.replace("present=true", "present=false").getBytes());
        try {
            assertEquals("device count=0\nNOT found\n", run("ps", 0));
        } finally {
            Files.write(theValues, text.getBytes());
        }
    }
}
