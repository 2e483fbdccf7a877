/*
 * Checks three MicroLink rules on objects built directly, with no device or host running.
 * InternalTemp derives its warning and exceeded flags from the thresholds and temperature it is
 * notified of. ConnectedDevices reports a name change only when the name really differs. The
 * updatable data cache returns, for an ObjectId, the entry stored under that id's string.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.ConnectedDevices;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.InternalTemp;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkStringUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.microlink.MicroLinkUpdatablePublicDataCache;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice1;
import com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempExceeded;
import com.meldevo.m11.ds.powersource.device.InternalBatteryTempWarning;
import com.meldevo.m11.ds.powersource.device.InternalTempWarningThreshold;
import com.meldevo.m11.ds.powersource.identification.SerialNumber;
import com.meldevo.m11.host.M11Host;

/** Rules of the state objects, configuration objects and the device data cache that the jobs rest on. */
class StateAndCacheRulesTest {

    @TempDir
    Path theDir;

    @Test
    void internalTempAnswersWarningAndFaultEachForItsOwnId() throws Exception {
        // Every call into this data source throws CommunicationException, so what InternalTemp
        // reports here comes from its notifications; any path that asked the source would fail the
        // test.
        IPowerSourceDataSource no_source = (IPowerSourceDataSource) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { IPowerSourceDataSource.class }, (p, m, a) -> {
                    throw new CommunicationException();
                });
        InternalTemp temp = new InternalTemp(no_source);
        // The thresholds go in before any temperature: high at 55 and warning at 45. The readings
        // 50 and 60 below therefore fall on either side of the high threshold.
        temp.dataChangeNotify(HiInternalTempThreshold.kOid, 55f);
        temp.dataChangeNotify(InternalTempWarningThreshold.kOid, 45f);

        // At 50, which lies between 45 and 55, the notification returns one entry and only the
        // warning is set. At 60 the warning clears and only the exceeded flag is set, so in this
        // trace the two flags are never true together.
        assertEquals(1, temp.dataChangeNotify(InternalBatteryTemp.kOid, 50f).size());
        assertEquals(Boolean.TRUE, temp.getData(InternalBatteryTempWarning.kOid, 0).getValue());
        assertEquals(Boolean.FALSE, temp.getData(InternalBatteryTempExceeded.kOid, 0).getValue());

        temp.dataChangeNotify(InternalBatteryTemp.kOid, 60f);
        assertEquals(Boolean.FALSE, temp.getData(InternalBatteryTempWarning.kOid, 0).getValue());
        assertEquals(Boolean.TRUE, temp.getData(InternalBatteryTempExceeded.kOid, 0).getValue());
    }

    @Test
    void connectedDeviceChangeCarriesTheNewNameOnlyWhenItChanges() throws Exception {
        // The Configuration is backed by a file storage inside the JUnit temp directory, so saved
        // names last only as long as the test.
        ConnectedDevices devices = new ConnectedDevices(new Configuration(
                new M11Host.FileStorage(theDir.resolve("s").toFile()), new ComponentID("MicroLinkPowerSource")));
        SetResult result = new SetResult();
        // The first set returns an object that carries the new name, and it marks the SetResult
        // successful.
        assertEquals("server-1", devices.setData(ConnectedDevice1.kOid, "server-1", result).getValue());
        assertTrue(result.wasSuccessful());
        // Setting the same name again returns null, so a duplicate value is not reported as a
        // change.
        assertEquals(null, devices.setData(ConnectedDevice1.kOid, "server-1", new SetResult()));
    }

    @Test
    void deviceCacheFindsAValueByItsId() {
        MicroLinkUpdatablePublicDataCache cache = new MicroLinkUpdatablePublicDataCache(null, 0);
        MicroLinkStringUsageData serial = new MicroLinkStringUsageData("SIM1".toCharArray(), new MicroLinkStringDescriptor(4, "ISO-8859-1"));
        // The value is stored under the id's string but read back below by the ObjectId itself.
        // assertSame shows that the very object stored is the one returned.
        cache.setValue(SerialNumber.kOid.toString(), serial);
        cache.setAccessMask(SerialNumber.kOid.toString(), 1);

        assertSame(serial, cache.getValue(SerialNumber.kOid));
        assertEquals(1, cache.getAccessMask(SerialNumber.kOid));
        // An id that was never stored answers null rather than throwing.
        assertNull(cache.getValue(InternalBatteryTemp.kOid));
    }
}
