package com.meldevo.m11.components.MicroLinkPowerSource;

import static com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceHostTest.await;
import static com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceHostTest.poll;
import static com.meldevo.m11.components.MicroLinkPowerSource.MicroLinkPowerSourceHostTest.send;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * MicroLinkPowerSource's Lynx DSP jobs through the host runner, as in MicroLinkPowerSourceHostTest, on the serial UPS
 * stand-in presenting a Lynx DSP (its profile lynx: no outlet command word, the OutputSystem countdowns, a bypass bit).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MicroLinkPowerSourceLynxHostTest {

    @TempDir
    static Path theDir;

    @BeforeAll
    static void startTheHost() throws Exception {
        // Must come before startTheHost, which puts the links and storage under theDir; the other
        // class's @BeforeAll does not run for this one.
        MicroLinkPowerSourceHostTest.theDir = theDir;
        MicroLinkPowerSourceHostTest.startTheHost("lynx");
        // Waits for contact here because no test of this class does, unlike detectsTheUps.
        await(90, "event events.flexEvents.powerSource.comm.CommunicationEstablished");
    }

    @AfterAll
    static void quit() throws Exception {
        MicroLinkPowerSourceHostTest.quit();
    }

    @Test
    @Order(1)
    void putsTheUpsInBypassAndBack() throws Exception {
        // one status register answers, though the bypass status register reads it too
        poll(20, "get powersource.state.StatusRegister", "get powersource.state.StatusRegister 16");
        int mark = MicroLinkPowerSourceHostTest.theMark;
        send("set powersource.bypass.PutInBypass int:16");
        await(20, "set powersource.bypass.PutInBypass true");
        // Only bit 0x8 of the register is checked: it is set after PutInBypass and cleared after
        // ReturnFromBypass.
        assertEquals(0x8, MicroLinkPowerSourceHostTest.theUps.get("2:4.A") & 0x8);
        poll(20, "get powersource.state.DeviceState", "get powersource.state.DeviceState [21, 1]");
        // the event comes with the polled bypass state, before or after the set's answer
        MicroLinkPowerSourceHostTest.theMark = mark;
        await(10, "event events.flexEvents.powerSource.bypass.BypassUserInitiated \"Bypass started by the user\"");
        mark = MicroLinkPowerSourceHostTest.theMark;
        send("set powersource.bypass.ReturnFromBypass int:32");
        await(20, "set powersource.bypass.ReturnFromBypass true");
        assertEquals(0, MicroLinkPowerSourceHostTest.theUps.get("2:4.A") & 0x8);
        poll(20, "get powersource.state.DeviceState", "get powersource.state.DeviceState [1]");
        // Rewound as before, since BypassEnded also comes with the polled state.
        MicroLinkPowerSourceHostTest.theMark = mark;
        await(10, "event events.flexEvents.powerSource.bypass.BypassEnded \"Bypass ended\"");
    }

    @Test
    @Order(2)
    void turnsTheOutputOffThroughItsCountdowns() throws Exception {
        send("set powersource.control.TurnOff int:40");
        await(20, "set powersource.control.TurnOff true");
        // no return (stay-off -1) and the turn-off countdown running, shown as a pending turn-off
        assertEquals(0xFFFFFFFFL, MicroLinkPowerSourceHostTest.theUps.get("2:4.3:E.2E"));
        assertTrue(MicroLinkPowerSourceHostTest.theUps.get("2:4.3:E.2D") > 0);
        // Also names the PCBE group $0, the object the status poll below then asks about.
        poll(10, "model IOutletSystem getPCBEOutletGroup", "model getPCBEOutletGroup $0");
        poll(10, "model $0 getDescribedOutletStatus", "model getDescribedOutletStatus [STATE_ON, PENDING_OFF_DELAY]");
    }
}
