/*
 * Connects device detection to the power source. start stores the power source and its data
 * source. Each deviceDetected call asks the data object creator for transient data objects built
 * from that data source, adds them to the power source and then tells it a device was found.
 * start, and a creator set through the constructor or setter, must come before deviceDetected;
 * before start the call only logs. stop and deviceCommsLost do nothing.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObjectCreator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.OEMDebug.OEMDebug;

public class DeviceDetector implements IDeviceDetector
{
	private IDeviceTranslator theDeviceTranslator;
	private IDataObjectCreator theDataObjectCreator;
	private IPowerSourceDataSource thePowerSourceDS;
	private IIndependentPowerSource theIPowerSource;
	public DeviceDetector()
	{
	}
	
	public DeviceDetector(IDeviceTranslator aDeviceTranslator, IDataObjectCreator aDataObjectCreator)
	{
		setDeviceTranslator( aDeviceTranslator);
		setDataObjectCreator( aDataObjectCreator);	
	}

	public void setDataObjectCreator(IDataObjectCreator aDataObjectCreator)
	{
		theDataObjectCreator = aDataObjectCreator;
	}

	public void setDeviceTranslator(IDeviceTranslator aDeviceTranslator)
	{
		theDeviceTranslator = aDeviceTranslator;
	}

	public void start(IIndependentPowerSource anIPowerSource, IPowerSourceDataSource aPowerSourceDS)
	{
		theIPowerSource = anIPowerSource;
		thePowerSourceDS = aPowerSourceDS;
	}

	public void stop()
	{
	}

	public void deviceDetected(String aModelName, String aSerialNumber )
	{
	if (OEMDebug.OEM) OEMDebug.log("Device detected");
	if (M11Debug.Development) M11Debug.log("Device detected");
		if ( null != theIPowerSource)
		{
			// The data objects are added before deviceDetected, so the power source already holds
			// them when it is notified.
			theIPowerSource.addDataObjects( theDataObjectCreator.createTransientDataObjects( thePowerSourceDS));
			theIPowerSource.deviceDetected();
		}
		else
		{
			if( M11Debug.Critical)	M11Debug.log("PowerSource is null");
		}

	}

	public void deviceCommsLost(String modelName,String serialNumber )
	{
	}
}
