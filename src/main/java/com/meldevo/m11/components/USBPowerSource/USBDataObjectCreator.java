/*
 * Builds the lists of data objects that expose a USB-attached UPS and its optional environment
 * accessory, wiring each object to a configuration store, a device translator or the power source
 * itself. A caller asks for three groups separately: persistent objects that are built once and
 * reused, transient UPS objects chosen by a feature mask computed from two firmware revision
 * strings, and environment objects that appear only when an accessory firmware revision is
 * supplied. The configuration and translator given at construction are shared by every object made
 * here. Each call returns a new Vector, so callers never share a list, although the persistent
 * groups reuse the same object instances.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.CalibrationDate;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.CalibrationResult;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ConnectedDevices;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactLocation;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactName1;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactName2;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactName3;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactName4;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactPerson;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactViolationEnable1;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactViolationEnable2;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactViolationEnable3;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.ContactViolationEnable4;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.DeviceURL;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.HiHumidityThresholdProbe1;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.HiHumidityThresholdProbe2;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.HiInternalTempThreshold;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.HiTempThresholdProbe1;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.HiTempThresholdProbe2;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.InternalTempWarningThreshold;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.LowHumidityThresholdProbe1;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.LowHumidityThresholdProbe2;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.LowRuntimeThreshold;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.LowTempThresholdProbe1;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.LowTempThresholdProbe2;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.Notes;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.OutletGroupsConfigured;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.OutputLoadThreshold;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.SelfTestDate;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.SelfTestResult;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.TimeOnBatteryThreshold;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BatteryCapacity;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BatteryDate;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BatteryVoltage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.Bypass;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BypassByCommand;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BypassHighVoltageTransfer;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BypassInternalFault;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BypassInverterCommand;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BypassLowVoltageTransfer;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.BypassOutputFrequency;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.ContactPositions;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.DeviceName;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.EnvFWRev;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.EnvironmentHumidity;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.EnvironmentTemp;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.HighTransferVoltage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.InputLineFailCause;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.InputLineVoltage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.InternalBatteryTemp;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.LightsTest;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.LoadCurrent;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.LoadPowerInPercent;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.LowTransferVoltage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.ManufactureDate;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.MaximumLineVoltage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.MinimumLineVoltage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.MinimumReturnCapacity;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.Model;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.NumberOfBatteryPacksConfigurable;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.OutputFrequency;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.OutputLoad;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.OutputVoltage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.OutputVoltageSelection;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.PowerSouceName;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.RuntimeRemaining;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.SelfTestDiagnosticSchedule;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.Sensitivity;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.SerialNumber;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.ShutdownDelay;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.TurnOnDelay;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.ACPresent;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.AbnormalConditionRegister;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.BatteryNeedsReplacing;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.BatteryPresent;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.Charging;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.CommunicationsLost;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.CompositeAudibleAlarm;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.DelayBeforeReboot;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.DelayBeforeShutdown;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.DelayBeforeStartup;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.Discharging;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.ExtendedSleep;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.FirmwareRevision;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.HighEfficiency;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.Manufacturer;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.Overload;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.PerformSelfTest;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.PowerConditioning;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.PutToSleep;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.RemainingTimeLimitExpired;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.RuntimeCalibration;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.ShutdownUPSOnBattery;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.StatusRegister;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.Test;
import com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb.TurnOff;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.BypassReasonState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.CommState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.ContactFaults;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.EnvironmentCommunication;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.HumidityProbe1State;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.HumidityProbe2State;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.InternalTemp;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.OutputLoadState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.SiteWiringFault;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.TempProbe1State;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.TempProbe2State;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.UPSInternalFaultStatus;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.BatteryDisconnected;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.CalibrationState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.CompositeDeviceState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.DeviceState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.LowRuntimeState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.SelfTestState;
import com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb.TimeOnBattery;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * Holds no per-call state beyond the six cached persistent objects, so the transient and
 * environment methods can be called any number of times and in any order, each producing fresh
 * instances.
 */
public class USBDataObjectCreator implements IDataObjectCreator {

