/*
 * Builds the USB OID table through OIDTableLoader and checks the converters and validators held in
 * its records. The translator given to the loader is a proxy that answers every call with
 * theDevice's entry for the first argument. A test therefore shapes what the device reports, such
 * as ranges, model name and voltage, by putting values in that map. Converters are checked in both
 * directions, and validators are checked with values inside and outside what they allow.
 */
package com.meldevo.m11.components.USBPowerSource;

import static org.junit.jupiter.api.Assertions.*;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValueValidator;
import com.meldevo.m11.ds.environment.contacts.ContactPosition3;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.battery.LoadPower;
import com.meldevo.m11.ds.powersource.battery.NumberOfBatteriesConfigurable;
import com.meldevo.m11.ds.powersource.battery.RuntimeRemaining;
import com.meldevo.m11.ds.powersource.configuration.AutomaticBatteryTest;
import com.meldevo.m11.ds.powersource.configuration.HighTransferVoltage;
import com.meldevo.m11.ds.powersource.configuration.LowBatteryRuntime;
import com.meldevo.m11.ds.powersource.configuration.LowTransferVoltage;
import com.meldevo.m11.ds.powersource.configuration.OutputVoltageSelection;
import com.meldevo.m11.ds.powersource.configuration.Sensitivity;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.identification.DecimalFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.ManufactureDate;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.m11.ds.powersource.identification.SerialNumber;
import com.meldevo.m11.ds.powersource.input.InputLineFailCause;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * The OID table's converters and validators, taken from OIDTableLoader's records. The translator
 * answers queryRange and queryDevice from a map.
 */
class OIDTableRulesTest {

