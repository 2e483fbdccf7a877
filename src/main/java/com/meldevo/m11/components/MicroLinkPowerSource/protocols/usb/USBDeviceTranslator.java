package com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb;

import org.apache.log4j.Logger;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IProtocolResourceLoader;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.protocols.usb.Interfaces.IUSBDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.ApcUsb;
import com.meldevo.m11.components.USBPowerSource.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.DeviceLockException;
import com.meldevo.m11.components.USBPowerSource.DeviceOpenException;
import com.meldevo.m11.components.USBPowerSource.InterruptException;
import com.meldevo.m11.components.USBPowerSource.Mutex;
import com.meldevo.m11.components.USBPowerSource.UsbUps;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValueValidator;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Vector;

/**
 * Translates OID based requests into accesses to a USB UPS device.
 */
public class USBDeviceTranslator implements IUSBDeviceTranslator
{
	private static final Logger theLogger = Logger.getLogger(USBDeviceTranslator.class);
    
	/**
	 * 10000 ms is 10 seconds, and pingDevice blocks the calling thread for that long.
	 */
	private static final int kDeviceResetInterval = 10000; // milliseconds waited by pingDevice

	private IConfiguration theConfiguration;
	private IPermanentStorage thePermanentStorage;
	private ComponentID theComponentID;

	private ApcUsb theApcUsb;
	private UsbUps theUps;
	private Vector theUsbUpsDevices;

	/**
	 * Set only after a successful open, so a failed open is retried on the next lockDevice.
	 */
	private boolean theDeviceIsOpened = false;

	private Mutex theLock = new Mutex( );

	private HashMap theOIDTable = new HashMap( );

	private String theDeviceID = null;

	private byte [] theReusableByteArray = new byte[ 64 ];

	private IProtocolResourceLoader theResourceLoader;

	public USBDeviceTranslator( IConfiguration aConfiguration,
			IProtocolResourceLoader aResourceLoader
			)
	{
		theConfiguration = aConfiguration;
		thePermanentStorage = theConfiguration.getPermanentStorage( );
		theComponentID = theConfiguration.getComponentId( );
		theResourceLoader = aResourceLoader;
		
		// Constructing a translator enumerates the devices and loads the OID table right away.
		reset();
	}


	/**
	 * Set the device's address
	 */
	public void setDeviceAddress( String aDeviceAddr )
	{
		theDeviceID = aDeviceAddr;
	}

	/**
	 * Rebuilds the device list and the OID table.
	 */
	public void reset( )
	{
		if ( theApcUsb != null )
		{
			// The reference must be nulled before enumerateDevices, or that call would return the
			// old list instead of building a new ApcUsb.
			theApcUsb.resetPowerDeviceList( );
			theApcUsb = null;
		}

		theUsbUpsDevices = enumerateDevices( );
		if (theLogger.isDebugEnabled()) {
			theLogger.debug("There are(is) " + theUsbUpsDevices.size() + " usb ups devices connected");
		}

		// The OID table is replaced on every reset.
		theOIDTable = OIDTableLoader.loadTable( );
	}


	/**
	 * Get a list of all available USB UPS devices
	 */
	public Vector enumerateDevices( )
	{
		// The ApcUsb is created lazily. Repeated calls return the same enumeration until reset.
		if ( theApcUsb == null )
		{
			theApcUsb = new ApcUsb( theResourceLoader );
			theApcUsb.enumPowerDevices( );
		}

		return theApcUsb.getAllDevices( );
	}


	/**
	 * Call openPowerDevice() on current UsbUps device, if necessary
	 */
	public void openDevice( ) throws DeviceOpenException
	{
		if ( ! theDeviceIsOpened )
		{
			if ( theDeviceID == null )
				throw new DeviceOpenException( "Device ID reference is null" );

			try
			{
				// Any lookup failure becomes a DeviceOpenException, and the original exception
				// type is lost.
				theUps = theApcUsb.getPowerDevice( theDeviceID );
			}
			catch ( Exception ex )
			{
				if (theLogger.isDebugEnabled()) {
					theLogger.debug("openDevice: " + theDeviceID + " not found\n " + ex.toString());
				}
				throw new DeviceOpenException( theDeviceID + " not found" );
			}

			/*  check to see if the device is valid  */
			if ( theUps == null )
			{
				if (theLogger.isDebugEnabled()) {
					theLogger.debug("openDevice: UPS reference is null");
				}
				throw new DeviceOpenException( "UPS reference is null" );
			}

			/*  open the device  */
			if ( ! theUps.openPowerDevice( ) )
			{
				if (theLogger.isDebugEnabled()) {
					theLogger.debug("openDevice: unable to open power device " + theDeviceID);
				}
				throw new DeviceOpenException( "unable to open power device" );
			}

			if (theLogger.isInfoEnabled()) {
				theLogger.info("power device is open");
			}
			
			theDeviceIsOpened = true;
		}
	}