	/**
	 * Passed to every device-level object so they read their values through the same translator;
	 * it is never replaced after construction.
	 */
	private IDeviceTranslator theDeviceTranslator;

	/**
	 * Passed to every config-level object, including the persistent ones, so all of them see the
	 * same stored settings.
	 */
	private IConfiguration theConfiguration;

	// Persistent Data Object cache;
	private Object theDeviceURL;
	private Object theContactPerson;
	private Object theContactLocation;
	/**
	 * Bound to the power source passed on the first call to createPersistentDataObjects; later
	 * calls with another power source still return this first instance.
	 */
	private Object theCommState;
	private Object theNotes;
	private Object theConnectedDevices;
	
	/**
	 * Neither argument is checked for null here; a null only surfaces when a data object built
	 * from it is used.
	 */
	public USBDataObjectCreator( IConfiguration aConfiguration, IDeviceTranslator aDeviceTranslator )
	{
		theConfiguration = aConfiguration;
		theDeviceTranslator = aDeviceTranslator;
	}
	
	/**
	 * Create persistent data objects. these are created once, cached and
	 * handed out again on later calls.
	 */
	public Vector createPersistentDataObjects( IPowerSourceDataSource aPowerSource )
	{
		// A new Vector is built on each call, but it is filled with the cached instances, so two
		// calls return different lists holding the same six objects.
		Vector dataObjects = new Vector();

		// Each null check makes its field lazily created on first use; once set, a field is never
		// cleared, so an object persists for the life of this creator.
		if( null == theDeviceURL )
		{
			theDeviceURL = new DeviceURL( theConfiguration );
		}
		if( null == theContactPerson )
		{
			theContactPerson = new ContactPerson( theConfiguration );
		}
		if( null == theContactLocation )
		{
			theContactLocation = new ContactLocation( theConfiguration );
		}
		if( null == theCommState )
		{
			// Unlike its neighbours, this object takes the power source rather than the
			// configuration, which is why its cached instance stays tied to the first caller's
			// source.
			theCommState = new CommState( aPowerSource );	
		}
		if( null == theNotes )
		{
			theNotes = new Notes( theConfiguration );
		}
		if( null == theConnectedDevices )
		{
			theConnectedDevices = new ConnectedDevices( theConfiguration );
		}

		// The order of the returned list differs from the order of creation: the communication
		// state goes first, then the four config objects, then connected devices.
		dataObjects.addElement( theCommState );
		dataObjects.addElement( theDeviceURL );
		dataObjects.addElement( theContactPerson );
		dataObjects.addElement( theContactLocation );
		dataObjects.addElement( theNotes );
		dataObjects.addElement( theConnectedDevices );
		
		return dataObjects;
	}

	/**
	 * Create transient data objects. which objects are created depends on the
	 * UPS features mask derived from the firmware revisions.
	 */
	public Vector createTransientDataObjects( IPowerSourceDataSource  aPowerSource, String aUSBFWRev, String aNewFWRev )
	{
		// Logs the raw firmware strings before the mask is computed, so an empty result can be
		// traced back to the revisions that produced it.
		if ( M11Debug.Development )
		{
			M11Debug.log( "USBPowerSource DOC creating transients for " + aUSBFWRev + " " + aNewFWRev );
		}
		
		Vector dataObjects = new Vector();
		// Everything below depends on this integer; its bits are tested against fixed constants in
		// the helper methods, and no other input chooses which transients are built.
		int upsFeaturesMask = DOCreatorUtils.getUPSFeaturesMask( aUSBFWRev, aNewFWRev );
		if( OEMDebug.OEM )
		{
			OEMDebug.log(upsFeaturesMask + ":" + aUSBFWRev + ":" + aNewFWRev);
		}
		
		// A zero mask produces an empty Vector, so no config, state or device objects exist for
		// that UPS, not even OutletGroupsConfigured, which is otherwise added unconditionally.
		if ( 0 != upsFeaturesMask )
		{
			// The three helpers append to the same Vector in a fixed order: config objects first,
			// then state objects, then device objects.
			createUPSConfigDataObjects( upsFeaturesMask, dataObjects );
			createUPSStateDataObjects( upsFeaturesMask, dataObjects, aPowerSource );
			createUPSDeviceDataObjects( upsFeaturesMask, dataObjects, aPowerSource );
		}
		
		return dataObjects;
	}

