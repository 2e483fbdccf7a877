/*
 * Drives the USB state objects with notifications of TestState, StatusRegister and other ids. It
 * checks the events they return, the flags they answer and the values they write back through the
 * power source. Events are compared by their text: the id alone, or the id followed by "
 * (cleared)" when an earlier event ends. One test runs a full IndependentPowerSource with proxy
 * device, creator and event bus. It shows that a PerformSelfTest set reaches the device as a
 * TestState write and comes back as SelfTestInitiated.
 */
package com.meldevo.m11.components.USBPowerSource;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.arch.event.IEventConsumer;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.ACPresent;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.PerformSelfTest;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.InternalTemp;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.UPSInternalFaultStatus;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.CalibrationState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.DeviceState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.SelfTestState;
import com.meldevo.m11.components.USBPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowBattery;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.MonitoringStarted;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationCanceled;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.calibration.CalibrationStarted;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestInitiated;
import com.meldevo.m11.ds.events.flexEvents.powerSource.diagnostics.selfTest.SelfTestPassed;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.bypass.BypassState;
import com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempExceeded;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempWarning;
import com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.LastSelfTestResult;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus;
import com.meldevo.m11.ds.powersource.state.StatusRegister;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.Test;

/**
 * The self-test and calibration state objects' reactions to TestState changes, and the texts
 * their events and values get.
 */
class StateObjectRulesTest {

    /** What the state objects write back through the power source, by id. */
    private final Map<String, Object> theWrites = new HashMap<>();

