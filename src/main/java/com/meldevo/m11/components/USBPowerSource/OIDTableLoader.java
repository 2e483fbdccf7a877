/*
 * Builds a lookup table from M11 object identifiers, keyed by their toString() form, to USBRecord
 * entries. Each entry pairs a USB usage string and an integer card value with an optional
 * validator and an optional converter. The single static method fills a fresh HashMap on every
 * call by repeating one pattern: assign the shared locals, build a USBRecord from them, and put it
 * under the OID string. Some validator and converter objects are handed the caller's
 * IDeviceTranslator together with an OID, and many entries place one object in both the validator
 * and converter slots. Nothing is cached, so each call yields an independent table.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.utils.BitmaskConverter;
import com.meldevo.m11.components.USBPowerSource.utils.DateConverter;
import com.meldevo.m11.components.USBPowerSource.utils.FWRevValidator;
import com.meldevo.m11.components.USBPowerSource.utils.FloatConverter;
import com.meldevo.m11.components.USBPowerSource.utils.FloatValidator;
import com.meldevo.m11.components.USBPowerSource.utils.HighTransferVoltageVC;
import com.meldevo.m11.components.USBPowerSource.utils.IntegerValidator;
import com.meldevo.m11.components.USBPowerSource.utils.KelvinTempConverter;
import com.meldevo.m11.components.USBPowerSource.utils.LoadPowerConverter;
import com.meldevo.m11.components.USBPowerSource.utils.LowTransferVoltageVC;
import com.meldevo.m11.components.USBPowerSource.utils.OutputVoltageSelectionVC;
import com.meldevo.m11.components.USBPowerSource.utils.SensitivityVC;
import com.meldevo.m11.components.USBPowerSource.utils.StringValidator;
import com.meldevo.m11.components.USBPowerSource.utils.StringValidatorConverter;
import com.meldevo.m11.components.USBPowerSource.utils.TimeConverter;
import com.meldevo.m11.components.USBPowerSource.utils.ValueValidatorConverter;
import com.meldevo.m11.components.USBPowerSource.utils.usb.TestStateConverter;
import com.meldevo.m11.ds.environment.EnvironmentFirmwareRevision;
import com.meldevo.m11.ds.environment.contacts.ContactPosition1;
import com.meldevo.m11.ds.environment.contacts.ContactPosition2;
import com.meldevo.m11.ds.environment.contacts.ContactPosition3;
import com.meldevo.m11.ds.environment.contacts.ContactPosition4;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe2;
import com.meldevo.m11.ds.environment.temperature.TempProbe1;
import com.meldevo.m11.ds.environment.temperature.TempProbe2;
import com.meldevo.m11.ds.powersource.battery.BatteryCapacity;
import com.meldevo.m11.ds.powersource.battery.BatteryVoltage;
import com.meldevo.m11.ds.powersource.battery.InternalBatteryTemp;
import com.meldevo.m11.ds.powersource.battery.LastBatteryReplacementDate;
import com.meldevo.m11.ds.powersource.battery.LoadCurrent;
import com.meldevo.m11.ds.powersource.battery.LoadPower;
import com.meldevo.m11.ds.powersource.battery.LoadPowerPercent;
import com.meldevo.m11.ds.powersource.battery.NumberOfBatteriesConfigurable;
import com.meldevo.m11.ds.powersource.battery.RuntimeRemaining;
import com.meldevo.m11.ds.powersource.bypass.BypassOutputFrequency;
import com.meldevo.m11.ds.powersource.bypass.InBypassByCommand;
import com.meldevo.m11.ds.powersource.bypass.InternalFaultState;
import com.meldevo.m11.ds.powersource.bypass.LowerBypassLimit;
import com.meldevo.m11.ds.powersource.bypass.PutInBypass;
import com.meldevo.m11.ds.powersource.bypass.ReturnFromBypass;
import com.meldevo.m11.ds.powersource.bypass.UpperBypassLimit;
import com.meldevo.m11.ds.powersource.configuration.AlarmDelay;
import com.meldevo.m11.ds.powersource.configuration.AutomaticBatteryTest;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeReboot;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeShutdown;
import com.meldevo.m11.ds.powersource.configuration.DelayBeforeStartup;
import com.meldevo.m11.ds.powersource.configuration.HighTransferVoltage;
import com.meldevo.m11.ds.powersource.configuration.LowBatteryRuntime;
import com.meldevo.m11.ds.powersource.configuration.LowTransferVoltage;
import com.meldevo.m11.ds.powersource.configuration.MinimumReturnCapacity;
import com.meldevo.m11.ds.powersource.configuration.OutputVoltageSelection;
import com.meldevo.m11.ds.powersource.configuration.Sensitivity;
import com.meldevo.m11.ds.powersource.configuration.ShutdownDelay;
import com.meldevo.m11.ds.powersource.configuration.TurnOnDelay;
import com.meldevo.m11.ds.powersource.control.LightsTest;
import com.meldevo.m11.ds.powersource.device.AbnormalConditionRegister;
import com.meldevo.m11.ds.powersource.device.DeviceID1;
import com.meldevo.m11.ds.powersource.device.DeviceID2;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;
import com.meldevo.m11.ds.powersource.identification.DecimalFirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.DeviceID;
import com.meldevo.m11.ds.powersource.identification.FirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.ManufactureDate;
import com.meldevo.m11.ds.powersource.identification.Manufacturer;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.m11.ds.powersource.identification.SerialNumber;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;
import com.meldevo.m11.ds.powersource.input.InputLineFailCause;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.m11.ds.powersource.output.OutputFrequency;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;
import com.meldevo.m11.ds.powersource.state.ACPresent;
import com.meldevo.m11.ds.powersource.state.BatteryNeedsReplacing;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;
import com.meldevo.m11.ds.powersource.state.Charging;
import com.meldevo.m11.ds.powersource.state.CommunicationsLost;
import com.meldevo.m11.ds.powersource.state.Discharging;
import com.meldevo.m11.ds.powersource.state.LowRuntime;
import com.meldevo.m11.ds.powersource.state.VoltageNotRegulated;
import com.meldevo.m11.ds.powersource.state.usb.Overload;

import java.util.HashMap;

/**
 * Has no state besides static constants, so all work happens inside loadTable and repeated calls
 * cannot affect each other.
 */
