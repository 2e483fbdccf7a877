package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll.FirmwareRevisionDO;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll.ModelNameDO;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.DataObjects.poll.USBFirmwareRevisionDO;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IDeviceDetector;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.UsbUps;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.identification.FirmwareRevision;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;

import java.util.Vector;

/**
 * Detects the conencted devices and creates USBDeviceIdentity
 * objects for them.
 *
 */
public class DeviceDetector implements IDeviceDetector
{
	/*  references to the communications object  */
	
	private String theDeviceID;
	/**
	 * Data objects and device enumeration both go through this translator, and detection changes
	 * its device address.
	 */
	private IUSBDeviceTranslator theDeviceTranslator;
	
	/*  numerous references to the USB data objects  */
	
	private IReadableDataObject theUpsModelNameDO;
	private IReadableDataObject theFirmwareRevDO;
	private IReadableDataObject theUSBFirmwareRevDO;
	
	/*  other application specific information  */
	
	private static final ObjectId kUpsFwId = FirmwareRevision.kOid;
	private static final ObjectId kUsbFwId = USBFirmwareRevision.kOid;
	private static final ObjectId kUpsModelId = ModelName.kOid;
	
	/*
	 * data read from the most recently examined device
	 */
	private String theDecimalFWRev;
	private String theUSBFWRev;
	private String theUpsSerialNumber;
	private String theUpsModelName;

