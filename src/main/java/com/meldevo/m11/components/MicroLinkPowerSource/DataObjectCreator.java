/*
 * Builds the data objects that expose a MicroLink power source, in three sets. The persistent set
 * holds six objects created once and cached in fields, so every call returns the same instances.
 * The transient set is rebuilt on every call in a fixed order: configuration-backed objects, then
 * state objects bound to the power source, then device objects bound to the translator. Which
 * device objects join depends on three runtime checks: a live load-power read, the bypass
 * capability from DataModelRegistry, and the translator's Lynx DSP query. The environment set is
 * always empty.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.datamodel.DataModelRegistry;
import com.meldevo.datamodel.IUPSCapabilities;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.CalibrationDate;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.CalibrationResult;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.ConnectedDevices;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.ContactLocation;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.ContactPerson;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.DeviceURL;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.HiInternalTempThreshold;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.InternalTempWarningThreshold;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.LowRuntimeThreshold;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.Notes;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.OutletGroupsConfigured;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.OutputLoadThreshold;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.SelfTestDate;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.SelfTestResult;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config.TimeOnBatteryThreshold;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.ACPresent;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.AbnormalConditionRegister;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BatteryCapacity;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BatteryDate;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BatteryNeedsReplacing;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BatteryPresent;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BatteryVoltage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BypassHighVoltageTransfer;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BypassInternalFault;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BypassInverterCommand;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BypassLowVoltageTransfer;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BypassOutputFrequency;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.BypassStatusRegister;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.CompositeAudibleAlarm;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.DeviceName;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.Discharging;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.EnergyUsage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.ExtendedSleep;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.FirmwareRevision;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.HighEfficiency;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.HighTransferVoltage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.InputLineFailCause;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.InputLineVoltage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.InternalBatteryTemp;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.LightsTest;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.LoadCurrent;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.LoadPowerInPercent;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.LowBatteryRuntime;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.LowTransferVoltage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.ManufactureDate;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.Manufacturer;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.MicrolinkDOMQuery;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.MinimumReturnCapacity;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.Model;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.NumberOfBatteryPacksConfigurable;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.OutputFrequency;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.OutputLoad;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.OutputVoltage;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.OutputVoltageSelection;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.Overload;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.PowerConditioning;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.PowerSouceName;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.PutToSleep;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.RemainingTimeLimitExpired;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.RuntimeCalibration;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.RuntimeRemaining;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.SelfTest;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.SelfTestDiagnosticSchedule;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.Sensitivity;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.SerialNumber;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.ShutdownDelay;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.ShutdownOutlets;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.ShutdownUPSOnBattery;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.StatusRegister;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.TurnOff;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.TurnOnDelay;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.BatteryDisconnected;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.BypassReasonState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.CalibrationState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.CommState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.CompositeDeviceState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.DeviceState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.InternalTemp;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.LowRuntimeState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.OutputLoadState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.SelfTestState;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.SiteWiringFault;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state.TimeOnBattery;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.LoadPower;

import java.util.Vector;

/**
 * Implementation of DataObjectCreator for MicroLink devices.
 */
public class DataObjectCreator implements IDataObjectCreator
{
	/**
	 * Source of device readings handed to every device-level data object and queried by isLynxDSP;
	 * assigned once in the constructor and not changed afterwards.
	 */
	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Configuration store handed to every configuration-backed object, in both the persistent and
	 * the transient sets.
	 */
	private IConfiguration theConfiguration;

	/**
	 * Persistent objects, each created lazily on the first createPersistentDataObjects call and
	 * then returned again on every later call, so all callers share the same instances.
	 */
	private IDataObject theDeviceURL;
	private IDataObject theContactPerson;
	private IDataObject theContactLocation;
	private IDataObject theCommState;
	private IDataObject theNotes;	
	private IDataObject theConnectedDevices;
	/**
	 * Capabilities model cached by isBypassSupported; it stays null until the registry returns
	 * one, so the lookup is repeated until then.
	 */
	IUPSCapabilities ups_capabilities  = null;
	
	/**
	 * Only stores the two collaborators; no device, configuration or registry access happens until
	 * a create method runs.
	 */
	public DataObjectCreator(final IConfiguration aConfiguration, final IDeviceTranslator aDeviceTranslator)
	{
		theConfiguration = aConfiguration;
		theDeviceTranslator = aDeviceTranslator;
	}

