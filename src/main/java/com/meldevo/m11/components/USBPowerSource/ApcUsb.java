/*
 * Wraps a native USB power-device library that is loaded once when the class loads; whether that
 * load worked is recorded in a static flag. enumPowerDevices runs the native enumeration only when
 * the library loaded, and otherwise returns 0. Devices are stored in a Vector through
 * addPowerDevice and found by serial number. resetPowerDeviceList destroys every device and
 * replaces the list, and finalize calls it too.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DeviceDoesNotExistException;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

public class ApcUsb
{
	private Vector theUpsDevices = new Vector();
	private static boolean theLibraryIsLoaded;

	static
	{
		try
		{
			System.loadLibrary("ApcUsb");
			theLibraryIsLoaded = true;
		}
		catch (UnsatisfiedLinkError ule)
		{
			theLibraryIsLoaded = false;
		}
		
		if (OEMDebug.OEM)
		{
			OEMDebug.log(""+theLibraryIsLoaded);
		}
	}
	
	public ApcUsb()
	{
	}

	/**
	 * The serial component's USB path passes its resource loader, which has no members: the
	 * library is found on java.library.path.
	 */
	public ApcUsb(IProtocolResourceLoader aResourceLoader)
	{
	}

	public int enumPowerDevices()
	{
		int ret_cnt = 0;
		
		if (theLibraryIsLoaded)
		{
			ret_cnt = enumPowerDevicesNative();
		}
		
		if (OEMDebug.OEM)
		{
			OEMDebug.log(theLibraryIsLoaded + ":" + ret_cnt);
		}
		
		return ret_cnt;
	}
	
	private native
	int 
	enumPowerDevicesNative();

	public
	void 
	addPowerDevice(String aDevicePath, String aSerialNumber)
	{
		if ( OEMDebug.OEM )
		{
			OEMDebug.log(aSerialNumber);
		}
		// Duplicate serials are not checked, so getPowerDevice returns the first device added.
		theUpsDevices.add( new UsbUps(aDevicePath, aSerialNumber) );
	}

	public
	void
	resetPowerDeviceList()
	{
		int i;
		UsbUps tmp;

		if ( theUpsDevices != null )
		{
			for (i = 0; i < theUpsDevices.size(); i++)
			{
				tmp = (UsbUps) theUpsDevices.elementAt(i);
				tmp.destroy();
			}
		}

		// A Vector obtained earlier from getAllDevices keeps the old, already destroyed devices.
		theUpsDevices = new Vector();
	}

	public
	UsbUps
	getPowerDevice(String aSerialNumber)
	throws DeviceDoesNotExistException
	{
		if (aSerialNumber == null) { throw new DeviceDoesNotExistException("NULL Serial Number"); }

		int i;
		UsbUps i_UsbUps;

		for (i = 0; i < theUpsDevices.size(); i++)
		{
			i_UsbUps = (UsbUps) theUpsDevices.elementAt(i);

			// Comparing from the argument side skips a device with a null serial without throwing.
			if ( aSerialNumber.equals(i_UsbUps.getSerialNumber()) )
			{
				return i_UsbUps;
			}
		}

		if ( OEMDebug.OEM )
		{
			OEMDebug.log("Device " + aSerialNumber + " cannot be found");
		}

		throw new DeviceDoesNotExistException
		(
			"Device " + aSerialNumber + " cannot be found"
		);
	}

	public
	Vector
	getAllDevices()
	{
		return theUpsDevices;
	}

	protected
	void
	finalize()
	{
		resetPowerDeviceList();
	}
}