public class OIDTableLoader {

	/**
	 * Named nulls passed where an entry gets no converter or no validator, so every USBRecord is
	 * still built with the same four arguments.
	 */
	private static final Object kNullConverter = null;
	private static final Object kNullValidator = null;

	/**
	 * Each usage string is four colon-separated hexadecimal fields. The last two fields repeat
	 * under different first pairs, for example ":0x84:0x30" ends the battery, input and output
	 * voltage constants, so only the full string tells those entries apart.
	 */
	private static final String kUsbUsage_BatteryVolt    = "0x84:0x12:0x84:0x30";
	private static final String kUsbUsage_BatteryTemp    = "0x84:0x12:0x84:0x36";
	private static final String kUsbUsage_BatteryTest    = "0x84:0x12:0x84:0x58";
	private static final String kUsbUsage_RemTimeLimit   = "0x84:0x12:0x85:0x2A";
	private static final String kUsbUsage_BatteryCap     = "0x84:0x12:0x85:0x66";
	private static final String kUsbUsage_RTimeToEmpty   = "0x84:0x12:0x85:0x68";
	private static final String kUsbUsage_BatteryDate    = "0x84:0x12:0x85:0x85";
	private static final String kUsbUsage_RtnBattCap     = "0x84:0x12:0xFF86:0x19";
	private static final String kUsbUsage_SelfTestSchd   = "0x84:0x12:0xFF86:0x1A";
	private static final String kUsbUsage_BatteryCnt     = "0x84:0x12:0xFF86:0x1B";
	private static final String kUsbUsage_InVoltage      = "0x84:0x1A:0x84:0x30";
	private static final String kUsbUsage_InFailCause    = "0x84:0x1A:0xFF86:0x52";
	private static final String kUsbUsage_Sensitivity    = "0x84:0x1A:0xFF86:0x61";
	/**
	 * These two end like kUsbUsage_LoVoltageXfr and kUsbUsage_HiVoltageXfr below but carry 0x1A
	 * instead of 0x1C in the second field. The bypass-limit entries use these two, while the
	 * transfer-voltage configuration entries use the 0x1C pair.
	 */
	private static final String kUsbUsage_HighVoltXfer   = "0x84:0x1A:0x84:0x54";
	private static final String kUsbUsage_LowVoltXfer    = "0x84:0x1A:0x84:0x53";
	private static final String kUsbUsage_OutVoltage     = "0x84:0x1C:0x84:0x30";
	private static final String kUsbUsage_OutFreq        = "0x84:0x1C:0x84:0x32";
	private static final String kUsbUsage_OutLoad        = "0x84:0x1C:0x84:0x35";
	private static final String kUsbUsage_OutVoltCfg     = "0x84:0x1C:0x84:0x40";
	private static final String kUsbUsage_LoVoltageXfr   = "0x84:0x1C:0x84:0x53";
	private static final String kUsbUsage_HiVoltageXfr   = "0x84:0x1C:0x84:0x54";
	private static final String kUsbUsage_DelayB4Rboot   = "0x84:0x1C:0x84:0x55";
	private static final String kUsbUsage_DelayB4Start   = "0x84:0x1C:0x84:0x56";
	private static final String kUsbUsage_DelayB4Shut    = "0x84:0x1C:0x84:0x57";
	private static final String kUsbUsage_ShutoffDelay   = "0x84:0x1C:0xFF86:0x76";
	private static final String kUsbUsage_TurnOnDelay    = "0x84:0x1C:0xFF86:0x7E";
	private static final String kUsbUsage_LoadCurrent    = "0x84:0x1C:0x84:0x31";
	private static final String kUsbUsage_LoadPower      = "0x84:0x1C:0x84:0x33";
	private static final String kUsbUsage_APCAppPower    = "0x84:0x1C:0xFF86:0x30";
	private static final String kUsbUsage_APCOutputFreqSel = "0x84:0x1C:0xFF86:0x83";
	/**
	 * Used by two entries, PutInBypass and ReturnFromBypass, so this one usage string appears in
	 * two records under different keys.
	 */
	private static final String kUsbUsage_APCBypassCmd     = "0x84:0x1C:0xFF86:0x84";
	private static final String kUsbUsage_UpsName        = "0x84:0x04:0x84:0x01";
	private static final String kUsbUsage_AlarmControl   = "0x84:0x04:0x84:0x5A";
	private static final String kUsbUsage_ManName        = "0x84:0x04:0x84:0xFD";
	private static final String kUsbUsage_Product        = "0x84:0x04:0x84:0xFE";
	private static final String kUsbUsage_SerialNo       = "0x84:0x04:0x84:0xFF";
	private static final String kUsbUsage_ManDate        = "0x84:0x04:0x85:0x85";
	private static final String kUsbUsage_UpsName1       = "0x84:0x04:0xFF86:0x27";
	private static final String kUsbUsage_UpsName2       = "0x84:0x04:0xFF86:0x28";
	/**
	 * Also shared by two entries, FirmwareRevision and DecimalFirmwareRevision, which both get an
	 * FWRevValidator built with 3.
	 */
	private static final String kUsbUsage_UpsFwRev       = "0x84:0x04:0xFF86:0x42";
	private static final String kUsbUsage_LightsTest     = "0x84:0x04:0xFF86:0x72";
	private static final String kUsbUsage_UsbFwRev       = "0x84:0x04:0xFF86:0x79";
	private static final String kUsbUsage_Overload       = "0x84:0x02:0x84:0x65";
	private static final String kUsbUsage_DevCommLost    = "0x84:0x02:0x84:0x73";
	private static final String kUsbUsage_RemTimeExp     = "0x84:0x02:0x85:0x43";
	private static final String kUsbUsage_Charging       = "0x84:0x02:0x85:0x44";
	private static final String kUsbUsage_Discharging    = "0x84:0x02:0x85:0x45";
	private static final String kUsbUsage_BattNeedsRep   = "0x84:0x02:0x85:0x4B";
	private static final String kUsbUsage_ACPresent      = "0x84:0x02:0x85:0xD0";
	private static final String kUsbUsage_BattPresent    = "0x84:0x02:0x85:0xD1";
	private static final String kUsbUsage_VoltNotReg     = "0x84:0x02:0x85:0xDB";
	private static final String kUsbUsage_SWFault        = "0x84:0x02:0xFF86:0x80";
	private static final String kUsbUsage_UPSBypass      = "0x84:0x02:0xFF86:0x81";
	private static final String kUsbUsage_UPSInCmdBypass = "0x84:0x02:0xFF86:0x82";
	/**
	 * The environment constants begin with 0xFF86 rather than 0x84. The two probe pairs differ
	 * only in their second field, 0x07 versus 0x08, and a single contact usage serves all four
	 * contact positions.
	 */
	private static final String kUsbUsage_EnvFwRev        = "0xFF86:0x06:0xFF86:0x42";
	private static final String kUsbUsage_EnvTemp1        = "0xFF86:0x07:0x84:0x36";
	private static final String kUsbUsage_EnvHum1         = "0xFF86:0x07:0x84:0x37";
	private static final String kUsbUsage_EnvTemp2        = "0xFF86:0x08:0x84:0x36";
	private static final String kUsbUsage_EnvHum2         = "0xFF86:0x08:0x84:0x37";
	private static final String kUsbUsage_EnvContact      = "0xFF86:0x09:0x84:0x61";
	
