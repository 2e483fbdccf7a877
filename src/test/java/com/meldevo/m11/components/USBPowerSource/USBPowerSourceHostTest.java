/*
 * Runs USBPowerSource through M11Host without a serial link. The UPS values come from a copy of
 * stubs/native/apcusb.values named by the apcusb.values system property, and tests change the UPS
 * by rewriting lines in that copy with editUps. Commands go through a pipe to the runner thread,
 * and the printed output is collected in theOut. There is no shared mark: send returns the output
 * size before its commands, and await takes and returns explicit offsets, so each test searches
 * only from its own start point. Tests run in @Order and rely on what earlier ones leave, e.g.
 * test 5 first lets test 4's calibration finish.
 */
package com.meldevo.m11.components.USBPowerSource;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.meldevo.m11.host.M11Host;

/**
 * USBPowerSource's jobs through the host runner (M11Host, M11Host.FileStorage) on the stand-in UPS: commands go in on
 * the runner's input, and its printed lines (results and events) are checked. The UPS is changed by editing a copy of
 * its value file, as a user would.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class USBPowerSourceHostTest {

    @TempDir
    static Path theDir;
    /**
     * A copy, so editUps never changes the file under stubs; its path is set as a property before
     * the host starts.
     */
    static Path theValues;
    /**
     * Preset storage with a device URL and a 17-character contact name, which test 8 expects to be
     * read as an error.
     */
    static Path theStorage;
    static PrintStream theSavedOut;
    static final ByteArrayOutputStream theOut = new ByteArrayOutputStream();
    static PipedWriter theInput;
    static Thread theRunner;

    @BeforeAll
    static void startTheHost() throws Exception {
        // The relative source path is resolved against the working directory; the fresh temporary
        // directory means the target does not exist yet.
        theValues = Files.copy(Paths.get("stubs/native/apcusb.values"), theDir.resolve("apcusb.values"));
        System.setProperty("apcusb.values", theValues.toString());
        theStorage = Files.write(theDir.resolve("usb.storage"), "DeviceURL=USB://localhost:SIM000000001\nContactName1=ABCDEFGHIJKLMNOPQ\n".getBytes());
        theSavedOut = System.out;
        // Redirected before host.start, so the "started" line awaited in test 1 is captured.
        System.setOut(new PrintStream(theOut, true));
        theInput = new PipedWriter();
        BufferedReader input = new BufferedReader(new PipedReader(theInput));
        M11Host host = new M11Host();
        host.start(USBPowerSource.class.getName(), new M11Host.FileStorage(theStorage.toFile()));
        // host.run blocks on the pipe until "quit"; exceptions are only printed, so failures
        // surface as await timeouts.
        theRunner = new Thread(() -> {
            try {
                host.run(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        theRunner.start();
    }

    @AfterAll
    static void quit() throws Exception {
        // "quit" ends the runner; the join waits at most 20 s before output is restored.
        theInput.write("quit\n");
        theInput.flush();
        theRunner.join(20000);
        System.setOut(theSavedOut);
    }

    /**
     * Waits up to aSeconds for each of aLines to be printed after position aFrom, in order (an event line may go on
     * with its formatted text); returns the end.
     */
    private static int await(int aFrom, int aSeconds, String... aLines) throws Exception {
        // at moves past each match, so the lines must appear in the given order after aFrom.
        int at = aFrom;
        for (String line : aLines) {
            long end = System.currentTimeMillis() + aSeconds * 1000L;
            int found;
            while ((found = find(line, at)) < 0 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // On failure the message shows the output from aFrom on.
            assertTrue(found >= 0, "no \"" + line + "\" in:\n" + theOut.toString().substring(aFrom));
            // The next line must start at or after the end of this match.
            at = found + line.length();
        }
        return at;
    }

    /**
     * A match is the text followed by a newline, or by a space and a quote, as when an event
     * carries formatted text; the earlier of the two wins. E.g. whole -1 and text 50 give 50;
     * whole 80 and text 50 give 50. No leading newline is required.
     */
    private static int find(String aLine, int aFrom) {
        String out = theOut.toString();
        int whole = out.indexOf(aLine + "\n", aFrom), text = out.indexOf(aLine + " \"", aFrom);
        return whole < 0 ? text : text < 0 ? whole : Math.min(whole, text);
    }

    /** Sends commands to the runner; returns the output position before them. */
    private static int send(String... aCommands) throws Exception {
        // Taken before writing, so answers to these commands come at or after this offset.
        int mark = theOut.size();
        for (String command : aCommands) {
            theInput.write(command + "\n");
        }
        theInput.flush();
        return mark;
    }

    /** Gets aName until it reads aValue (a result that the component writes through its command queue). */
    private static void awaitValue(String aName, String aValue) throws Exception {
        // Each try sends a get and searches from the offset before that send, so only an answer to
        // this or a later try counts; it makes up to 10 tries, 1 s apart.
        for (int i = 0; i < 10 && find("get " + aName + " " + aValue, send("get " + aName)) < 0; i++) {
            Thread.sleep(1000);
        }
        // With 0 seconds the deadline has already passed, so this is a single search of all output
        // that fails the test if the value never appeared.
        await(0, 0, "get " + aName + " " + aValue);
    }

    /**
     * Fails if the old line, ending in a newline, is not in the file; otherwise every copy of it
     * is replaced and the file is rewritten for the component to read.
     */
    private static void editUps(String aLine, String aNewLine) throws Exception {
        String text = new String(Files.readAllBytes(theValues));
        assertTrue(text.contains(aLine + "\n"));
        Files.write(theValues, text.replace(aLine + "\n", aNewLine + "\n").getBytes());
    }

    @Test
    @Order(1)
    void detectionStartsMonitoringAndEstablishesCommunication() throws Exception {
        await(0, 30, "started " + USBPowerSource.class.getName(),
                "event events.flexEvents.powerSource.comm.MonitoringStarted",
                "event events.flexEvents.powerSource.comm.CommunicationEstablished");
    }

    @Test
    @Order(2)
    void identificationAndMeasurementsByGetTypes() throws Exception {
        // A trailing number on get chooses the answer: none gives the value, 1 Availability, 2 the
        // allowed values and 3 the formatter.
        int mark = send("get powersource.identification.Manufacturer", "get powersource.identification.SerialNumber",
                "get powersource.input.InputLineVoltage", "get powersource.battery.RuntimeRemaining",
                "get powersource.input.InputLineVoltage 1", "get powersource.configuration.Sensitivity 2",
                "get powersource.input.InputLineVoltage 3", "get powersource.input.MaximumLineVoltage 1",
                "get powersource.input.MinimumLineVoltage 1");
        await(mark, 10, "get powersource.identification.Manufacturer American Power Conversion",
                "get powersource.identification.SerialNumber SIM000000001", "get powersource.input.InputLineVoltage 230.0",
                "get powersource.battery.RuntimeRemaining 45", "get powersource.input.InputLineVoltage Availability(true)",
                "get powersource.configuration.Sensitivity [L, M, H]",
                "get powersource.input.MaximumLineVoltage Availability(false)",
                "get powersource.input.MinimumLineVoltage Availability(false)");
        // Type 3's formatter is checked only by its package prefix, anywhere after the mark.
        assertTrue(theOut.toString().substring(mark).contains("get powersource.input.InputLineVoltage com.meldevo.m11.components.USBPowerSource.Formatters."));
    }

    @Test
    @Order(3)
    void settingsAreWrittenAndReadBackAndOffRangeValuesRejected() throws Exception {
        // 257 is accepted and read back; 300 is refused and 257 stays. The CompositeAudibleAlarm
        // set is then seen through AlarmDelay.
        int mark = send("set powersource.configuration.Sensitivity H", "get powersource.configuration.Sensitivity",
                "set powersource.configuration.HighTransferVoltage 257", "get powersource.configuration.HighTransferVoltage",
                "set powersource.configuration.HighTransferVoltage 300", "get powersource.configuration.HighTransferVoltage",
                "set powersource.configuration.CompositeAudibleAlarm 300", "get powersource.configuration.AlarmDelay");
        await(mark, 10, "set powersource.configuration.Sensitivity true", "get powersource.configuration.Sensitivity H",
                "set powersource.configuration.HighTransferVoltage true", "get powersource.configuration.HighTransferVoltage 257",
                "set powersource.configuration.HighTransferVoltage false", "get powersource.configuration.HighTransferVoltage 257",
                "set powersource.configuration.CompositeAudibleAlarm true", "get powersource.configuration.AlarmDelay L");
    }

    @Test
    @Order(4)
    void selfTestAndCalibrationRunToTheirResults() throws Exception {
        int mark = send("set powersource.diagnostics.selfTest.PerformSelfTest int:1");
        mark = await(mark, 20, "event events.flexEvents.powerSource.diagnostics.selfTest.SelfTestInitiated",
                "event events.flexEvents.powerSource.diagnostics.selfTest.SelfTestPassed");
        // Polled, because the last result is written through the component's command queue and may
        // read the old value at first.
        awaitValue("powersource.diagnostics.selfTest.LastSelfTestResult", "OK");
        mark = await(send("set powersource.diagnostics.runtimeCalibration.PerformCalibration int:1"), 20,
                "event events.flexEvents.powerSource.diagnostics.calibration.CalibrationStarted",
                "event events.flexEvents.powerSource.diagnostics.calibration.CalibrationComplete");
        awaitValue("powersource.diagnostics.runtimeCalibration.LastCalibrationResult", "2");
    }

    @Test
    @Order(5)
    void lineFailureAndReturnRaiseEventsAndBlockASelfTest() throws Exception {
        Thread.sleep(4000); // the calibration's return to line is polled first
        // Taken before the edits, so the PowerFailed event they cause is found after it.
        int mark = theOut.size();
        editUps("0x84:0x02:0x85:0xD0=true", "0x84:0x02:0x85:0xD0=false");
        editUps("0x84:0x02:0x85:0x45=false", "0x84:0x02:0x85:0x45=true");
        mark = await(mark, 15, "event events.flexEvents.powerSource.utilityLineStatus.PowerFailed");
        // While on battery a self-test request is refused with false.
        mark = await(send("set powersource.diagnostics.selfTest.PerformSelfTest int:1"), 10,
                "set powersource.diagnostics.selfTest.PerformSelfTest false");
        // Both edits are undone to return the UPS to line; the search then continues past the
        // refusal.
        editUps("0x84:0x02:0x85:0xD0=false", "0x84:0x02:0x85:0xD0=true");
        editUps("0x84:0x02:0x85:0x45=true", "0x84:0x02:0x85:0x45=false");
        await(mark, 15, "event events.flexEvents.powerSource.utilityLineStatus.PowerRestored");
    }

    @Test
    @Order(6)
    void environmentProbesContactsAndThresholds() throws Exception {
        // The threshold set and the contact enable are sent with the gets; each later await starts
        // again from mark, so the two events may print in any order.
        int mark = send("get environment.temperature.TempProbe1", "get environment.humidity.HumidityProbe2",
                "get environment.contacts.ContactPosition1", "get environment.contacts.ContactPosition2",
                "set environment.temperature.HiTempThresholdProbe1 float:20", "set environment.contacts.ContactViolationEnable3 bool:true");
        await(mark, 15, "get environment.temperature.TempProbe1 25.0", "get environment.humidity.HumidityProbe2 50.2",
                "get environment.contacts.ContactPosition1 1", "get environment.contacts.ContactPosition2 2");
        await(mark, 15, "event events.flexEvents.environment.TempOutOfRangeProbe1");
        await(mark, 15, "event events.flexEvents.environment.ContactFault3");
    }

    @Test
    @Order(7)
    void turnOffKeepsTheUpsOffAfterTheShutdownDelay() throws Exception {
        int mark = send("set powersource.control.TurnOff now", "get powersource.configuration.DelayBeforeStartup");
        // After TurnOff, DelayBeforeStartup reads 65535.
        await(mark, 10, "set powersource.control.TurnOff true", "get powersource.configuration.DelayBeforeStartup 65535");
    }

    @Test
    @Order(8)
    void siteDataIsKeptInPermanentStorage() throws Exception {
        int mark = send("set powersource.identification.ContactPerson Ann Smith", "set powersource.identification.Notes rack 4",
                "get powersource.identification.ContactPerson");
        await(mark, 10, "set powersource.identification.ContactPerson true", "set powersource.identification.Notes true",
                "get powersource.identification.ContactPerson Ann Smith");
        String stored = new String(Files.readAllBytes(theStorage));
        assertTrue(stored.contains("ContactPerson=Ann Smith\n") && stored.contains("Notes=rack 4\n"), stored);
        // A second FileStorage on the same file reads the typed value; it must come back as a
        // Date.
        Object date = new M11Host.FileStorage(theStorage.toFile()).readData(null, "SelfTestDate");
        assertTrue(date instanceof Date, stored);
        // The printed date must equal the stored Date's toString.
        await(send("get powersource.diagnostics.selfTest.LastSelfTestDate"), 10, "get powersource.diagnostics.selfTest.LastSelfTestDate " + date);
        // a stored contact name over 16 characters is an error, not a crash
        await(send("get environment.contacts.ContactName1"), 10, "get environment.contacts.ContactName1 error");
    }

    @Test
    @Order(9)
    void communicationIsLostWhenTheUpsGoesAwayAndFoundWhenItReturns() throws Exception {
        int mark = theOut.size();
        // Clearing the present flag takes the UPS away; the component then has 30 s to notice.
        editUps("present=true", "present=false");
        mark = await(mark, 30, "event events.flexEvents.powerSource.comm.CommunicationLost");
        editUps("present=false", "present=true");
        await(mark, 30, "event events.flexEvents.powerSource.comm.CommunicationEstablished");
    }

    @Test
    @Order(10)
    void stopMonitoringStopsIt() throws Exception {
        // Both awaits start at mark, so the result and the event may print in either order.
        int mark = send("set powersource.StopMonitoring now");
        await(mark, 10, "set powersource.StopMonitoring true");
        await(mark, 10, "event events.flexEvents.powerSource.comm.MonitoringStopped");
    }
}