    /**
     * Only set is answered: it records the value under the id's string and returns a fresh
     * SetResult. Any other call throws, so a state object that read through the source here would
     * fail its test.
     */
    private final IPowerSourceDataSource thePowerSource = (IPowerSourceDataSource) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] { IPowerSourceDataSource.class }, (proxy, method, args) -> {
                if (method.getName().equals("set")) {
                    theWrites.put(args[0].toString(), args[1]);
                    return new com.meldevo.m11.arch.datasource.SetResult();
                }
                throw new UnsupportedOperationException(method.getName());
            });

    /**
     * The Vector is raw, so each event is taken as an Object and compared by toString.
     */
    private static List<String> events(Vector anEventVector) {
        List<String> out = new ArrayList<>();
        for (Object e : anEventVector) {
            out.add(e.toString());
        }
        return out;
    }

    private static String id(ObjectId anOid) {
        return anOid.toString();
    }

    @Test
    void selfTestCommandRaisesInitiatedThenPassedAndRecordsTheResult() throws Exception {
        SelfTestState state = new SelfTestState(thePowerSource);

        // TestState 1 raises SelfTestInitiated and turns SelfTestStatus on. The 10 that follows
        // raises nothing.
        assertEquals(List.of(id(SelfTestInitiated.kOid)), events(state.dataChangeNotify(TestState.kOid, 1)));
        assertEquals(Boolean.TRUE, state.getData(SelfTestStatus.kOid, 0).getValue());
        assertEquals(List.of(), events(state.dataChangeNotify(TestState.kOid, 10)));
        // TestState 4 ends the run: the initiated event is cleared, SelfTestPassed is raised, the
        // status goes off, and "OK" is written as LastSelfTestResult through set.
        assertEquals(List.of(id(SelfTestInitiated.kOid) + " (cleared)", id(SelfTestPassed.kOid)),
                events(state.dataChangeNotify(TestState.kOid, 4)));
        assertEquals(Boolean.FALSE, state.getData(SelfTestStatus.kOid, 0).getValue());
        assertEquals("OK", theWrites.get(id(LastSelfTestResult.kOid)));

        // A self test the component did not start ends without a result or an event.
        theWrites.clear();
        // Without a preceding 1, the values 10 and then 6 return no event and lead to no set call
        // at all.
        state.dataChangeNotify(TestState.kOid, 10);
        assertEquals(List.of(), events(state.dataChangeNotify(TestState.kOid, 6)));
        assertTrue(theWrites.isEmpty());
    }

    @Test
    void calibrationIsCancelledByAnAbortedResultNotByTheAbortCommand() {
        CalibrationState state = new CalibrationState(thePowerSource);

        // TestState 2 raises CalibrationStarted and 3 alone raises nothing. Only 7 clears
        // CalibrationStarted and raises CalibrationCanceled.
        assertEquals(List.of(id(CalibrationStarted.kOid)), events(state.dataChangeNotify(TestState.kOid, 2)));
        assertEquals(List.of(), events(state.dataChangeNotify(TestState.kOid, 3)));
        assertEquals(List.of(id(CalibrationStarted.kOid) + " (cleared)", id(CalibrationCanceled.kOid)),
                events(state.dataChangeNotify(TestState.kOid, 7)));
    }

    @Test
    void performSelfTestGoesThroughTheTestObjectToTheStateObjects() throws Exception {
        // The lists are synchronized because the proxies may be called from the power source's
        // threads while the test reads them.
        List<String> written = Collections.synchronizedList(new ArrayList<>());
        IDeviceTranslator device = (IDeviceTranslator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IDeviceTranslator.class }, (proxy, method, args) -> {
                    if (method.getName().equals("writeToDevice")) {
                        written.add(args[0] + "=" + args[1]);
                    }
                    // args is null for methods without parameters, hence the check. ACPresent is
                    // the only id that answers true; every other call returns null.
                    return id(com.meldevo.m11.ds.powersource.state.ACPresent.kOid).equals(args == null ? null : args[0]) ? Boolean.TRUE : null;
                });
        IDataObjectCreator none = (IDataObjectCreator) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IDataObjectCreator.class }, (proxy, method, args) -> new Vector());
        List<String> received = Collections.synchronizedList(new ArrayList<>());
        IEventConsumer bus = (IEventConsumer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IEventConsumer.class }, (proxy, method, args) -> {
                    if (method.getName().equals("update")) {
                        received.add(args[0].toString());
                    }
                    return null;
                });

        // The Configuration has null storage. The bus is registered after init and before the
        // objects are added and the set is made, yet it is still expected to receive
        // MonitoringStarted ahead of SelfTestInitiated.
        IndependentPowerSource ips = new IndependentPowerSource(
                new Configuration(null, new ComponentID("USBPowerSource")), device, none, null);
        ips.init();
        ips.registerEventConsumer(bus);
        Vector objects = new Vector();
        // These objects share the same device and power source, which lets the set travel from the
        // Test object to the state objects, as the test's name states.
        objects.add(new com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.Test(device, ips));
        objects.add(new PerformSelfTest(ips));
        objects.add(new ACPresent(device));
        objects.add(new SelfTestState(ips));
        objects.add(new CalibrationState(ips));
        ips.addDataObjects(objects);

        // The set must succeed and lead to exactly one device write, TestState=1.
        assertTrue(ips.set(com.meldevo.m11.ds.powersource.diagnostics.selfTest.PerformSelfTest.kOid, 1).wasSuccessful());
        assertEquals(List.of(id(TestState.kOid) + "=1"), written);
        // Events arrive on another thread, so this waits up to 100 × 20 ms, 2 seconds in all, for
        // two of them before comparing.
        for (int i = 0; i < 100 && received.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals(List.of(id(MonitoringStarted.kOid), id(SelfTestInitiated.kOid)), received);
        // Communication is stopped so nothing from this power source keeps running after the test.
        ips.stopCommunicating();
    }

    @Test
    void lowBatteryOnBatteryRaisesTheLowBatteryEventAsTheStateReportsIt() {
        DeviceState state = new DeviceState(thePowerSource);
        // The first notification sets the earlier register to 24 (8|16). Adding 64 to reach 88
        // then raises LowBattery and nothing else.
        state.dataChangeNotify(StatusRegister.kOid, 8 | 16);

        assertEquals(List.of(id(LowBattery.kOid)), events(state.dataChangeNotify(StatusRegister.kOid, 8 | 16 | 64)));
    }

    @Test
    void temperatureAndInternalFaultStatesAnswerForTheirOwnIds() throws Exception {
        // The thresholds go in before the temperature. 50 lies between the warning at 45 and the
        // high threshold at 55, so only the warning flag is set.
        InternalTemp temp = new InternalTemp(thePowerSource);
        temp.dataChangeNotify(HiInternalTempThreshold.kOid, 55f);
        temp.dataChangeNotify(InternalTempWarningThreshold.kOid, 45f);
        temp.dataChangeNotify(InternalBatteryTemp.kOid, 50f);
        assertEquals(Boolean.TRUE, temp.getData(InternalBatteryTempWarning.kOid, 0).getValue());
        assertEquals(Boolean.FALSE, temp.getData(InternalBatteryTempExceeded.kOid, 0).getValue());

        UPSInternalFaultStatus fault = new UPSInternalFaultStatus(thePowerSource);
        // BypassState 2 leaves the internal fault flag false.
        fault.dataChangeNotify(BypassState.kOid, 2);
        assertEquals(Boolean.FALSE, fault.getData(com.meldevo.m11.ds.powersource.device.UPSInternalFaultStatus.kOid, 0).getValue());
    }

    @Test
    void formattersFindTheirTexts() throws Exception {
        // State value 2 under the name LowBatteryState is formatted with the help of a
        // DeviceState. The shared EventFormatter formats an event from its id alone.
        assertEquals("Battery discharged", new TranslatingFormatter(new DeviceState(thePowerSource), "LowBatteryState").format(2));
        assertEquals("Self test passed", EventFormatter.getEventFormatter().format(new Event(SelfTestPassed.kOid)));
    }
}
