package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.IndependentPowerSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.internalEvents.shutdown.DeviceVerifiedShutdown;
import com.meldevo.m11.ds.powersource.configuration.SleepTime;
import com.meldevo.m11.ds.powersource.control.Sleep;
import com.meldevo.m11.ds.powersource.identification.USBFirmwareRevision;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * Data object for the delay-before-reboot setting, read and written through the device translator.
 * A write that reads back within tolerance also emits a verified-shutdown event. Each change is
 * reported under both its own OID and the sleep-time OID.
 */
public class DelayBeforeReboot extends BaseDataObject
	implements IReadableDataObject,
		   IUpdatableDataObject,
		   IWritableDataObject
{
    private IDeviceTranslator    theDeviceTranslator;
    private IPowerSourceDataSource thePowerSource;

	private Integer   theCachedValue;

	private static final String       kDataObjectName = "DelayBeforeReboot";
	private static final ObjectId      kObjectId = com.meldevo.m11.ds.powersource.configuration.DelayBeforeReboot.kOid;
	private static final ObjectId      kPutToSleep = Sleep.kOid;
	private static final ObjectId      kSleepTime = SleepTime.kOid;

	/**
	 * Seconds added to the written value when the USB firmware revision parses below kUsbFwCutoff.
	 */
	private static final int           kHardwareAdjustment = 360;
	/**
	 * Compared as a float against the parsed revision, so a revision of exactly 1.4 gets no
	 * adjustment.
	 */
	private static final float         kUsbFwCutoff = 1.4f;

    public DelayBeforeReboot (IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource)
    {
	theDeviceTranslator = aDeviceTranslator;
	thePowerSource      = aPowerSource;

	setDataObjectName( kDataObjectName );

	setDynamic( true );

	addSupportedOid( kObjectId );
	}

    /*******************************************************************
     * Get the data for the supported object ID given the type of Get.
     *
     * @param anObjectId supported object ID of which to get the data
     *
     * @return cached data or not available/available based on aGetType
     *
     * @exception InvalidObjectIdException if the object ID is not supported
     * @exception NotInitializedException if getType is cached and the value has not been read yet
     * *****************************************************************/
	public GetResult getData( ObjectId anObjectId, int aGetType )
	            throws InvalidObjectIdException, NotInitializedException
	{
		if ( !supportsOid( anObjectId ) )
		{
			throw new InvalidObjectIdException();
		}

		GetResult  result = new GetResult();       // result to return

		switch ( aGetType )
		{
			case 0 :  // cached value
			{
				if ( null == theCachedValue )
				{
					throw new NotInitializedException();
				}
				else
				{
					result.setValue( theCachedValue );
				}

				break;
			}

			case 1 :  // availability
			{
				// Availability depends only on whether a value has been read; it never queries the
				// device.
				result.setValue( (null == theCachedValue) ? kNotAvailable : kAvailable );

				break;
			}

			case 3 :  // formatter
			{
				result.setValue( new NumberFormatter(this) );

				break;
			}

			// Any other get type, including 2, returns an error result instead of throwing.
			default :
			{
				result.setError();
			}
		}

		return result;
	}

	/*******************************************************************
     * Get the data for the supported object ID directly from the device.
     *
     * @param anObjectId supported object ID of which to get the data
     *
     * @return the value read from the device
     *
     * @exception InvalidObjectIdException if the object ID is not supported
     * @exception CommunicationException if there is a problem getting the value
     * @exception InvalidValueException if the value is not the correct type
     * *****************************************************************/
	public GetResult getNonCachedData( ObjectId anObjectId )
	    throws InvalidObjectIdException,
		   CommunicationException,
		   InvalidValueException
	{
		if ( !supportsOid( anObjectId ) )
		{
	    	    throw new InvalidObjectIdException();
		}

		GetResult  result = new GetResult();
		Object     newValue = null;


 		try
		{
			// Failures are rewrapped: invalid value and invalid OID keep their type, and
			// everything else becomes a CommunicationException.
			newValue = theDeviceTranslator.queryDevice( kObjectId.toString() );
		}
		catch ( Exception any )
		{
			if ( M11Debug.Critical )
			{
				M11Debug.log( any );
		    	}

			if ( any instanceof InvalidValueException )
			{
			    	throw new InvalidValueException( any );
			}

			if ( any instanceof InvalidObjectIdException )
			{
				throw new InvalidObjectIdException( any );
			}

			throw new CommunicationException( any );
		}

		// A null or non-Integer reply is rejected, so the cache only ever holds Integers.
		if ( newValue instanceof Integer )
		{
		    	result.setValue( newValue );

		    	return result;
		}
		else
		{
	    	    DEBUG.Trace("DelayBeforeReboot invalid type " + newValue);
	    	    throw new InvalidValueException();
		}
	}

	/*******************************************************************
	  * Overridden setData method to check for various time values.
	  *
	  * @param  anObjectId  The object Id whose value is being set
	  * @param  aValue      The new value of the object Id
	  * @param  aResult     The result object containing information whether the
	  *                     set operation was successful or not
	  *
	  * @throws InvalidObjectIdException                   If the object Id is not supported
	  * @throws CommunicationException If there is a problem communicating
	  *                                with the data source
	  * @throws InvalidValueException                      If there's a problem with the
	  *                                value object
	  *
	  * @return  DataChange object holding the value read back after the set
	  * *****************************************************************/
    	public DataChange setData( ObjectId anObjectId, Object aValue, SetResult aResult )
	    	throws InvalidObjectIdException, CommunicationException,
		   InvalidValueException
	{
    		DataChange aChange = null;
		// Snapshot of the cache before the write, used only in the log messages below.
		Object cached_value_b4_set = ( null == theCachedValue ) ? null : new Integer( theCachedValue.toString() );

		// CHECK FOR OID
		if ( kObjectId.equals( anObjectId ) || kPutToSleep.equals( anObjectId ) )
		{
			// CHECK FOR RESULT OBJECT AND VALUE
			if ( null != aResult && null != aValue && aValue instanceof Integer )
			{
				// FOR UPS WITH USB FW BELOW 1.4, INCREMENT THE VALUE
				// BY 360 SECONDS BEFORE WRITING IT TO THE DEVICE
				Object  new_value = aValue;
				// Example: firmware "1.3" and a requested 300 writes 660. If the revision is
				// missing, not a String or not a number, the exception is swallowed and the
				// requested value is written unchanged.
				try
				{
					GetResult res = thePowerSource.get( USBFirmwareRevision.kOid );
					String    value = (String) res.getValue();
					Float usb_fw = new Float(value);

					if(usb_fw.floatValue() < kUsbFwCutoff)
					{
						Integer old_val = new Integer( aValue.toString() );
						new_value = new Integer( old_val.intValue() + kHardwareAdjustment);
					}
				}
				catch(Exception e)
				{
					if ( OEMDebug.OEM )
					{
						OEMDebug.log(e);
					}

					new_value = aValue;
				}

				try
				{
					// Both accepted OIDs write to kObjectId; the Sleep OID has no separate value
					// here. The value is sent as its decimal string.
					theDeviceTranslator.writeToDevice( kObjectId.toString(), new_value.toString() );
				}
				catch ( Exception any )
				{
					if ( OEMDebug.OEM )
					{
						OEMDebug.log( any );
					}

					if ( M11Debug.Critical )
					{
						M11Debug.log( any );
				    	}

					if ( any instanceof InvalidObjectIdException )
					{
						throw new InvalidObjectIdException( any );
					}

					if ( any instanceof InvalidValueException )
					{
						throw new InvalidValueException( any );
					}

					throw new CommunicationException( any );
				}

				// Update object to set cached value of object.  Retry updateData() 3 times on failure.
				final int max_tries = 3;
				// Reading back lets the check below see what the device actually stored. Each
				// failed try waits 50 ms. After three failures the cache keeps its earlier value
				// and the check compares against that.
				for ( int i = 0; i < max_tries; i++ )
				{
					try
					{
						updateData();
						break;
					}
					catch ( Exception e )
					{
						try
						{
							Thread.sleep(50);
						}
						catch ( Exception a ) {	}
						if ( i == max_tries - 1 )
						{
							if ( OEMDebug.OEM )
							{
								OEMDebug.log( "Failed to updateData()" );
							}
						}
					}
				}


				if ( null == theCachedValue )
				{
					aResult.setSuccessful( false );
					return aChange;
				}

				aChange = new DataChange( kObjectId, theCachedValue );


				// The value read back may be one less than the value set.
				int intval_set = ((Integer)new_value).intValue();
				// The check uses the adjusted value, not the requested one. Writing 660 passes if
				// 660 or 659 reads back; anything else marks the result unsuccessful.
				int intval_real = theCachedValue.intValue();

				if( intval_set != intval_real && intval_set - 1 != intval_real)
				{
					aResult.setSuccessful( false );

					if ( M11Debug.Critical )
					{
						M11Debug.log( "Failed to put the UPS to sleep." );
				    	}

					if ( OEMDebug.OEM )
					{
						OEMDebug.log( "Raw value: " + (Integer)aValue + " Rounded value: " + (Integer)new_value +
							" Memory before set: " + cached_value_b4_set + " Memory after set: " +
							theCachedValue + " (DelayBeforeReboot)" );
					}

				}
				else
				{
					// Only a write that reads back within tolerance emits this event. The cast
					// requires thePowerSource to be an IndependentPowerSource; any other
					// implementation throws ClassCastException here.
					Event            response_verified = new Event( DeviceVerifiedShutdown.kOid,
									true );

					( (IndependentPowerSource)thePowerSource ).sendEvent( response_verified );

					if ( OEMDebug.OEM )
					{
						OEMDebug.log( "Successfully put the UPS to sleep via USB. (DelayBeforeReboot)" );
					}

					if ( OEMDebug.OEM )
					{
						OEMDebug.log( "Values: Raw value: " + (Integer)aValue + " Rounded value: " + (Integer)new_value +
							" Memory before set: " + cached_value_b4_set + " Memory after set: " +
							theCachedValue + " (DelayBeforeReboot)");
					}
					aResult.setSuccessful( true );
			 	}
			}
			else
			{
			    	throw new InvalidValueException();
			}

		}
		else
		{
	    	    throw new InvalidObjectIdException();
		}

	    	return aChange;
	}

	/*******************************************************************
	  * Updates the cached value for the data object and provides the
	  * observer with a vector of data changes indicating which attributes
	  * of this data object have been updated.
	  *
	  * @return A vector of data changes if the data object's value has been
	  * updated; null if nothing has changed
	  *
	  * @throws InvalidValueException If there is a problem updating the data object
	  * @throws CommunicationException If there is a problem
	  * with the data source while updating the data object
	  *
	  * *****************************************************************/
	public Vector updateData() throws InvalidValueException, CommunicationException
	{
	    	GetResult     result = null;
	    	Vector        changes = null;

		try
		{
			result = getNonCachedData( kObjectId );

			if ( result.hasError() )
			{
				throw new InvalidValueException();
			}
		}
		catch ( InvalidObjectIdException wontHappen )
		{
			if ( M11Debug.Critical )
			{
				M11Debug.log( wontHappen );
		    	}
		}

		Integer newValue = (Integer)result.getValue();

		// The first successful read always counts as a change because the cache starts null. Later
		// reads report a change only when the value differs; otherwise null is returned.
		if ( null == theCachedValue || !theCachedValue.equals( newValue ) )
		{
		    	theCachedValue = newValue;
		    	changes = new Vector();

		    	changes.addElement( new DataChange( kObjectId, theCachedValue ) );
		    	// The same value is also published under the sleep-time OID, so listeners of
		    	// either OID see the update.
		    	changes.addElement( new DataChange( kSleepTime, theCachedValue ) );
		}

	    	return changes;
	}
}