    /**
     * theDevice is declared before theTable so the map exists when the loader's proxy is made.
     * JUnit makes a new instance per test, so each test starts with an empty map and a fresh
     * table.
     */
    private final Map<String, Object> theDevice = new HashMap<>();
    /**
     * Every method on the proxy, whatever its name, returns the map's value for args[0]. Ids that
     * were never put in the map answer null.
     */
    private final HashMap theTable = OIDTableLoader.loadTable((IDeviceTranslator) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[] { IDeviceTranslator.class },
            (proxy, method, args) -> theDevice.get(args[0])));

    private USBRecord record(ObjectId anOid) {
        // Records are keyed by the ObjectId's string form, so the table is searched with toString.
        return (USBRecord) theTable.get(anOid.toString());
    }

    private IConverter converter(ObjectId anOid) {
        return (IConverter) record(anOid).getConverter();
    }

    private IValidator validator(ObjectId anOid) {
        return (IValidator) record(anOid).getValidator();
    }

    private void range(ObjectId anOid, int aMin, int aMax) {
        // A range is reported as a two-element Integer array with the minimum first.
        theDevice.put(anOid.toString(), new Integer[] { aMin, aMax });
    }

    @Test
    void everyUsagePathIsFourHexFields() {
        for (Object key : theTable.keySet()) {
            String path = ((USBRecord) theTable.get(key)).getPath();
            // Each path must be four colon-separated fields, each 0x followed by upper-case hex
            // digits; lower-case digits fail.
            assertTrue(path.matches("0x[0-9A-F]+(:0x[0-9A-F]+){3}"), key + " has path " + path);
        }
    }

    @Test
    void scaledMeasurementsAndDates() throws Exception {
        // Voltage values are in tenths: device 2305 reads as 230.5, and 230.5 converts back to
        // 2305.
        assertEquals(230.5f, (Float) converter(InputLineVoltage.kOid).convertToComponentFormat(2305), 0.001f);
        assertEquals(2305, converter(OutputLineVoltage.kOid).convertToDeviceFormat(230.5f));
        // Temperature is checked both ways with the same pair, 2981 and 25.0, so the conversion
        // must round-trip. The validator refuses -1.0.
        assertEquals(25.0f, (Float) converter(InternalBatteryTemp.kOid).convertToComponentFormat(2981), 0.01f);
        assertEquals(2981, converter(InternalBatteryTemp.kOid).convertToDeviceFormat(25.0f));
        assertFalse(validator(InternalBatteryTemp.kOid).validateValue(-1.0f));
        assertEquals(10, converter(RuntimeRemaining.kOid).convertToComponentFormat(630));

        Calendar date = new GregorianCalendar();
        // The date packs the day into the lowest 5 bits, the month into the next 4, and the year
        // from bit 9 up. So 20*512 + 3*32 + 15 = 10351 reads as 15 March 2000 and converts back to
        // 10351.
        date.setTime((Date) converter(ManufactureDate.kOid).convertToComponentFormat(20 * 512 + 3 * 32 + 15));
        assertEquals(Arrays.asList(2000, Calendar.MARCH, 15),
                Arrays.asList(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH)));
        assertEquals(20 * 512 + 3 * 32 + 15, converter(ManufactureDate.kOid).convertToDeviceFormat(date.getTime()));
    }

    @Test
    void fixedValueLists() throws Exception {
        // Fail-cause codes map to letters: 10 gives "K". Code 7 is not in the list and throws
        // InvalidValueException rather than returning null.
        assertEquals("K", converter(InputLineFailCause.kOid).convertToComponentFormat(10));
        assertThrows(InvalidValueException.class, () -> converter(InputLineFailCause.kOid).convertToComponentFormat(7));
        // "336" is one of the allowed texts and maps to device 3, while "2" is not allowed.
        assertEquals(3, converter(AutomaticBatteryTest.kOid).convertToDeviceFormat("336"));
        assertFalse(validator(AutomaticBatteryTest.kOid).validateValue("2"));

        IConverter contact3 = converter(ContactPosition3.kOid);
        // The contact mapping is not symmetric: device 5 reads as 1, yet 1 writes as 4. A value
        // read and then written back may therefore change the device code.
        assertEquals(1, contact3.convertToComponentFormat(5));
        assertEquals(2, contact3.convertToComponentFormat(2));
        assertEquals(4, contact3.convertToDeviceFormat(1));
        assertEquals(0, contact3.convertToDeviceFormat(2));

        IConverter test = converter(TestState.kOid);
        // On the way in, TestState maps 1 to 4 and 7 to 10; on the way out it maps 2 to 2. Device
        // 0 and component 4 have no mapping and throw.
        assertEquals(4, test.convertToComponentFormat(1));
        assertEquals(10, test.convertToComponentFormat(7));
        assertEquals(2, test.convertToDeviceFormat(2));
        assertThrows(InvalidValueException.class, () -> test.convertToComponentFormat(0));
        assertThrows(InvalidValueException.class, () -> test.convertToDeviceFormat(4));
    }

    @Test
    void settingsSteppedOverTheDeviceRange() throws Exception {
        // The ranges are put in after the table is built, so these validators must ask the
        // translator when their values are needed, not when the table is loaded.
        range(LowBatteryRuntime.kOid, 120, 600);
        range(HighTransferVoltage.kOid, 127, 136);
        range(LowTransferVoltage.kOid, 97, 106);
        range(OutputVoltageSelection.kOid, 100, 120);
        range(Sensitivity.kOid, 0, 3);
        range(NumberOfBatteriesConfigurable.kOid, 0, 10);

        // The allowed list starts at the range's minimum and stays within its maximum: 120, 300
        // and 480 for a range of 120 to 600. Neither 600 itself nor 200 is in the list.
        assertArrayEquals(new Object[] { "120", "300", "480" }, allowed(LowBatteryRuntime.kOid));
        assertEquals(300, converter(LowBatteryRuntime.kOid).convertToDeviceFormat("300"));
        assertFalse(validator(LowBatteryRuntime.kOid).validateValue("200"));
        assertArrayEquals(new Object[] { "127", "130", "133", "136" }, allowed(HighTransferVoltage.kOid));
        // The low-transfer list runs downward from the maximum, 106 to 97, while the high-transfer
        // list runs upward from 127 to 136.
        assertArrayEquals(new Object[] { "106", "103", "100", "97" }, allowed(LowTransferVoltage.kOid));
        assertArrayEquals(new Object[] { "100", "105", "110", "115", "120" }, allowed(OutputVoltageSelection.kOid));
        // A Sensitivity range of 0 to 3 becomes the letters L, M, H and A, and device 2 reads as
        // "H".
        assertArrayEquals(new Object[] { "L", "M", "H", "A" }, allowed(Sensitivity.kOid));
        assertEquals("H", converter(Sensitivity.kOid).convertToComponentFormat(2));
        // The battery-count range is inclusive: 10, the maximum, passes and 11 fails.
        assertTrue(validator(NumberOfBatteriesConfigurable.kOid).validateValue(10));
        assertFalse(validator(NumberOfBatteriesConfigurable.kOid).validateValue(11));
    }

    private Object[] allowed(ObjectId anOid) {
        return ((IValueValidator) validator(anOid)).getAllowedValues();
    }

    @Test
    void loadPowerIsAPercentOfTheModelsRating() throws Exception {
        // The LoadPower percentage depends on both the model name and the output voltage the
        // translator reports, so both are set before converting. With these values, 1325 gives
        // 50.0.
        theDevice.put(ModelName.kOid.toString(), "Model 3000 RM");
        theDevice.put(OutputVoltageSelection.kOid.toString(), "120");
        assertEquals(50.0f, (Float) converter(LoadPower.kOid).convertToComponentFormat(1325), 0.001f);
    }

    @Test
    void identificationStrings() {
        // A 12-character serial passes and a 7-character one fails. Likewise "651.12.I" passes
        // while "651.12" without its last part fails.
        assertTrue(validator(SerialNumber.kOid).validateValue("AS0123456789"));
        assertFalse(validator(SerialNumber.kOid).validateValue("AS01234"));
        assertTrue(validator(DecimalFirmwareRevision.kOid).validateValue("651.12.I"));
        assertFalse(validator(DecimalFirmwareRevision.kOid).validateValue("651.12"));
    }
}