 	/**
 	 * Adds the threshold, calibration and self-test config objects when any bit of 0xa500 is set,
 	 * and always appends OutletGroupsConfigured once the caller has passed a non-zero mask.
 	 */
 	private void createUPSConfigDataObjects( int upsFeaturesMask, Vector dataObjects )
	{
 		// 0xa500 covers the bits 0x8000, 0x2000, 0x400 and 0x100, so a mask with any one of them,
 		// such as 0x100 alone, takes this branch, while 0x80 alone does not.
 		if( 0 != ( 0xa500 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new CalibrationDate( theConfiguration ) );
			dataObjects.addElement( new CalibrationResult( theConfiguration ) );
			dataObjects.addElement( new HiInternalTempThreshold( theConfiguration ) );
			dataObjects.addElement( new InternalTempWarningThreshold( theConfiguration ) );
			dataObjects.addElement( new LowRuntimeThreshold( theConfiguration ) );
			dataObjects.addElement( new OutputLoadThreshold( theConfiguration ) );
			dataObjects.addElement( new SelfTestDate( theConfiguration ) );
			dataObjects.addElement( new SelfTestResult( theConfiguration ) );
			dataObjects.addElement( new TimeOnBatteryThreshold( theConfiguration ) );
 		}
		
		// Built with no arguments and added regardless of the mask bits; for a mask of 0x80 it is
		// the only config object returned.
		dataObjects.addElement( new OutletGroupsConfigured() );
	}

	/**
	 * Adds the general state objects under 0xa500, then up to two more under single bits, so the
	 * count ranges from zero to twelve depending on the mask.
	 */
	private void createUPSStateDataObjects( int upsFeaturesMask, Vector dataObjects, IPowerSourceDataSource aPowerSource )
	{
 		// Uses the same 0xa500 test as the config and device helpers, so these state objects
 		// appear exactly when the matching thresholds and device readings do.
 		if( 0 != ( 0xa500 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new CalibrationState( aPowerSource ) );
			dataObjects.addElement( new DeviceState( aPowerSource ) );
			dataObjects.addElement( new CompositeDeviceState( aPowerSource ) );
			dataObjects.addElement( new InternalTemp( aPowerSource ) );
			dataObjects.addElement( new LowRuntimeState( aPowerSource ) );
			dataObjects.addElement( new OutputLoadState( aPowerSource ) );
			dataObjects.addElement( new SelfTestState( aPowerSource ) );
			dataObjects.addElement( new TimeOnBattery( aPowerSource ) );
			dataObjects.addElement( new SiteWiringFault( aPowerSource ) );
			dataObjects.addElement( new BatteryDisconnected ( aPowerSource ));
 		}
 		
 		// Tests one bit that also lies inside 0xa500; a mask of 0x400 therefore yields the ten
 		// general state objects plus this fault status, eleven in total.
 		if( 0 != ( 0x400 & upsFeaturesMask ))
 		{
 			dataObjects.addElement( new UPSInternalFaultStatus( aPowerSource ));
 		}
 		
 		// 0x8000 is likewise a subset of 0xa500, so the bypass reason state is only ever added on
 		// top of the general state objects, never alone.
 		if( 0 != ( 0x8000 & upsFeaturesMask ))
 		{
 			dataObjects.addElement( new BypassReasonState( aPowerSource ));
 		}
   }