	/**
	 * The data objects are bound to this translator at construction; calling
	 * createSignalTypeDataObjects again replaces them.
	 */
	public DeviceDetector( IUSBDeviceTranslator aDeviceTranslator )
	{
		super( );

		theDeviceTranslator = aDeviceTranslator;

		createSignalTypeDataObjects( );
	}
	/**
	 * Returns an identity for the first connected device that reports
	 * a serial number and model name, or null if there is none.
	 */
	public USBDeviceIdentity detect( ICommParameters aCommParameterBundle, String aDeviceID )
	{
		USBDeviceIdentity new_device = null;

		// Clear the results of any earlier call so that values from a previous device cannot leak
		// into a new identity.
		theDecimalFWRev = null;
		theUSBFWRev = null;

		theUpsSerialNumber = null;
		theUpsModelName = null;

		theDeviceID = aDeviceID;

		/*  get a list of connected UPS USB devices  */

		Vector dev_list = setupDeviceList( );

		if ( dev_list != null )
		{

			/*  Take the first usable device in the list and create an object for it  */

			for ( int i = 0; i < dev_list.size(); i++ )
			{

				UsbUps dev_rec = ( UsbUps ) dev_list.elementAt( i );

				if ( dev_rec != null )
				{
					if ( M11Debug.Development )
					{
						M11Debug.log( "Calling getDeviceData() - for device with DevicePath = " + dev_rec.getDevicePath() );
					}
					// A true result means the serial number was non-null and the model name was at
					// least an empty string.
					if ( getDeviceData( dev_rec ) )
					{
						if ( theUpsSerialNumber != null && theUpsModelName != null )
						{
							/*   Create USBDeviceIdentifier for detected device	*/

							if ( M11Debug.Development )
							{
								M11Debug.log( "Creating new USBDeviceIdentity - Serial Number" + theUpsSerialNumber + " ModelName = " + theUpsModelName );
							}
							new_device = new USBDeviceIdentity( aCommParameterBundle, theUpsSerialNumber, theUpsModelName, theUSBFWRev, theDecimalFWRev );

							// The first usable device wins. Because setupDeviceList moves the
							// requested device to the front, that device is preferred when it is
							// present and readable.
							break;
						}
						else
						{
							M11Debug.log( M11Debug.kSeverityCritical, "Detected device has null serialnumber/modelname, NOT creating device identity" );
						}
					}
				}
			}
		}
		return new_device;
	}
	/**
	 * Setup the device and get interesting data about it.
	 */
	private boolean getDeviceData( UsbUps aDevice )
	{
		boolean ret_flag = true;

		// The address is set before the null check, so a device with no serial number clears the
		// translator's address and a later openDevice throws.
		theUpsSerialNumber = aDevice.getSerialNumber( );
		if ( M11Debug.Development ) M11Debug.log( "SerialNumber = " + theUpsSerialNumber );
		/*
		 * Now we are ready to create our device and get info about the
		 * new device.
		 */
		theDeviceTranslator.setDeviceAddress( theUpsSerialNumber );
		/*
		 * if we didn't get the serial number then we won't be able to
		 * open the port, no reason to continue, etc.
		 */
		if ( theUpsSerialNumber == null )
		{
			ret_flag = false;
		}
		/*
		 * Now read the data point's that all devices need to identify
		 * themselves
		 */
		if ( ret_flag )
		{
			/*  UPS Model Name  */

			theUpsModelName = getDeviceDataPoint( theUpsModelNameDO, kUpsModelId );
			if ( M11Debug.Development ) M11Debug.log( "UPS Modelname = " + theUpsModelName );
			if ( theUpsModelName == null )
			{
				// An unreadable model name becomes an empty string, so the device is still
				// accepted.
				theUpsModelName = "";
			}
		}
		if ( ret_flag )
		{
			// The firmware revision may stay null; it does not affect the result.
			theDecimalFWRev = getDeviceDataPoint( theFirmwareRevDO, kUpsFwId );

			if ( M11Debug.Development ) M11Debug.log( "Decimal FW Revision = " + theDecimalFWRev );
		}
		return ret_flag;
	}
	/**
	 * Get the value for the specified data point.
	 */
	private String getDeviceDataPoint( IReadableDataObject aDO, ObjectId anOid )
	{
		String ret_str = null;

		try
		{
			// Any error result or exception, including a value that is not a String, yields null
			// instead of propagating.
			GetResult result = aDO.getNonCachedData( anOid );

			if ( result.hasError() )
			{
				if ( M11Debug.Development ) M11Debug.log( "DO: " + aDO.getDataObjectName( ) + " Error" );
			}
			else ret_str = ( String ) result.getValue( );
		}
		catch ( Exception e )
		{
			if ( M11Debug.Development ) M11Debug.log( "DO: " + aDO.getDataObjectName( ) + " Exception: " + e );
		}
		return ret_str;
	}
	/**
	 * This function enumerates a list of connected UPS USB devices,
	 * with the device matching the device ID (if any) moved to the front.
	 */
	private Vector setupDeviceList()
	{
		/*  get the device list and move the targeted device to the top of the list  */

		theDeviceTranslator.reset( );
		// reset() has just discarded and rebuilt the ApcUsb, so this list comes from a fresh
		// enumeration.
		Vector ret_list = theDeviceTranslator.enumerateDevices( );

		if ( theDeviceID != null )
		{

			/*  find the device specified by DeviceID and move it to the top of the list  */

			UsbUps list_elem = null;

			for ( int i = 0; i < ret_list.size(); i++ )
			{
				list_elem = ( UsbUps ) ret_list.elementAt( i );

				// Devices are matched by serial number. Only the first match moves to index 0 and
				// the others keep their order.
				if ( theDeviceID.equals( list_elem.getSerialNumber( ) ) )
				{
					ret_list.removeElementAt( i );
					ret_list.insertElementAt( list_elem, 0 );

					return ret_list;
				}
			}
		}
		return ret_list;
	}
	/**
	 * Creates the data objects used to read the identification data.
	 */
	public void createSignalTypeDataObjects( )
	{
		theUpsModelNameDO = new ModelNameDO( theDeviceTranslator );
		theFirmwareRevDO = new FirmwareRevisionDO( theDeviceTranslator );
		theUSBFirmwareRevDO = new USBFirmwareRevisionDO( theDeviceTranslator );
	}

}
