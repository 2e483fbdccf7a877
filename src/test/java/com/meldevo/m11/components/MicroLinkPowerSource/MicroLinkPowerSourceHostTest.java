/*
 * Runs MicroLinkPowerSource end to end. startTheHost links two socat pseudo-terminals, runs a
 * MicroLinkUps on the device end and an M11Host on the host end, and the host reads commands from
 * a pipe on its own thread. Tests write command lines into theInput with send. They check the
 * runner's printed results and events, which land in theOut because System.out is redirected.
 * await and poll search that buffer from theMark, and each match moves it forward, so later checks
 * only see newer output. All state is static and shared, and the @Order numbers matter: later
 * tests rely on settings, the $0 and $1 handles and UPS states that earlier tests leave behind.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import com.meldevo.m11.host.M11Host;
import com.meldevo.stubs.microlink.MicroLinkUps;

/**
 * MicroLinkPowerSource's jobs through the host runner (M11Host, M11Host.FileStorage) on the serial UPS stand-in, on a
 * socat pseudo-terminal pair: commands go in on the runner's input and its printed lines (results and events) are
 * checked. The UPS is changed as it would change itself, through the stand-in.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MicroLinkPowerSourceHostTest {

    /**
     * Being static, this is one directory for the whole class; it holds the two pty links and the
     * storage file.
     */
    @TempDir
    static Path theDir;
    /**
     * Kept so quit can end socat after the runner and the UPS have stopped.
     */
    static Process theSocat;
    /**
     * Kept so startTheUps can open a new MicroLinkUps on the same device link after
     * losesAndRegainsTheUps stops the first one.
     */
    static String theDevicePort;
    static MicroLinkUps theUps;
    static Path theStorage;
    static PrintStream theSavedOut;
    /**
     * Holds everything printed while System.out is redirected; it is never reset, so offsets such
     * as theMark stay valid from one test to the next.
     */
    static final ByteArrayOutputStream theOut = new ByteArrayOutputStream();
    static PipedWriter theInput;
    static Thread theRunner;
    /**
     * Offset just past the text await last matched; searches start at theMark - 1 so the newline
     * after that text can open the next match. At 0 the search starts at -1, which indexOf treats
     * as 0.
     */
    static int theMark;
    /**
     * Stored so a restarted UPS gets the same profile as the first one.
     */
    static String theProfile;

    @BeforeAll
    static void startTheHost() throws Exception {
        // JUnit calls only this no-argument form; the overload lets another caller choose a
        // MicroLinkUps profile.
        startTheHost("");
    }

    /** Starts socat, the stand-in UPS of the profile (see MicroLinkUps) and the host runner on the component. */
    static void startTheHost(String aProfile) throws Exception {
        theProfile = aProfile;
        // assumeTrue aborts the class as skipped rather than failed; theRunner and theSocat then
        // stay null, so quit does nothing.
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
        String host_port = theDir.resolve("host").toString();
        theDevicePort = theDir.resolve("device").toString();
        // Two linked ptys in raw mode with echo off, so bytes pass unchanged; socat publishes them
        // as symlinks at the host and device paths.
        theSocat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host_port, "pty,raw,echo=0,link=" + theDevicePort).start();
        // socat makes the links asynchronously, so this waits up to 50 × 100 ms = 5 s for both; if
        // they never appear it carries on and the later steps fail.
        for (int i = 0; i < 50 && !(new File(host_port).exists() && new File(theDevicePort).exists()); i++) {
            Thread.sleep(100);
        }
        // Names the host link as the serial port list for the RXTX library, so the component can
        // open that port.
        System.setProperty("gnu.io.rxtx.SerialPorts", host_port);
        // The UPS is reading the device end before the host and its component start.
        startTheUps();
        // Preset storage that the component reads at start: the protocol, the host link as serial
        // port, and a typed value whose "int:" prefix is the same form used in set commands.
        theStorage = Files.write(theDir.resolve("mlps.storage"),
                ("ProtocolId=1\nSerialPort=" + host_port + "\nMaximumApplicationShutdownTime=int:2\n").getBytes());
        // Saved and redirected before host.start, so the start line and the first events are
        // captured; autoflush makes each println reach theOut at once.
        theSavedOut = System.out;
        System.setOut(new PrintStream(theOut, true));
        theInput = new PipedWriter();
        // The reader is fed by theInput; piped streams need the writer and reader on different
        // threads, which is why run gets its own thread.
        BufferedReader input = new BufferedReader(new PipedReader(theInput));
        M11Host host = new M11Host();
        host.start(MicroLinkPowerSource.class.getName(), new M11Host.FileStorage(theStorage.toFile()));
        // host.run blocks reading commands until "quit". Exceptions are only printed, so a runner
        // failure shows up as await timeouts.
        theRunner = new Thread(() -> {
            try {
                host.run(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        theRunner.start();
    }

    /**
     * Each call makes a fresh UPS on the device link and runs it on its own thread; theUps then
     * points at the new one.
     */
    static void startTheUps() {
        theUps = new MicroLinkUps(theDevicePort, 3, theProfile);
        new Thread(theUps).start();
    }

    @AfterAll
    static void quit() throws Exception {
        // Only true when startTheHost got past the socat assumption.
        if (theRunner != null) {
            // "quit" ends the runner's read loop. The join waits at most 20 s, and output is
            // restored either way.
            theInput.write("quit\n");
            theInput.flush();
            theRunner.join(20000);
            System.setOut(theSavedOut);
            theUps.stop();
        }
        if (theSocat != null) {
            // waitFor makes sure socat has exited before the temporary directory is removed.
            theSocat.destroy();
            theSocat.waitFor();
        }
    }

    /** Waits up to aSeconds for each of aLines to be printed after theMark, in order; moves theMark past them. */
    static void await(int aSeconds, String... aLines) throws Exception {
        // Each line gets its own aSeconds deadline, so the total wait can reach aSeconds × the
        // number of lines.
        for (String line : aLines) {
            long end = System.currentTimeMillis() + aSeconds * 1000L;
            int found;
            // Searching for "\n" + line matches only at the start of a printed line, but it does
            // not check where that line ends.
            while ((found = theOut.toString().indexOf("\n" + line, theMark - 1)) < 0 && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            // On failure the message shows everything printed since the mark.
            assertTrue(found >= 0, "not printed: " + line + "\n" + theOut.toString().substring(Math.max(0, theMark - 1)));
            // found is the newline's index, so this lands just past the matched text; e.g. found
            // 100 and length 20 give theMark 121, and the next search starts at 120.
            theMark = found + line.length() + 1;
        }
    }

    /** Sends aCommand once a second until aLine is printed (a value the component polls may come later). */
    static void poll(int aSeconds, String aCommand, String aLine) throws Exception {
        // from stays fixed, so each resend adds output after it and the loop sees any answer
        // printed since entry.
        long end = System.currentTimeMillis() + aSeconds * 1000L;
        int from = theMark;
        // Unlike await, this needs a newline on both sides, so the whole line must equal aLine;
        // earlier answers with other values do not stop the loop.
        while (theOut.toString().indexOf("\n" + aLine + "\n", from - 1) < 0 && System.currentTimeMillis() < end) {
            send(aCommand);
            Thread.sleep(1000);
        }
        // Moves theMark past the first printed line starting with aLine, with a one-second grace.
        await(1, aLine);
    }

    /**
     * All commands are written before a single flush, and the runner reads them in order.
     */
    static void send(String... aCommands) throws Exception {
        for (String command : aCommands) {
            theInput.write(command + "\n");
        }
        theInput.flush();
    }

    @Test
    @Order(1)
    void detectsTheUps() throws Exception {
        // The 90 s limit leaves time for the component to find the UPS on the serial port.
        await(90, "event events.flexEvents.powerSource.comm.MonitoringStarted",
                "event events.flexEvents.powerSource.comm.CommunicationEstablished");
    }

    @Test
    @Order(2)
    void readsTheIdentification() throws Exception {
        // Polled because the model name may not be read yet when communication is first reported.
        poll(20, "get powersource.identification.ModelName", "get powersource.identification.ModelName Simulated UPS 1500");
        send("get powersource.identification.SerialNumber", "get powersource.identification.FirmwareRevision",
                "get powersource.identification.USBFirmwareRevision");
        await(10, "get powersource.identification.SerialNumber SIM0000012345",
                "get powersource.identification.FirmwareRevision 14.1 / 03.5",
                "get powersource.identification.USBFirmwareRevision 02.1");
    }

    @Test
    @Order(3)
    void readsMeasurementsAndStatusByGetType() throws Exception {
        // A trailing number on get picks what is printed, as the expected lines show: none gives
        // the value, 1 its Availability, 2 the list of allowed values and 3 the formatter class.
        send("get powersource.battery.RuntimeRemaining", "get powersource.battery.RuntimeRemaining 1",
                "get powersource.configuration.Sensitivity 2", "get powersource.battery.RuntimeRemaining 3",
                "get powersource.input.InputLineVoltage");
        await(10, "get powersource.battery.RuntimeRemaining 60", "get powersource.battery.RuntimeRemaining Availability(true)",
                "get powersource.configuration.Sensitivity [H, M, L]",
                "get powersource.battery.RuntimeRemaining com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter",
                "get powersource.input.InputLineVoltage 230.0");
        poll(30, "get powersource.state.StatusRegister", "get powersource.state.StatusRegister 16");
    }

    @Test
    @Order(4)
    void writesASettingAndReadsItBack() throws Exception {
        // The set result and the read-back are both checked, and then the value the UPS itself
        // holds.
        send("set powersource.configuration.Sensitivity L", "get powersource.configuration.Sensitivity");
        await(20, "set powersource.configuration.Sensitivity true", "get powersource.configuration.Sensitivity L");
        assertEquals(4, theUps.get("2:4.7.34"));
    }

    @Test
    @Order(5)
    void refusesAValueOutOfTheUpsRange() throws Exception {
        // A value the UPS refuses gives false, and both the component and the UPS keep 254.
        send("set powersource.configuration.HighTransferVoltage 300", "get powersource.configuration.HighTransferVoltage");
        await(20, "set powersource.configuration.HighTransferVoltage false", "get powersource.configuration.HighTransferVoltage 254");
        assertEquals(254, theUps.get("2:4.7.32"));
    }

    @Test
    @Order(6)
    void runsASelfTestAndACalibration() throws Exception {
        send("set powersource.diagnostics.selfTest.PerformSelfTest int:1");
        await(20, "set powersource.diagnostics.selfTest.PerformSelfTest true");
        assertEquals(1, theUps.get("2:4.13"));
        // The test now acts as the UPS, writing status values under each id; each awaited event
        // shows the component reacted to that write.
        theUps.set("2:4.11", "0x2");
        await(20, "event events.flexEvents.powerSource.diagnostics.selfTest.SelfTestInitiated");
        theUps.set("2:4.11", "0x4");
        await(20, "event events.flexEvents.powerSource.diagnostics.selfTest.SelfTestPassed");

        send("set powersource.diagnostics.runtimeCalibration.PerformCalibration int:1");
        await(20, "set powersource.diagnostics.runtimeCalibration.PerformCalibration true");
        assertEquals(1, theUps.get("2:4.14"));
        theUps.set("2:4.12", "0x2");
        await(20, "event events.flexEvents.powerSource.diagnostics.calibration.CalibrationStarted");
        // the status register's calibrating bit (1) joins on line (16)
        poll(20, "get powersource.state.StatusRegister", "get powersource.state.StatusRegister 17");
        theUps.set("2:4.12", "0x4");
        await(20, "event events.flexEvents.powerSource.diagnostics.calibration.CalibrationComplete");
    }

    @Test
    @Order(7)
    void raisesEventsWhenTheLineFailsAndReturns() throws Exception {
        // Going on battery prints the event with its quoted text; returning to line prints a
        // cleared form of the same event and then PowerRestored.
        theUps.set("2:4.A", "0x14");
        await(20, "event events.flexEvents.powerSource.utilityLineStatus.PowerFailed \"Power failed: on battery\"");
        theUps.set("2:4.A", "0x12");
        await(20, "event events.flexEvents.powerSource.utilityLineStatus.PowerFailed cleared \"Power failed: on battery (cleared)\"",
                "event events.flexEvents.powerSource.utilityLineStatus.PowerRestored");
        // cause 4, a rapid change of the input voltage
        theUps.set("2:4.7.36", "4");
        poll(20, "get powersource.input.InputLineFailCause", "get powersource.input.InputLineFailCause R");
    }

    @Test
    @Order(8)
    void keepsTheConfigurationInStorage() throws Exception {
        // The last command is a get with type 1, so it prints Availability rather than a value.
        send("set powersource.identification.ContactPerson Alice", "set powersource.identification.Location Room-12",
                "set powersource.identification.Notes spare", "set powersource.dependentDevices.ConnectedDevice1 server-1",
                "set powersource.battery.LowRuntimeThreshold int:7", "set powersource.microlink.OutletGroupsConfigured 1",
                "get powersource.microlink.OutletGroupsConfigured 1");
        await(20, "set powersource.identification.ContactPerson true", "set powersource.identification.Location true",
                "set powersource.identification.Notes true", "set powersource.dependentDevices.ConnectedDevice1 true",
                "set powersource.battery.LowRuntimeThreshold true", "set powersource.microlink.OutletGroupsConfigured true",
                "get powersource.microlink.OutletGroupsConfigured Availability(true)");
        // Stored keys can differ from property names: Location is kept as ContactLocation. Each
        // entry must be followed by a newline, so a longer stored value fails.
        String storage = new String(Files.readAllBytes(theStorage));
        for (String line : new String[] { "ContactPerson=Alice", "ContactLocation=Room-12", "Notes=spare",
                "ConnectedDevice1=server-1", "LowRuntimeThreshold=int:7", "OutletGroupsConfigured=1" }) {
            assertTrue(storage.contains(line + "\n"), line + " not in " + storage);
        }
    }

    @Test
    @Order(9)
    void answersADomQuery() throws Exception {
        // The answer is the list of ids that the query selects.
        send("get powersource.microlink.MicrolinkDOMQuery //usage[@name='SerialNumber']/fqun");
        await(10, "get powersource.microlink.MicrolinkDOMQuery [2:4.9.40]");
    }

    @Test
    @Order(10)
    void listsTheOutletGroupsAndTheirStatus() throws Exception {
        // The runner gives returned objects handles ($0, then $1 in the next test), and later
        // tests refer to them by those names.
        send("model IOutletSystem getAllOutletGroups", "model $0 getOutletLabel", "model $0 getDescribedOutletStatus");
        await(10, "model getAllOutletGroups [$0]", "model getOutletLabel Main Outlet Group",
                "model getDescribedOutletStatus [STATE_ON]");
    }

    @Test
    @Order(11)
    void readsAndChangesAGroupsSettings() throws Exception {
        // The setters come first, so the getters read the new values; the UPS id then holds the
        // stay-off delay of 2.
        send("model $0 setTurnOnCountdownSetting 3", "model $0 setStayOffCountdownSetting 2", "model $0 setOutletName RACK-A",
                "model $0 getTurnOnCountdownSetting", "model $0 getStayOffCountdownSetting", "model $0 getOutletName",
                "model $0 getTurnOffCountdownSetting");
        // the turn-off delay of the group the OS runs on (PCBE) is held at 30 s at least
        await(20, "model getTurnOnCountdownSetting 3", "model getStayOffCountdownSetting 2", "model getOutletName RACK-A",
                "model getTurnOffCountdownSetting 30");
        assertEquals(2, theUps.get("2:4.3:C.B7"));
    }

    @Test
    @Order(12)
    void answersWhichCommandsAGroupAllows() throws Exception {
        // $1 is the validator returned by the first command. The three calls pass a group's type
        // and states, and each expected line is the validator's answer.
        send("model IOutletSystem getOutletCommandValidator", "model $1 getAllowedOutletCommands MOG $0",
                "model $1 isOnAllowed 1 MOG 1", "model $1 getAllowedOutletCommands MOG 1 521 0 0");
        await(10, "model getOutletCommandValidator $1", "model getAllowedOutletCommands [NO_ACTION, OFF_DELAY, OFF_IMMEDIATELY, "
                + "SHUTDOWN_DELAY, SHUTDOWN_IMMEDIATELY, REBOOT_DELAY, REBOOT_IMMEDIATELY]",
                "model isOnAllowed Outlet either On or Off while pending on",
                // a switched group that is on, pending off and shutting down does not block the main group's shutdown
                "model getAllowedOutletCommands [NO_ACTION, SHUTDOWN_DELAY, SHUTDOWN_IMMEDIATELY]");
    }

    @Test
    @Order(13)
    void startsTheOSShutdownSequenceAndCancelsIt() throws Exception {
        // Sets an OS shutdown delay of 8 s, which test 15 counts on.
        send("model IOSShutdown setOSShutdownDelay 8", "model IOSShutdown getOSShutdownDelay", "model IOSShutdown getMinOSShutdownDelay");
        await(10, "model getOSShutdownDelay 8", "model getMinOSShutdownDelay 2");
        int mark = theMark;
        send("model IOutletSystem turnOffTargetOutlets true");
        await(20, "model turnOffTargetOutlets null");
        // the group's turn-off delay (30 s) is raised by the OS shutdown delay
        assertTrue(theUps.get("2:4.3:C.2D") > 30);
        theMark = mark;
        await(10, "event events.flexEvents.shutdown.ShutdownStarting \"Shutdown sequence starting\"");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON, PENDING_OFF_DELAY]");
        mark = theMark;
        // The shutdowner line can come before or after cancelCommand's result, so the search
        // starts again from the mark saved before it.
        send("model IOutletSystem cancelCommand 0");
        await(10, "model cancelCommand null");
        // the OS shutdown is cancelled when its delay ends, before or after the outlet command is
        theMark = mark;
        await(20, "shutdowner: OS shutdowns cancelled, event true");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON]");
    }

    @Test
    @Order(14)
    void rebootsAndShutsDownAGroup() throws Exception {
        // poll resends the status query until the brief reboot state shows, and then until the
        // group is back on.
        send("model IOutletSystem rebootTargetOutlets false true false");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_OFF, PENDING_ON_DELAY, PROCESS_REBOOT]");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON]");
        send("model IOutletSystem shutdownTargetOutlets false true");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_OFF, PENDING_ON_DELAY, PROCESS_SHUTDOWN]");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON]");
    }

    @Test
    @Order(15)
    void sleepsShutsDownOnBatteryAndTurnsOffThroughSet() throws Exception {
        // The mark is taken before Sleep because the shutdowner line only appears after the 8 s OS
        // delay set in test 13.
        int mark = theMark;
        send("set powersource.control.Sleep int:5");
        await(20, "set powersource.control.Sleep true");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON, PENDING_OFF_DELAY, PROCESS_SLEEP]");
        // The 5 sent with Sleep reaches the UPS under this id.
        assertEquals(5, theUps.get("2:4.3:C.2E"));
        // the OS shutdown delay (8 s) after the command
        theMark = mark;
        await(20, "shutdowner: shutting down the OS");
        send("set powersource.control.ShutdownUPSOnBattery int:0");
        await(20, "set powersource.control.ShutdownUPSOnBattery true");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON, PENDING_OFF_DELAY, PROCESS_SHUTDOWN]");
        send("set powersource.control.TurnOff int:0");
        await(20, "set powersource.control.TurnOff true");
        // The TurnOff countdown left here is what test 16 waits out.
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON, PENDING_OFF_DELAY]");
    }

    @Test
    @Order(16)
    void turnsAGroupOffAndOnWithDelays() throws Exception {
        // off after the turn-off delay of the TurnOff before (30 s)
        poll(45, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_OFF]");
        send("model IOutletSystem turnOnTargetOutlets true false");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_OFF, PENDING_ON_DELAY]");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON]");
    }

    @Test
    @Order(17)
    void takesATurnOffItDidNotCommandForAPowerFailure() throws Exception {
        // a turn-off countdown of the PCBE group that the UPS starts itself: on battery (8) and low battery (64)
        theUps.set("2:4.3:C.2D", "20");
        poll(20, "get powersource.state.StatusRegister", "get powersource.state.StatusRegister 72");
        theUps.set("2:4.3:C.2D", "0");
        poll(20, "get powersource.state.StatusRegister", "get powersource.state.StatusRegister 16");
    }

    @Test
    @Order(20)
    void losesAndRegainsTheUps() throws Exception {
        // The UPS stops answering; 90 s leaves time for the component to declare communication
        // lost.
        theUps.stop();
        await(90, "event events.flexEvents.powerSource.comm.CommunicationLost");
        // no OS shutdown is started for a UPS that cannot be reached
        send("model IOutletSystem turnOffTargetOutlets true");
        // The command fails with this exception line instead of starting an OS shutdown.
        await(20, "exception: com.meldevo.datamodel.DataModelException: Cannot communicate with the UPS device.");
        // A new UPS on the same device link and profile.
        startTheUps();
        await(90, "event events.flexEvents.powerSource.comm.CommunicationEstablished");
    }

    @Test
    @Order(21)
    void stopsMonitoring() throws Exception {
        // "now" is passed as the value of the StopMonitoring set.
        send("set powersource.StopMonitoring now");
        await(20, "event events.flexEvents.powerSource.comm.MonitoringStopped");
    }
}
