package com.meldevo.m11.components.MicroLinkPowerSource;

import static com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceHostTest.await;
import static com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceHostTest.poll;
import static com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceHostTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.meldevo.m11.host.M11Host;
import com.meldevo.stubs.microlink.MicroLinkUps;

/**
 * MicroLinkPowerSource over USB (ProtocolId 4, no serial port) through the host runner: the engine's MicroLink rows go
 * through protocols/usb and the USB UPS stand-in (libApcUsb.so), which carries them over a socat pseudo-terminal pair to
 * the serial UPS stand-in.
 */
class MicroLinkPowerSourceUsbHostTest {

    @TempDir
    Path theDir;

    @Test
    void monitorsTheUpsOverUsb() throws Exception {
        assumeTrue(new File("/usr/bin/socat").canExecute(), "socat is not installed");
        String host_port = theDir.resolve("host").toString(), device_port = theDir.resolve("device").toString();
        Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + host_port, "pty,raw,echo=0,link=" + device_port).start();
        for (int i = 0; i < 50 && !(new File(host_port).exists() && new File(device_port).exists()); i++) {
            Thread.sleep(100);
        }
        // The copy replaces only the microlink=/tmp/ups-host entry with this run's host link; the
        // values file under stubs is left as it was.
        Path values = Files.writeString(theDir.resolve("apcusb.values"), Files.readString(Paths.get("stubs/native/apcusb.values"))
                .replace("microlink=/tmp/ups-host", "microlink=" + host_port));
        System.setProperty("apcusb.values", values.toString());
        // The two-argument constructor, with no profile, unlike startTheUps.
        MicroLinkUps ups = new MicroLinkUps(device_port, 3);
        new Thread(ups).start();
        PrintStream saved_out = System.out;
        // Output goes to the shared buffer, and theMark is static too, so matching starts wherever
        // an earlier class in the same run left off.
        System.setOut(new PrintStream(MicroLinkPowerSourceHostTest.theOut, true));
        MicroLinkPowerSourceHostTest.theInput = new PipedWriter();
        BufferedReader input = new BufferedReader(new PipedReader(MicroLinkPowerSourceHostTest.theInput));
        M11Host host = new M11Host();
        host.start(MicroLinkPowerSource.class.getName(), new M11Host.FileStorage(
                Files.writeString(theDir.resolve("mlps.storage"), "ProtocolId=4\n").toFile()));
        Thread runner = new Thread(() -> {
            try {
                host.run(input);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        runner.start();
        try {
            await(90, "event events.flexEvents.powerSource.comm.MonitoringStarted",
                    "event events.flexEvents.powerSource.comm.CommunicationEstablished");
            poll(20, "get powersource.identification.SerialNumber", "get powersource.identification.SerialNumber SIM0000012345");
            send("set powersource.configuration.Sensitivity L", "get powersource.configuration.Sensitivity");
            await(20, "set powersource.configuration.Sensitivity true", "get powersource.configuration.Sensitivity L");
            assertEquals(4, ups.get("2:4.7.34"));
            ups.set("2:4.A", "0x14");
            await(20, "event events.flexEvents.powerSource.utilityLineStatus.PowerFailed \"Power failed: on battery\"");
            // Rewriting present=true as present=false in the copy makes the USB UPS disappear,
            // which must end in CommunicationLost.
            Files.writeString(values, Files.readString(values).replace("present=true", "present=false"));
            await(90, "event events.flexEvents.powerSource.comm.CommunicationLost");
        } finally {
            send("quit");
            runner.join(20000);
            System.setOut(saved_out);
            ups.stop();
            socat.destroy();
            socat.waitFor();
        }
    }
}