	/**
	 * Call closePowerDevice() on current UsbUps device
	 */
	public void closeDevice( )
	{
		if ( theDeviceIsOpened )
		{
			theUps.closePowerDevice( );
		}

		// The flag is cleared even when nothing was open, so closing twice is harmless.
		theDeviceIsOpened = false;
		if (theLogger.isInfoEnabled()) {
			theLogger.info("power device is closed");
		}
	}


	/**
	 * Return the state of the USB device connection
	 */
	public boolean isDeviceOpen( )
	{
		return theDeviceIsOpened;
	}


	/**
	 * Resets the device connection by waiting for a established time period.
	 * Does not close and open the port
	 */
	public boolean pingDevice( )
	{
		boolean ret_flag = true;
		try
		{
			Thread.sleep( kDeviceResetInterval );
		}
		catch ( InterruptedException ix )
		{
			ret_flag = false;
		}

		return ret_flag;
	}


	/**
	 * Acquire lock to the device and open it. Must block until lock can be obtained.
	 */
	public void lockDevice( ) throws DeviceClosedException, InterruptException
	{
		// On success the lock stays held after return, so every successful lockDevice must be
		// paired with unlockDevice. It is released here only when the open fails.
		theLock.lock( );

		try
		{
			openDevice();
		}
		catch ( DeviceOpenException dox )
		{
			theLock.unlock( );
			throw new DeviceClosedException( dox.getMessage() );
		}
	}


	/**
	 * Close the device and release lock on it
	 */
	public void unlockDevice( )
	{
		// The device is closed before the lock is released, so the next holder opens it again.
		// Each query or write opens and closes the device.
		closeDevice( );
		theLock.unlock( );
	}


	/**
	 * Return a Vector of valid values for the specified OID
	 */
	