	/**
	 * Returns a new Vector on each call, but after the first call it holds the same six cached
	 * instances. CommState is bound to the power source passed on the first call. A later call
	 * with a different source still gets that original CommState. The order is fixed: comm state
	 * first, then the five configuration-backed objects.
	 */
	public java.util.Vector<IDataObject> createPersistentDataObjects(final IPowerSourceDataSource aPowerSource) 
	{
		Vector<IDataObject> dataObjects = new Vector<IDataObject>();
		if (null == theDeviceURL)
		{
			theDeviceURL =  new DeviceURL(theConfiguration);
		}
		if (null == theContactPerson)
		{
			theContactPerson =  new ContactPerson(theConfiguration);
		}
		if (null == theContactLocation)
		{
			theContactLocation =  new ContactLocation(theConfiguration);
		}
		// CommState is the only persistent object built from the power source rather than from the
		// configuration.
		if (null == theCommState)
		{
			theCommState =  new CommState(aPowerSource);
		}		
		if (null == theNotes)
		{
			theNotes =  new Notes(theConfiguration);
		}		
		if (null == theConnectedDevices)
		{
			theConnectedDevices =  new ConnectedDevices(theConfiguration);
		}
		
		dataObjects.addElement(theCommState);
		dataObjects.addElement(theDeviceURL);
		dataObjects.addElement(theContactPerson);
		dataObjects.addElement(theContactLocation);
		dataObjects.addElement(theNotes);
		dataObjects.addElement(theConnectedDevices);
		return dataObjects;
	}

	/**
	 * Unlike the persistent set, each call builds brand-new objects, so two calls give independent
	 * instances. The three groups are appended config, state, device, so device objects come last.
	 * Building the device group talks to the device: a load-power read and a Lynx DSP query run on
	 * every call.
	 */
	public java.util.Vector<IDataObject> createTransientDataObjects(final IPowerSourceDataSource aPowerSource)
	{
		if(M11Debug.Development)
		{
		    M11Debug.log("MicroLinkPowerSource DOC creating transients");
		}
		Vector<IDataObject> dataObjects = new Vector<IDataObject>();
		createUPSConfigDataObjects(dataObjects);
		createUPSStateDataObjects(dataObjects, aPowerSource);
		createUPSDeviceDataObjects(dataObjects, aPowerSource);
		return dataObjects;
	}

	/**
	 * Always ten objects, all reading from theConfiguration; nothing here touches the device, so
	 * this group is the same for every hardware variant.
	 */
	private void createUPSConfigDataObjects(final Vector<IDataObject> dataObjects)
	{
		dataObjects.addElement(new CalibrationDate(theConfiguration));		
		dataObjects.addElement(new CalibrationResult(theConfiguration));		
		dataObjects.addElement(new HiInternalTempThreshold(theConfiguration));		
		dataObjects.addElement(new InternalTempWarningThreshold(theConfiguration));		
		dataObjects.addElement(new LowRuntimeThreshold(theConfiguration));		
		dataObjects.addElement(new OutputLoadThreshold(theConfiguration));		
		dataObjects.addElement(new SelfTestDate(theConfiguration));		
		dataObjects.addElement(new SelfTestResult(theConfiguration));		
		dataObjects.addElement(new TimeOnBatteryThreshold(theConfiguration));		
		dataObjects.addElement(new OutletGroupsConfigured(theConfiguration));		
	}
	
	/**
	 * Always ten state objects, plus BypassReasonState when the capabilities report bypass
	 * support, giving 10 or 11 in all.
	 */
	private void createUPSStateDataObjects(final Vector<IDataObject> dataObjects, final IPowerSourceDataSource aPowerSource)
	{
		dataObjects.addElement(new CalibrationState(aPowerSource));
		dataObjects.addElement(new DeviceState(aPowerSource));
		dataObjects.addElement(new CompositeDeviceState(aPowerSource));
		dataObjects.addElement(new InternalTemp(aPowerSource));
		dataObjects.addElement(new LowRuntimeState(aPowerSource));		
		dataObjects.addElement(new OutputLoadState(aPowerSource));		
		dataObjects.addElement(new SelfTestState(aPowerSource));		
		dataObjects.addElement(new TimeOnBattery(aPowerSource));
		dataObjects.addElement(new SiteWiringFault(aPowerSource));
		dataObjects.addElement(new BatteryDisconnected(aPowerSource));
		// First of two capability checks per transient build; if the registry has no
		// IUPSCapabilities, bypass objects are left out both here and in the device group.
		if(isBypassSupported()) 
		{	    
			dataObjects.addElement(new BypassReasonState(aPowerSource));
		}
	}