	/**
	 * Appends device objects in groups gated by overlapping masks; a single bit can satisfy
	 * several tests, so the groups add up rather than exclude each other.
	 */
	private void createUPSDeviceDataObjects( int upsFeaturesMask, Vector dataObjects, IPowerSourceDataSource aPowerSource )
	{
 		// Most objects here read through the translator; those given only the power source act on
 		// it directly, and a few take both.
 		if( 0 != ( 0xa500 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new AbnormalConditionRegister( theDeviceTranslator ) );
			dataObjects.addElement( new ACPresent( theDeviceTranslator ) );
			dataObjects.addElement( new BatteryCapacity( theDeviceTranslator, aPowerSource ) );
			dataObjects.addElement( new BatteryDate( theDeviceTranslator ) );
			dataObjects.addElement( new BatteryNeedsReplacing( theDeviceTranslator ) );
			dataObjects.addElement( new BatteryPresent( theDeviceTranslator ) );
			dataObjects.addElement( new BatteryVoltage( theDeviceTranslator, aPowerSource ) );
			dataObjects.addElement( new Charging( theDeviceTranslator ) );
			dataObjects.addElement( new CommunicationsLost( theDeviceTranslator ) );
			dataObjects.addElement( new CompositeAudibleAlarm( theDeviceTranslator ) );
			dataObjects.addElement( new DelayBeforeReboot( theDeviceTranslator, aPowerSource ) );
			// The cast requires the power source to be an IndependentPowerSource whenever a 0xa500
			// bit is set; any other implementation throws ClassCastException here and the whole
			// transient list is lost.
			dataObjects.addElement( new DelayBeforeShutdown( theDeviceTranslator, (IndependentPowerSource)aPowerSource ) );
			dataObjects.addElement( new DelayBeforeStartup( theDeviceTranslator ) );
			dataObjects.addElement( new DeviceName( theDeviceTranslator ) );
			dataObjects.addElement( new Discharging( theDeviceTranslator ) );
			dataObjects.addElement( new ExtendedSleep( theDeviceTranslator, (IndependentPowerSource)aPowerSource ) );
			dataObjects.addElement( new FirmwareRevision( theDeviceTranslator ) );
			dataObjects.addElement( new InputLineFailCause( theDeviceTranslator ) );
			dataObjects.addElement( new InputLineVoltage( theDeviceTranslator ) );
			dataObjects.addElement( new InternalBatteryTemp( theDeviceTranslator, aPowerSource ) );
			dataObjects.addElement( new LightsTest( theDeviceTranslator ) );
			dataObjects.addElement( new ManufactureDate( theDeviceTranslator ) );
			dataObjects.addElement( new Manufacturer( theDeviceTranslator ) );
			dataObjects.addElement( new MaximumLineVoltage( theDeviceTranslator ) );
			dataObjects.addElement( new MinimumLineVoltage( theDeviceTranslator ) );
			dataObjects.addElement( new MinimumReturnCapacity( theDeviceTranslator ) );
			dataObjects.addElement( new Model( theDeviceTranslator ) );
			dataObjects.addElement( new OutputFrequency( theDeviceTranslator ) );
			dataObjects.addElement( new OutputLoad( theDeviceTranslator ) );
			dataObjects.addElement( new OutputVoltage( theDeviceTranslator ) );
			dataObjects.addElement( new OutputVoltageSelection( theDeviceTranslator ) );
			dataObjects.addElement( new Overload( theDeviceTranslator ) );
			// Built from the power source alone, with no translator, so it does not depend on the
			// translator's mapping.
			dataObjects.addElement( new PerformSelfTest( aPowerSource ) );
			dataObjects.addElement( new PutToSleep( aPowerSource ) );
			dataObjects.addElement( new RemainingTimeLimitExpired( theDeviceTranslator ) );
			dataObjects.addElement( new RuntimeCalibration( aPowerSource ) );
			dataObjects.addElement( new RuntimeRemaining( theDeviceTranslator, aPowerSource ) );
			dataObjects.addElement( new SelfTestDiagnosticSchedule( theDeviceTranslator ) );
			dataObjects.addElement( new SerialNumber( theDeviceTranslator ) );
			dataObjects.addElement( new ShutdownDelay( theDeviceTranslator, (IndependentPowerSource)aPowerSource ) );
			dataObjects.addElement( new ShutdownUPSOnBattery( aPowerSource ) );
			dataObjects.addElement( new StatusRegister( aPowerSource ) );
			dataObjects.addElement( new HighEfficiency( aPowerSource ) );
			dataObjects.addElement( new Test( theDeviceTranslator, aPowerSource ) );
			dataObjects.addElement( new TurnOff( aPowerSource ) );
			dataObjects.addElement( new TurnOnDelay( theDeviceTranslator ) );
			dataObjects.addElement( new PowerConditioning( aPowerSource) );
			dataObjects.addElement( new PowerSouceName() );
 		}

 		// 0x2500 covers 0x2000, 0x400 and 0x100, so with mask 0x100 this adds Sensitivity while
 		// the 0x2400 block below is skipped.
 		if( 0 != ( 0x2500 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new Sensitivity( theDeviceTranslator ) );
 		}
 		
 		// Repeats the 0x2500 test of the block above, so these two transfer voltage objects always
 		// appear alongside Sensitivity and directly after it.
 		if( 0 != ( 0x2500 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new HighTransferVoltage( theDeviceTranslator ) );
			dataObjects.addElement( new LowTransferVoltage( theDeviceTranslator ) );
		}
 		
 		// 0x2400 covers 0x2000 and 0x400; a mask of 0x100 skips this block even though it passed
 		// the 0x2500 test.
 		if( 0 != ( 0x2400 & upsFeaturesMask ))
 		{
 			dataObjects.addElement( new LoadCurrent( theDeviceTranslator ) );
 			LoadPowerInPercent data_obj;

            // Use the percent load object if the UPS answers for it, otherwise fall back to LoadPower
            try {
            	data_obj = new LoadPowerInPercent( theDeviceTranslator );
	            // This read goes to the device while the list is still being built, so creating
	            // transients can block on USB traffic and its outcome decides which load object
	            // the caller gets.
	            GetResult gr = data_obj.getNonCachedData( com.meldevo.m11.ds.powersource.battery.LoadPower.kOid );
	            // Only one of the two load objects is added in this block: the percent object when
	            // the probe succeeds, otherwise the plain LoadPower object from this package.
	            if( !gr.hasError() )
	            {
	            	dataObjects.addElement( data_obj);
	            }
	            else
	            {
                   	// The fully qualified name is needed because another class named LoadPower,
                   	// from the battery package, appears in the probe call above.
                   	dataObjects.addElement( new com.meldevo.m11.components.USBPowerSource.DataObjects.device.LoadPower( theDeviceTranslator ) );
	            }
            }
            catch (Exception e) 
            {
            	// Any exception from building or probing the percent object falls back to the same
            	// plain object as an error result, so this block always adds exactly one load
            	// object.
            	dataObjects.addElement( new com.meldevo.m11.components.USBPowerSource.DataObjects.device.LoadPower( theDeviceTranslator ) );
            }	            
 		}

 		// Unlike the 0x2400 block, this adds the percent object without probing the device first.
 		if( 0 != ( 0x8000 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new LoadCurrent( theDeviceTranslator ) );
 			dataObjects.addElement( new LoadPowerInPercent( theDeviceTranslator ) );
 		}
 		
 		// Bit 0x400 alone adds Bypass; tracing mask 0x400, it also passes the 0xa500, 0x2500 and
 		// 0x2400 tests but not 0x8000 or 0x80.
 		if( 0 != ( 0x400 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new Bypass( theDeviceTranslator ) );
 		}
 		
 		// Adds the six bypass detail objects only for bit 0x8000, the same bit that adds
 		// BypassReasonState in the state helper.
 		if( 0 != ( 0x8000 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new BypassByCommand( theDeviceTranslator ) );
			dataObjects.addElement( new BypassHighVoltageTransfer( theDeviceTranslator, aPowerSource ));
			dataObjects.addElement( new BypassLowVoltageTransfer( theDeviceTranslator, aPowerSource ));
			dataObjects.addElement( new BypassInternalFault( theDeviceTranslator ));
			dataObjects.addElement( new BypassInverterCommand( theDeviceTranslator ));
			dataObjects.addElement( new BypassOutputFrequency( theDeviceTranslator ));
 		}
 		
 		// 0x80 lies outside every other mask tested in this class, so a mask of 0x80 alone adds
 		// this single device object and nothing else from the device helper.
 		if( 0 != ( 0x80 & upsFeaturesMask ))
 		{
			dataObjects.addElement( new NumberOfBatteryPacksConfigurable( theDeviceTranslator ) );
 		}
 		
	}