	/**
	 * Returns a raw HashMap with String keys from ObjectId.toString() and USBRecord values, so
	 * callers must cast on lookup. Each block below names a different OID class. If two OIDs ever
	 * produced the same string, HashMap.put would keep only the later record. aDT is only handed
	 * to the objects that take it and is not called here.
	 */
	public static HashMap loadTable(IDeviceTranslator aDT) {
		HashMap oid_table = new HashMap();

		// These locals are reused by every block. A block that skips an assignment inherits the
		// previous block's value, which the contact-position entries at the end rely on for their
		// validator.
		ObjectId m11_oid;
		String usb_usage;
		int usb_feature_card;
		Object val_validator;
		Object val_converter;
		Integer[] usb_values;
		String[] m11_values;

		USBRecord usb_rec;

		// No validator. The FloatConverter argument -2 is shared with output frequency and load
		// current, while capacity, line voltages, load figures and humidity use -1.
		m11_oid = BatteryVoltage.kOid;
		usb_usage = kUsbUsage_BatteryVolt;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = new FloatConverter(new Integer(-2));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		// Validated between 0.0 and 100.0 and converted with KelvinTempConverter(-1), whereas the
		// environment probes use -2 and a lower bound of -273.1.
		m11_oid = InternalBatteryTemp.kOid;
		usb_usage = kUsbUsage_BatteryTemp;
		usb_feature_card = 1;
		val_validator = new FloatValidator(0.0f, 100.0f);
		val_converter = new KelvinTempConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		// TestStateConverter is built with no arguments, unlike the scaled converters, and no
		// validator is attached.
		m11_oid = TestState.kOid;
		usb_usage = kUsbUsage_BatteryTest;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = new TestStateConverter();
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LowBatteryRuntime.kOid;
		usb_usage = kUsbUsage_RemTimeLimit;
		usb_feature_card = 1;
		// StringValidatorConverter takes the translator, this entry's own OID and a number, here 3
		// * 60 = 180. The other uses pass 15, 90 and 60.
		val_validator = new StringValidatorConverter(aDT, m11_oid, 3 * 60);
		// Assigned from val_validator, so both slots of the record refer to one instance. Every
		// StringValidatorConverter, ValueValidatorConverter and ...VC entry in this method follows
		// this pattern.
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		// Same shape as battery voltage but with -1 as the FloatConverter argument.
		m11_oid = BatteryCapacity.kOid;
		usb_usage = kUsbUsage_BatteryCap;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = new FloatConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = RuntimeRemaining.kOid;
		usb_usage = kUsbUsage_RTimeToEmpty;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		// TimeConverter is built with 1 and 0, and no validator is attached to remaining runtime.
		val_converter = new TimeConverter(1, 0);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LastBatteryReplacementDate.kOid;
		usb_usage = kUsbUsage_BatteryDate;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		// A new DateConverter is created here and another for ManufactureDate, so the two records
		// never share a converter instance.
		val_converter = new DateConverter();
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = MinimumReturnCapacity.kOid;
		usb_usage = kUsbUsage_RtnBattCap;
		usb_feature_card = 1;
		// Same shape as LowBatteryRuntime, with 15 as the numeric argument.
		val_validator = new StringValidatorConverter(aDT, m11_oid, 15);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = AutomaticBatteryTest.kOid;
		usb_usage = kUsbUsage_SelfTestSchd;
		usb_feature_card = 1;
		// The two arrays are built with equal lengths and matching order, so position pairs them:
		// 0 with "OFF", 1 with "ON", 2 with "168", 3 with "336".
		usb_values = new Integer[] {
				new Integer(0), new Integer(1), new Integer(2), new Integer(3)
			};
		m11_values = new String[] {
				"OFF", "ON", "168", "336"
			};
		// The argument order is M11 strings first and USB codes second, the reverse of the order
		// in which the arrays are built above.
		val_validator = new ValueValidatorConverter(m11_values, usb_values);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = NumberOfBatteriesConfigurable.kOid;
		usb_usage = kUsbUsage_BatteryCnt;
		usb_feature_card = 1;
		// IntegerValidator gets the translator and this OID but has no converter partner.
		val_validator = new IntegerValidator(aDT, m11_oid);
		// kNullConverter is passed directly, so the ValueValidatorConverter still held in
		// val_converter from the previous block is not used here.
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = InputLineVoltage.kOid;
		usb_usage = kUsbUsage_InVoltage;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		// Input voltage reuses the -1 FloatConverter shape with no validator.
		val_converter = new FloatConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = InputLineFailCause.kOid;
		usb_usage = kUsbUsage_InFailCause;
		usb_feature_card = 1;
		// Codes run 0 to 5 and then jump to 10, so 6 through 9 have no pairing. For example 3
		// pairs with "R" and 10 with "K", each M11 value being a single letter.
		usb_values = new Integer[] {
				new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4), new Integer(5), new Integer(10)
			};
		m11_values = new String[] {
				"O", "L", "H", "R", "T", "S", "K"
			};
		val_validator = new ValueValidatorConverter(m11_values, usb_values);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = Sensitivity.kOid;
		usb_usage = kUsbUsage_Sensitivity;
		usb_feature_card = 1;
		// SensitivityVC gets the translator and this OID, and like the other ...VC classes it
		// fills both slots.
		val_validator = new SensitivityVC(aDT, m11_oid);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = UpperBypassLimit.kOid;
		usb_usage = kUsbUsage_HighVoltXfer;
		usb_feature_card = 1;
		// The bypass limits reuse the VC classes of the transfer-voltage entries further down, but
		// each gets its own instance built with its own OID and the 0x1A usage strings.
		val_validator = new HighTransferVoltageVC(aDT, m11_oid);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LowerBypassLimit.kOid;
		usb_usage = kUsbUsage_LowVoltXfer;
		usb_feature_card = 1;
		val_validator = new LowTransferVoltageVC(aDT, m11_oid);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = OutputLineVoltage.kOid;
		usb_usage = kUsbUsage_OutVoltage;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		// Output voltage uses -1 and output frequency below uses -2, matching the battery voltage
		// and battery capacity split.
		val_converter = new FloatConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = OutputFrequency.kOid;
		usb_usage = kUsbUsage_OutFreq;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = new FloatConverter(new Integer(-2));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = OutputLineLoad.kOid;
		usb_usage = kUsbUsage_OutLoad;
		usb_feature_card = 1;
		// The bound here is 0.0 to 200.0, twice the 100.0 bound used for the load percentage
		// entry.
		val_validator = new FloatValidator(0.0f, 200.0f);
		val_converter = new FloatConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = OutputVoltageSelection.kOid;
		usb_usage = kUsbUsage_OutVoltCfg;
		usb_feature_card = 1;
		// This OID is also passed to LoadPowerConverter below, so that converter refers to this
		// entry by its identifier.
		val_validator = new OutputVoltageSelectionVC(aDT, m11_oid);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LowTransferVoltage.kOid;
		usb_usage = kUsbUsage_LoVoltageXfr;
		usb_feature_card = 1;
		// Configuration counterpart of LowerBypassLimit, built from the same VC class but with the
		// 0x1C usage string.
		val_validator = new LowTransferVoltageVC(aDT, m11_oid);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = HighTransferVoltage.kOid;
		usb_usage = kUsbUsage_HiVoltageXfr;
		usb_feature_card = 1;
		val_validator = new HighTransferVoltageVC(aDT, m11_oid);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = DelayBeforeReboot.kOid;
		usb_usage = kUsbUsage_DelayB4Rboot;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		// The three delay entries carry neither a validator nor a converter, so this table
		// attaches no value-specific object to them.
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);
		
		m11_oid = DelayBeforeStartup.kOid;
		usb_usage = kUsbUsage_DelayB4Start;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = DelayBeforeShutdown.kOid;
		usb_usage = kUsbUsage_DelayB4Shut;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = ShutdownDelay.kOid;
		usb_usage = kUsbUsage_ShutoffDelay;
		usb_feature_card = 1;
		// Same StringValidatorConverter shape as LowBatteryRuntime, with 90 as the number.
		// TurnOnDelay below uses 60.
		val_validator = new StringValidatorConverter(aDT, m11_oid, 90);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = TurnOnDelay.kOid;
		usb_usage = kUsbUsage_TurnOnDelay;
		usb_feature_card = 1;
		val_validator = new StringValidatorConverter(aDT, m11_oid, 60);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LoadCurrent.kOid;
		usb_usage = kUsbUsage_LoadCurrent;
		usb_feature_card = 1;
		// Accepted range is 0.0 to 100.0, and the converter uses -2 like battery voltage.
		val_validator = new FloatValidator(0.0f, 100.0f);
		val_converter = new FloatConverter(new Integer(-2));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LoadPower.kOid;
		usb_usage = kUsbUsage_LoadPower;
		usb_feature_card = 1;
		// This is the widest float bound in the table, 0.0 to 10000.0.
		val_validator = new FloatValidator(0.0f, 10000.0f);
		// Unlike the scaled converters, this one receives the translator plus the OIDs of
		// ModelName and OutputVoltageSelection, both of which are also registered as entries in
		// this method.
		val_converter = new LoadPowerConverter(aDT, ModelName.kOid, OutputVoltageSelection.kOid);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LoadPowerPercent.kOid;
		usb_usage = kUsbUsage_APCAppPower;
		usb_feature_card =  1;
		// A separate usage string from LoadPower but the common -1 converter and a 0.0 to 100.0
		// bound.
		val_validator = new FloatValidator(0.0f, 100.0f);
		val_converter = new FloatConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = BypassOutputFrequency.kOid;
		usb_usage = kUsbUsage_APCOutputFreqSel;
		usb_feature_card = 1;
		usb_values = new Integer[] {
			new Integer(0), new Integer(1), new Integer(2), new Integer(3), new Integer(4)
		};
		// Every string is exactly five characters, with trailing spaces in "AUTO " and "60/3 ", so
		// editing the padding changes the stored values. Position pairs them: 0 with "AUTO ", 3
		// with "50/.1".
		m11_values = new String[] {
			"AUTO ", "60/.1", "60/3 ", "50/.1", "50/3 "
		};
		val_validator = new ValueValidatorConverter(m11_values, usb_values);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = PutInBypass.kOid;
		usb_usage = kUsbUsage_APCBypassCmd;
		usb_feature_card = 1;
		// No validator or converter. The next entry builds an identical record on the same usage
		// string, so the two can only be told apart by their keys.
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);
 		 		
		m11_oid = ReturnFromBypass.kOid;
		// Reuses the same bypass command usage as PutInBypass, stored as a separate USBRecord
		// instance under a different key.
		usb_usage = kUsbUsage_APCBypassCmd;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(),usb_rec); 		 		

		m11_oid = DeviceID.kOid;
		usb_usage = kUsbUsage_UpsName;
		// Card value 0 is used by the text identifiers and firmware revisions. Most measured and
		// configured values use 1, including ManufactureDate, the twelve status flags use 2, and
		// the four contact positions use 3.
		usb_feature_card = 0;
		// StringValidator is built here with (1, 32, 0, null), and kNullConverter is passed
		// directly below.
		val_validator = new StringValidator(1, 32, 0, null);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = AlarmDelay.kOid;
		usb_usage = kUsbUsage_AlarmControl;
		usb_feature_card = 1;
		// The codes start at 1, and there is no entry for 0. Code 3 (muted) is "L", the alarm at
		// low battery only, which CompositeAudibleAlarm writes.
		usb_values = new Integer[] {
				new Integer(1), new Integer(2), new Integer(3)
			};
		// The middle string is the digit zero, not the letter O, so 1 pairs with "N" and 2 with
		// "0".
		m11_values = new String[] {
				"N", "0", "L"
			};
		val_validator = new ValueValidatorConverter(m11_values, usb_values);
		val_converter = val_validator;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = Manufacturer.kOid;
		usb_usage = kUsbUsage_ManName;
		usb_feature_card = 0;
		// The only StringValidator given a non-null fourth argument, a fixed manufacturer string,
		// and 8 as its first argument.
		val_validator = new StringValidator(8, 0, 0, "American Power Conversion");
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = ModelName.kOid;
		usb_usage = kUsbUsage_Product;
		usb_feature_card = 0;
		// Same StringValidator arguments as DeviceID, but built as a separate instance.
		val_validator = new StringValidator(1, 32, 0, null);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = SerialNumber.kOid;
		usb_usage = kUsbUsage_SerialNo;
		usb_feature_card = 0;
		// The only StringValidator here with a non-zero third argument, 8, and a second argument
		// of 16.
		val_validator = new StringValidator(1, 16, 8, null);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = ManufactureDate.kOid;
		usb_usage = kUsbUsage_ManDate;
		// Uses card value 1 and a DateConverter, unlike the other identification entries, which
		// use 0 and a StringValidator or FWRevValidator.
		usb_feature_card = 1;
		val_validator = kNullValidator;
		val_converter = new DateConverter();
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);
		
		m11_oid = DeviceID1.kOid;
		usb_usage = kUsbUsage_UpsName1;
		usb_feature_card = 0;
		// DeviceID1 and DeviceID2 both use StringValidator(1, 4, 0, null) on neighbouring usage
		// strings.
		val_validator = new StringValidator(1, 4, 0, null);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = DeviceID2.kOid;
		usb_usage = kUsbUsage_UpsName2;
		usb_feature_card = 0;
		val_validator = new StringValidator(1, 4, 0, null);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = FirmwareRevision.kOid;
		usb_usage = kUsbUsage_UpsFwRev;
		usb_feature_card = 0;
		val_validator = new FWRevValidator(3);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = DecimalFirmwareRevision.kOid;
		// Same usage string and validator argument as FirmwareRevision above, so two OIDs map to
		// records with identical contents.
		usb_usage = kUsbUsage_UpsFwRev;
		usb_feature_card = 0;
		val_validator = new FWRevValidator(3);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LightsTest.kOid;
		usb_usage = kUsbUsage_LightsTest;
		usb_feature_card = 1;
		val_validator = kNullValidator;
		// No validator or converter is attached to the lights test entry.
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = USBFirmwareRevision.kOid;
		usb_usage = kUsbUsage_UsbFwRev;
		usb_feature_card = 0;
		// FWRevValidator is given 2 here, while the two revision entries on the other usage string
		// use 3.
		val_validator = new FWRevValidator(2);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, kNullConverter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = Overload.kOid;
		usb_usage = kUsbUsage_Overload;
		// First of twelve status entries, each with card value 2 and neither a validator nor a
		// converter.
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = CommunicationsLost.kOid;		
		usb_usage = kUsbUsage_DevCommLost;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = LowRuntime.kOid;		
		usb_usage = kUsbUsage_RemTimeExp;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = Charging.kOid;		
		usb_usage = kUsbUsage_Charging;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = Discharging.kOid;		
		usb_usage = kUsbUsage_Discharging;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = BatteryNeedsReplacing.kOid;		
		usb_usage =  kUsbUsage_BattNeedsRep;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = ACPresent.kOid;		
		usb_usage = kUsbUsage_ACPresent;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = BatteryPresent.kOid;		
		usb_usage = kUsbUsage_BattPresent;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = VoltageNotRegulated.kOid;		
		usb_usage = kUsbUsage_VoltNotReg;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = AbnormalConditionRegister.kOid;					
		// The key comes from AbnormalConditionRegister while the usage is kUsbUsage_SWFault. As
		// with every entry, the pairing is set only by these assignments.
		usb_usage = kUsbUsage_SWFault;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = InternalFaultState.kOid;							
		usb_usage = kUsbUsage_UPSBypass;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = InBypassByCommand.kOid;							
		usb_usage = kUsbUsage_UPSInCmdBypass;
		usb_feature_card = 2;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = EnvironmentFirmwareRevision.kOid;				
		usb_usage = kUsbUsage_EnvFwRev;
		// Card value 0 like the other firmware revisions, but with no validator, while those use
		// an FWRevValidator.
		usb_feature_card = 0;
		val_validator = kNullValidator;
		val_converter = kNullConverter;
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);
		
		m11_oid = TempProbe1.kOid;				
		usb_usage = kUsbUsage_EnvTemp1;
		usb_feature_card = 1;
		// The lower bound is -273.1, and the converter argument is -2 rather than the -1 used for
		// the internal battery temperature.
		val_validator = new FloatValidator(-273.1f, 100.0f);
		val_converter = new KelvinTempConverter(new Integer(-2));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);
		
		m11_oid = HumidityProbe1.kOid;				
		usb_usage = kUsbUsage_EnvHum1;
		usb_feature_card = 1;
		// Both humidity probes accept 0.0 to 110.0 and use the common -1 FloatConverter.
		val_validator = new FloatValidator(0.0f, 110.0f);
		val_converter = new FloatConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);

		m11_oid = TempProbe2.kOid;				
		usb_usage = kUsbUsage_EnvTemp2;
		usb_feature_card = 1;
		val_validator = new FloatValidator(-273.1f, 100.0f);
		val_converter = new KelvinTempConverter(new Integer(-2));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);
		
		m11_oid = HumidityProbe2.kOid;				
		usb_usage = kUsbUsage_EnvHum2;
		usb_feature_card = 1;
		val_validator = new FloatValidator(0.0f, 110.0f);
		val_converter = new FloatConverter(new Integer(-1));
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);
		
		// Position pairs these arrays: FALSE with 2 and TRUE with 1. One instance of each array is
		// shared by all four contact converters below.
		Boolean[] usb_values_bool = new Boolean[] { Boolean.FALSE, Boolean.TRUE };
			
		Integer[] m11_values_int = new Integer[] { new Integer(2), new Integer(1) };
		
		m11_oid = ContactPosition1.kOid;
		usb_usage = kUsbUsage_EnvContact;
		// The contact positions alone use card value 3, and all four read the same usage string.
		usb_feature_card = 3;
		val_validator = kNullValidator;
		// The first argument 1 is a single bit, bit 0. The later positions pass 2, 4 and 8, which
		// are bits 1 to 3, so each position gets a distinct bit.
		val_converter = new BitmaskConverter(1, m11_values_int, usb_values_bool);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);		
		
		// val_validator is not reassigned in this block or the next two, so these entries rely on
		// the null set in the ContactPosition1 block. Assigning a validator there, or inserting a
		// block in between, would change them too.
		m11_oid = ContactPosition2.kOid;
		usb_usage = kUsbUsage_EnvContact;
		usb_feature_card = 3;
		// Only the converter's bit value changes between the four contact blocks.
		val_converter = new BitmaskConverter(2, m11_values_int, usb_values_bool);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);		
		
		m11_oid = ContactPosition3.kOid;
		usb_usage = kUsbUsage_EnvContact;
		usb_feature_card = 3;
		val_converter = new BitmaskConverter(4, m11_values_int, usb_values_bool);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);		

		m11_oid = ContactPosition4.kOid;
		usb_usage = kUsbUsage_EnvContact;
		usb_feature_card = 3;
		val_converter = new BitmaskConverter(8, m11_values_int, usb_values_bool);
		usb_rec = new USBRecord(usb_usage, usb_feature_card, val_validator, val_converter);
		oid_table.put(m11_oid.toString(), usb_rec);		
		
		// The returned map is newly built and not retained by this class, so callers own it.
		return oid_table;
	}
}