	/**
	 * Objects that take aPowerSource as well as the translator are bound to that power source. The
	 * tail of the list varies with three checks made in this order: the load-power read, bypass
	 * support, then the Lynx DSP query.
	 */
	private void createUPSDeviceDataObjects(final Vector<IDataObject> dataObjects, final IPowerSourceDataSource aPowerSource)
	{
		dataObjects.addElement(new AbnormalConditionRegister(theDeviceTranslator));		
		dataObjects.addElement(new ACPresent(theDeviceTranslator)); 
		dataObjects.addElement(new BatteryCapacity(theDeviceTranslator, aPowerSource));		
		dataObjects.addElement(new BatteryDate(theDeviceTranslator));
		dataObjects.addElement(new BatteryNeedsReplacing(theDeviceTranslator));		
		dataObjects.addElement(new BatteryPresent(theDeviceTranslator));		
		dataObjects.addElement(new BatteryVoltage(theDeviceTranslator, aPowerSource));
		dataObjects.addElement(new CompositeAudibleAlarm(theDeviceTranslator)); 
		dataObjects.addElement(new DeviceName(theDeviceTranslator));
		dataObjects.addElement(new Discharging(theDeviceTranslator));		
		// The cast requires aPowerSource to be an IndependentPowerSource at runtime; any other
		// IPowerSourceDataSource throws ClassCastException here. Nothing in this method catches
		// it, so the whole transient build is abandoned.
		dataObjects.addElement(new ExtendedSleep(theDeviceTranslator, (IndependentPowerSource)aPowerSource));				
		dataObjects.addElement(new FirmwareRevision(theDeviceTranslator));		
		dataObjects.addElement(new InputLineFailCause(theDeviceTranslator));		
		dataObjects.addElement(new InputLineVoltage(theDeviceTranslator));
		dataObjects.addElement(new InternalBatteryTemp(theDeviceTranslator, aPowerSource)); 
		dataObjects.addElement(new LightsTest(theDeviceTranslator)); 
		dataObjects.addElement(new LowBatteryRuntime(theDeviceTranslator));
		dataObjects.addElement(new ManufactureDate(theDeviceTranslator));
		dataObjects.addElement(new Manufacturer(theDeviceTranslator));
		dataObjects.addElement(new MinimumReturnCapacity(theDeviceTranslator));
		dataObjects.addElement(new Model(theDeviceTranslator)); 
		dataObjects.addElement(new OutputFrequency(theDeviceTranslator)); 
		dataObjects.addElement(new OutputLoad(theDeviceTranslator));
		dataObjects.addElement(new OutputVoltage(theDeviceTranslator)); 
		dataObjects.addElement(new OutputVoltageSelection(theDeviceTranslator)); 
		dataObjects.addElement(new Overload(theDeviceTranslator)); 
		dataObjects.addElement(new PutToSleep(theDeviceTranslator, aPowerSource)); 
		dataObjects.addElement(new RemainingTimeLimitExpired(theDeviceTranslator, aPowerSource));
		dataObjects.addElement(new RuntimeCalibration(theDeviceTranslator, aPowerSource));
		dataObjects.addElement(new RuntimeRemaining(theDeviceTranslator, aPowerSource)); 
		dataObjects.addElement(new SelfTest(theDeviceTranslator));
		dataObjects.addElement(new SelfTestDiagnosticSchedule(theDeviceTranslator)); 
		dataObjects.addElement(new SerialNumber(theDeviceTranslator)); 
		// Same runtime cast requirement as for ExtendedSleep above; a power source of another type
		// fails the build at this point.
		dataObjects.addElement(new ShutdownDelay(theDeviceTranslator, (IndependentPowerSource)aPowerSource));
		dataObjects.addElement(new ShutdownUPSOnBattery(theDeviceTranslator, aPowerSource));
		dataObjects.addElement(new HighEfficiency(theDeviceTranslator)); 
		dataObjects.addElement(new TurnOff(theDeviceTranslator, aPowerSource)); 
		dataObjects.addElement(new TurnOnDelay(theDeviceTranslator)); 
		dataObjects.addElement(new PowerConditioning(theDeviceTranslator));
		dataObjects.addElement(new LoadCurrent(theDeviceTranslator));
		dataObjects.addElement(new EnergyUsage(theDeviceTranslator));
		
        // Use the percent-based load power if the device answers for it, otherwise fall back
        try
        {
            // The read happens while the list is being built and asks for non-cached data, so it
            // reaches the device on every transient build. Exactly one load-power object is added.
            // If the read returns no error, it is the percent object; otherwise it is the device
            // LoadPower. For example, a device that answers LoadPower.kOid with an error result
            // gets the fallback, and so does one whose read throws.
            LoadPowerInPercent data_obj  = new LoadPowerInPercent(theDeviceTranslator);
            // LoadPower.kOid here comes from the imported battery-package LoadPower. The
            // device-level class of the same simple name is therefore written with its full
            // package name below.
            GetResult gr = data_obj.getNonCachedData(LoadPower.kOid);
            if(!gr.hasError())
                dataObjects.addElement(data_obj);
            else
                dataObjects.addElement(new com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.LoadPower(theDeviceTranslator));
        }catch(Exception e)
        {
            // Any exception from constructing or reading the percent object leads to the fallback
            // instead of propagating, so a failed read never stops the build.
            dataObjects.addElement(new com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device.LoadPower(theDeviceTranslator));
        }
	    // Built with no translator or power source, unlike the device objects around it.
	    dataObjects.addElement(new PowerSouceName()); 
		
		// Second isBypassSupported call in the same build. Once the registry has answered, the
		// cached capabilities make both checks agree. If the registry returns null both times,
		// both return false.
		if(isBypassSupported()) 
		{	
			dataObjects.addElement(new BypassStatusRegister(theDeviceTranslator));
		}
		// Added after BypassStatusRegister, which reads the same id: the one added later answers its gets.
		dataObjects.addElement(new StatusRegister(theDeviceTranslator, aPowerSource)); 
				
		// isLynxDSP maps a CommunicationException to false, so an unreachable device takes the
		// else branch and gets the transfer-voltage objects.
		if(isLynxDSP())
		{
			// Lynx branch: five bypass-related objects, then Sensitivity with its flag false, then
			// the battery pack count.
			dataObjects.addElement(new BypassHighVoltageTransfer(theDeviceTranslator, aPowerSource));
			dataObjects.addElement(new BypassLowVoltageTransfer(theDeviceTranslator, aPowerSource));
			dataObjects.addElement(new BypassInternalFault(theDeviceTranslator));
			dataObjects.addElement(new BypassInverterCommand(theDeviceTranslator));
			dataObjects.addElement(new BypassOutputFrequency(theDeviceTranslator));
			dataObjects.addElement(new Sensitivity(theDeviceTranslator,false));
			dataObjects.addElement(new NumberOfBatteryPacksConfigurable(theDeviceTranslator));

		}
		else
		{
			// Non-Lynx branch: the same two shared objects, with Sensitivity given true, plus high
			// and low transfer voltage in place of the bypass objects. Both branches add
			// NumberOfBatteryPacksConfigurable and Sensitivity, so each build holds exactly one of
			// each.
			dataObjects.addElement(new NumberOfBatteryPacksConfigurable(theDeviceTranslator)); 
			dataObjects.addElement(new Sensitivity(theDeviceTranslator, true));
			dataObjects.addElement(new HighTransferVoltage(theDeviceTranslator)); 
			dataObjects.addElement(new LowTransferVoltage(theDeviceTranslator));
		}
		
		// These two are appended whichever branch ran; ShutdownOutlets, like PowerSouceName, is
		// constructed without any collaborator.
		dataObjects.addElement(new MicrolinkDOMQuery(theDeviceTranslator, aPowerSource)); 
		dataObjects.addElement(new ShutdownOutlets());
	}
	