	/**
	 * Returns the accessory's config, state and device objects, or an empty Vector when no
	 * accessory firmware revision is given; unlike the UPS transients, no feature mask is derived
	 * here.
	 */
	public Vector createEnvironmentDataObjects( IPowerSourceDataSource aPowerSource, String anEnvFWRev ) 
	{
		if ( M11Debug.Development )
		{
			M11Debug.log( "USBPowerSource DOC creating transients for " + anEnvFWRev );
		}
		Vector dataObjects = new Vector();
				
		// Only null is tested: any non-null string, an empty one included, produces the full set
		// of accessory objects.
		if( null != anEnvFWRev )
		{
			createAccConfigDataObjects( dataObjects );
			createAccStateDataObjects( aPowerSource, dataObjects );
			createAccDeviceDataObjects( dataObjects );
		}
			
		return dataObjects;
	}
	
	/**
	 * Always adds the same sixteen config objects: four contact names, four contact violation
	 * switches, and high and low humidity and temperature thresholds for two probes.
	 */
	private void createAccConfigDataObjects ( Vector dataObjects )
	{
		dataObjects.addElement( new ContactName1( theConfiguration ) );
		dataObjects.addElement( new ContactName2( theConfiguration ) );
		dataObjects.addElement( new ContactName3( theConfiguration ) );
		dataObjects.addElement( new ContactName4( theConfiguration ) );
		dataObjects.addElement( new ContactViolationEnable1( theConfiguration ) );
		dataObjects.addElement( new ContactViolationEnable2( theConfiguration ) );
		dataObjects.addElement( new ContactViolationEnable3( theConfiguration ) );
		dataObjects.addElement( new ContactViolationEnable4( theConfiguration ) );
		dataObjects.addElement( new HiHumidityThresholdProbe1( theConfiguration ) );
		dataObjects.addElement( new HiHumidityThresholdProbe2( theConfiguration ) );
		dataObjects.addElement( new LowHumidityThresholdProbe1( theConfiguration ) );
		dataObjects.addElement( new LowHumidityThresholdProbe2( theConfiguration ) );
		dataObjects.addElement( new HiTempThresholdProbe1( theConfiguration ) );
		dataObjects.addElement( new HiTempThresholdProbe2( theConfiguration ) );
		dataObjects.addElement( new LowTempThresholdProbe1( theConfiguration ) );
		dataObjects.addElement( new LowTempThresholdProbe2( theConfiguration ) );
	}
	
	/**
	 * Builds the accessory state objects from the power source rather than the translator, in
	 * contrast with the accessory device objects that follow.
	 */
	private void createAccStateDataObjects( IPowerSourceDataSource aPowerSource, Vector dataObjects )
	{
		dataObjects.addElement( new ContactFaults( aPowerSource ) );
		dataObjects.addElement( new HumidityProbe1State( aPowerSource ) );
		dataObjects.addElement( new HumidityProbe2State( aPowerSource ) );
		dataObjects.addElement( new TempProbe1State( aPowerSource ) );
		dataObjects.addElement( new TempProbe2State( aPowerSource ) );
		dataObjects.addElement( new EnvironmentCommunication( aPowerSource ) );
	}
	
	/**
	 * Adds the four accessory device objects, all reading through the shared translator, as the
	 * last group in the environment list.
	 */
	private void createAccDeviceDataObjects( Vector dataObjects )
	{
		dataObjects.addElement( new EnvFWRev( theDeviceTranslator ) );
		dataObjects.addElement( new ContactPositions( theDeviceTranslator ) );
		dataObjects.addElement( new EnvironmentHumidity( theDeviceTranslator ) );
		dataObjects.addElement( new EnvironmentTemp( theDeviceTranslator ) );
	}
}