	public Vector getAllowedValues( String anOID ) throws InvalidObjectIdException
	{
		Vector value_vector = null;

		// This needs no lock because it reads only the OID table.
		USBRecord theUSBRecord = (USBRecord)theOIDTable.get( anOID );

		if ( theUSBRecord == null )
		{
			if (theLogger.isInfoEnabled()) {
				theLogger.info("DeviceTranslator.getAllowedValues-invalid object id" + anOID.toString());
			}
			throw new InvalidObjectIdException();
		}

		Object validator = theUSBRecord.getValidator();
		if (validator != null)
		{
			// must be a value validator or don't allow
			if (validator instanceof IValueValidator)
			{
				Object [] value_array = ((IValueValidator)validator).getAllowedValues();

				if (value_array != null)
				{
					value_vector = new Vector( value_array.length );
					for (int i = 0; i < value_array.length; i++)
					{
						value_vector.addElement( value_array[i] );
					}
				}
			} else
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("not a VALUE validator");
				}
			}
		} else
		{
			if (theLogger.isInfoEnabled()) {
				theLogger.info("no validator present");
			}
		}

		// Null, not an empty vector, when there is no validator, it is not an IValueValidator, or
		// it returns no array.
		return value_vector;
	}


	/**
	 * Query data from device. Throws if the device cannot be opened, the OID is unknown,
	 * no data is returned or the data fails validation.
	 */
	public Object queryDevice( String anOID ) throws
		DeviceClosedException,
		DeviceLockException,
		InvalidValueException,
		InvalidObjectIdException,
		CommunicationException
	{
		Object data = null;

		try
		{
			// The lock is taken outside the try, so finally unlocks only a lock that was actually
			// acquired. On an open failure lockDevice has already unlocked.
			lockDevice( );
		}
		catch ( InterruptException e0 )
		{
			if (theLogger.isInfoEnabled()) {
				theLogger.info("DeviceTranslator.queryDevice(" + anOID.toString() + ") - lockDevice interrupted" );
			}
			throw new DeviceLockException( e0.getMessage( ) );
		}

		try
		{
			/*
			 * Get the USBRecord for this object id	
			 */
			USBRecord theUSBRecord = (USBRecord)theOIDTable.get( anOID );

			if ( theUSBRecord == null )
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("DeviceTranslator.queryDevice(" + anOID.toString() + ") - invalid object oid" );
				}
				throw new InvalidObjectIdException();
			}

			data = theUps.get( theUSBRecord.getPath(), theUSBRecord.getType() );
			
			// A null from the device is reported as CommunicationException.
			if ( data == null )
				throw new CommunicationException();
			
			IConverter converter = (IConverter)theUSBRecord.getConverter();
			
			if (converter != null)
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("converting data");
				}
				
				Object temp = data;
				// On read, conversion runs before validation; writeToDevice validates first and
				// then converts. Either way the validator sees the component format.
				data = converter.convertToComponentFormat(temp);
			} else
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("no converter present");
				}
			}

			IValidator validator = (IValidator)theUSBRecord.getValidator();
			if (validator != null)
			{
				if ( ! validator.validateValue(data))
				{
					if (theLogger.isInfoEnabled()) {
						theLogger.info("DeviceTranslator.queryDevice(" + anOID.toString() + ") - validation failed");
					}
					throw new InvalidValueException();
				}

				if (theLogger.isInfoEnabled()) {
					theLogger.info("validation passed: " + anOID.toString() + " = " + data);
				}
			} else
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("no validator present");
				}
			}
		}
		finally
		{
			unlockDevice();
		}

		return data;
	}


	/**
	 * Validates, converts and writes a value to the device.
	 *
	 * @param anOID String
	 * @param aWriteValue Object
	 */
	public void writeToDevice( String anOID, Object aWriteValue ) throws
		DeviceClosedException,
		DeviceLockException,
		InvalidValueException,
		InvalidObjectIdException,
		CommunicationException
	{
		try
		{
			lockDevice();
		}
		catch ( InterruptException e0 )
		{
			if (theLogger.isInfoEnabled()) {
				theLogger.info("DeviceTranslator.writeToDevice(" + anOID + ") - lockDevice interrupted");
			}
			throw new DeviceLockException( e0.getMessage( ) );
		}

		try
		{
			/*
			 * Get the USBRecord for this object
			 */
			USBRecord theUSBRecord = (USBRecord)theOIDTable.get( anOID );

			if ( theUSBRecord == null )
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("DeviceTranslator.writeToDevice(" + anOID + ") - invalid object oid" );
				}
				throw new InvalidObjectIdException();
			}

			if ( ! validateValue(theUSBRecord, anOID, aWriteValue))
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("DeviceTranslator.writeToDevice(" + anOID + ") - validation failed");
				}
				throw new InvalidValueException();
			}

			if (theLogger.isInfoEnabled()) {
				theLogger.info("DeviceTranslator.writeToDevice(" + anOID + ") - validation passed");
			}

			/*
			 * after validation (which requires an Object), we then call toString
			 */
			IConverter converter = (IConverter)theUSBRecord.getConverter();

			if (converter != null)
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("DeviceTranslator.writeToDevice(" + anOID + ") - converting data");
				}

				Object temp = aWriteValue;
				aWriteValue = converter.convertToDeviceFormat(temp);
			} else
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("DeviceTranslator.writeToDevice(" + anOID + ") - no converter present");
				}
			}

			// The device always receives the string form of the value, converted or not.
			boolean set_flg = theUps.set( theUSBRecord.getPath(), aWriteValue.toString(), theUSBRecord.getType() );

			if ( ! set_flg )
				throw new CommunicationException();
		}
		finally
		{
			unlockDevice();
		}
	}

	
	/**
	 * Get the minimum/maximum allowable values for the specified OID. The device is locked
	 * for the duration of the query.
	 * @return Integer[] representing the absolute minimum and maximum values for the
	 *  specified OID, or null if either could not be read.
	 * @param anOID java.lang.String
	 * @exception DeviceClosedException
	 * @exception DeviceLockException
	 */
	
	public Object queryRange( String anOID )
									throws 	DeviceClosedException, 
											DeviceLockException,
											InvalidObjectIdException
	{
		Object data = null;

		try
		{
			lockDevice( );
		}
		catch ( InterruptException e0 )
		{
			if (theLogger.isInfoEnabled()) {
				theLogger.info("DeviceTranslator.queryRange(" + anOID.toString() + ") - lockDevice interrupted" );
			}
			throw new DeviceLockException( e0.getMessage( ) );
		}

		try
		{
			/*
			 * Get the USBRecord for this object id	
			 */
			USBRecord theUSBRecord = (USBRecord)theOIDTable.get( anOID );

			if ( theUSBRecord == null )
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("DeviceTranslator.writeToDevice(" + anOID.toString() + ") - invalid object oid" );
				}
				throw new InvalidObjectIdException();
			}
			
			/*
			 * if we are able to get the min and max then return them in an array (size 2), otherwise 
			 * return null data.
			 */
			Integer [] min_max_pair = new Integer[2];
			
			// Index 0 asks for the minimum and 1 for the maximum. The maximum is read only if the
			// minimum is an Integer.
			Object temp_data = theUps.getRange( theUSBRecord.getPath(), 0 );
			
			if (temp_data != null && temp_data instanceof Integer)
			{
				min_max_pair[0] = (Integer)temp_data;
			
				temp_data = theUps.getRange( theUSBRecord.getPath(), 1 );

				if (temp_data != null && temp_data instanceof Integer)
				{
					min_max_pair[1] = (Integer)temp_data;
					// The pair is returned only when both ends are Integers, so a half-filled
					// array never escapes.
					data = min_max_pair;
				}
			}
		}
		finally
		{
			unlockDevice();
		}
		
		return data;
	}


	/**
	 * Validate a value against a objectId
	 * @param anOID  identifies the data point in the device
	 * @param aComponentValue the native representation of the value
	 * @return true if aComponentValue can be validated against anOID
	 */
	
	public boolean validateValue( String anOID, Object aComponentValue )
	{
		USBRecord theUSBRecord = (USBRecord)theOIDTable.get( anOID );

		// Unlike queryDevice, an unknown OID gives false here rather than an exception.
		boolean ret_flag = validateValue(theUSBRecord, anOID, aComponentValue);

		return ret_flag;
	}

	/**
	 * Releases the device list when we get garbage collected.
	 */
  @Override
  protected void finalize()
  {
	  // This does the same release as reset().
	  if ( theApcUsb != null )
	  {
		theApcUsb.resetPowerDeviceList( );
		theApcUsb = null;
	  }
  }

	/**
	 * Validate a value against a objectId
	 * @param aUSBRecord the record describing the data point, may be null
	 * @param anOID  identifies the data point in the device
	 * @param aComponentValue the native representation of the value
	 * @return true if aComponentValue can be validated against anOID
	 */
	protected boolean validateValue( USBRecord aUSBRecord, String anOID, Object aComponentValue )
	{
		// The result is false for an unknown OID or a validator exception, and true when the
		// record has no validator.
		boolean ret_flag = false;

		try
		{
			if (aUSBRecord != null)
			{
				IValidator validator = (IValidator)aUSBRecord.getValidator();
				if (validator != null)
				{
					ret_flag = validator.validateValue(aComponentValue);
				} else
				{
					ret_flag = true;
					if (theLogger.isInfoEnabled()) {
						theLogger.info("DeviceTranslator.validateValue(" + anOID + ") - no validator present");
					}
				}
			} else
			{
				if (theLogger.isInfoEnabled()) {
					theLogger.info("DeviceTranslator.validateValue(" + anOID + ") - invalid object oid");
				}
			}
		}
		catch (Exception x)
		{
			if (theLogger.isInfoEnabled()) {
				theLogger.error("DeviceTranslator.validateValue(" + anOID + ") - exception", x);
			}
		}

		if (theLogger.isInfoEnabled()) {
			theLogger.info("DeviceTranslator.validateValue(" + anOID + ") - validation " + ((ret_flag)?"passed":"failed"));
		}
		
		return ret_flag;
	}


	/**
	 * @param aMessage byte[] representing a multi-Byte message
	 * @exception CommunicationException if the write fails
	 */
	public void writeMultiByteMessage( byte[] aMessage ) throws CommunicationException
	{
		// This neither takes the lock nor opens the device; it uses whatever device the last
		// openDevice resolved.
		if ( ! theUps.writeMultiByteMessage( aMessage ) )
			throw new CommunicationException();
	}

	public void writeSingleByteCommand( byte aCommand ) throws CommunicationException
	{
		if ( ! theUps.writeSingleByteCommand( aCommand ) )
			throw new CommunicationException();
	}

	/**
	 * @return byte[] row data from Micro-Link response
	 */
	public byte [] readMicrolinkRow() 
		throws IOException, TimeoutException
	{
		// null data from the native read is treated as an error
		ByteBuffer buf = theUps.readMicrolinkRow();
		if (buf == null)
		{
			throw new IOException("native readMicrolinkRow returned null");
		}

		// The array is sized by capacity, so get() needs position 0 and limit equal to capacity,
		// or it throws BufferUnderflowException.
		byte [] row_data = new byte [buf.capacity()]; 
		buf.get( row_data );
		return row_data;
	}
	
	
	// Always 0 for USB.
	public short getProductID()
	{
		return 0;
	}


	// Always 0 for USB.
	public short getVendorID()
	{
		return 0;
	}
	
}