	/**
	 * Always returns a new, empty Vector and never reads aPowerSource, so this creator produces no
	 * environment objects.
	 */
	public Vector<IDataObject> createEnvironmentDataObjects(final IPowerSourceDataSource aPowerSource)
	{
		Vector<IDataObject> dataObjects = new Vector<IDataObject>();
		return dataObjects;
	}
	
	/**
	 * The result is not cached here, so each transient build asks the translator again. A
	 * CommunicationException is logged in development builds only and turned into false. Any other
	 * exception propagates to the caller.
	 */
	private boolean isLynxDSP()
	{
		boolean result=false;
		try
		{
			result = theDeviceTranslator.isLynxDSP();
		}
		catch (CommunicationException e)
		{
			if(M11Debug.Development)
			{
				M11Debug.log(e);
			}
		}
		if(M11Debug.Development)
			M11Debug.log("isLynx :"+result);
		return result;
	}
	
	/**
	 * Caches the registry's capabilities model on the first non-null lookup and reuses it for the
	 * life of this creator. A null model counts as no bypass support.
	 */
	private boolean isBypassSupported()
	{
		if(null == ups_capabilities)
		{
			ups_capabilities = (IUPSCapabilities)DataModelRegistry.getDataModel(IUPSCapabilities.class);
		}
		// The null test comes first so that a missing capabilities model yields false instead of a
		// NullPointerException.
		return null != ups_capabilities && ups_capabilities.isBypassSupported();
	}
}
