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
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.internalEvents.shutdown.DeviceVerifiedShutdown;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

	/**
	 * Data object for the delay-before-shutdown setting. A write that reads back within tolerance
	 * emits a verified-shutdown event to the power source.
	 */
	public class DelayBeforeShutdown extends BaseDataObject
		implements IReadableDataObject,
			   IUpdatableDataObject,
			   IWritableDataObject
	{
	    private IDeviceTranslator    theDeviceTranslator;
	    /**
	     * Held as IndependentPowerSource so sendEvent can be called without a cast.
	     */
	    private IndependentPowerSource thePowerSource;
		private Integer   theCachedValue;
	
		private static final String       kDataObjectName = "DelayBeforeShutdown";
		private static final ObjectId      kObjectId = com.meldevo.m11.ds.powersource.configuration.DelayBeforeShutdown.kOid;
	
	    public DelayBeforeShutdown (IDeviceTranslator aDeviceTranslator, IndependentPowerSource aPowerSource)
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
				DEBUG.Trace( "DelayBeforeShutdown invalid oid exception" );
	    	    throw new InvalidObjectIdException();
			}
	
			GetResult  result = new GetResult();
	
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
					// Availability depends only on whether a value has been read; it never queries
					// the device.
					result.setValue( (null == theCachedValue) ? kNotAvailable : kAvailable );
					break;
				}
				case 3 :  // formatter
				{
					result.setValue( new NumberFormatter( this ) );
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
				DEBUG.Trace( "DelayBeforeShutdown invalid oid exception" );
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
	    		DEBUG.Trace("DelayBeforeShutdown invalid type " + newValue);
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
			// Snapshot of the cache before the write, used only in the log messages.
			Object cached_value_b4_set = ( null == theCachedValue ) ? null : new Integer( theCachedValue.toString() );
	
			// CHECK FOR OID
			if ( null != anObjectId && anObjectId.equals( kObjectId ) )
			{
				// CHECK FOR RESULT OBJECT AND VALUE
				if ( null != aResult && null != aValue && aValue instanceof Integer )
				{
					try
					{
						// The Integer is passed to the translator unchanged. Unlike
						// DelayBeforeReboot, there is no firmware adjustment and no conversion to
						// a string.
						theDeviceTranslator.writeToDevice( kObjectId.toString(), aValue );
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
					// Reading back lets the check below see what the device stored. Each failed
					// try waits 50 ms. After three failures the cache keeps its earlier value and
					// the comparison uses that.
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
	
					aChange = new DataChange( kObjectId, theCachedValue );
	
					// Tolerance example: setting 120 accepts a read-back of 120 or 119. Setting 0
					// accepts 0, -1 or 65535. Any other read-back marks the result unsuccessful
					// and sends no event.
					int intval_set = ((Integer)aValue).intValue();
					int intval_real = ( null == theCachedValue ) ? 0 : theCachedValue.intValue();

					// The value read back may be one less than the value set,
					// and a value of 0 may read back as 65535.
					if( null == theCachedValue ||
						( intval_set != intval_real &&
						intval_real != intval_set - 1 &&
						!(intval_set == 0 && intval_real == 65535) ) )
					{
						aResult.setSuccessful( false );
	
						if ( M11Debug.Critical )
						{
							M11Debug.log( "Failed to turn off the UPS. (DelayBeforeShutdown)" );
					    }
	
						if ( OEMDebug.OEM )
						{
							OEMDebug.log( "Value before set: " + cached_value_b4_set +
								" Value to set: " + (Integer)aValue + " Value after set: " +
								theCachedValue + " (DelayBeforeShutdown)" );
						}
					}
					else
					{
						// Only reached when the read-back matches within tolerance, so listeners
						// get the event only for a confirmed shutdown delay.
						Event            response_verified = new Event( DeviceVerifiedShutdown.kOid,
										true );
	
						thePowerSource.sendEvent( response_verified );
	
						if ( OEMDebug.OEM )
						{
							OEMDebug.log( "Successfully turned off the UPS via USB. (DelayBeforeShutdown)" );
						}
	
						if ( OEMDebug.OEM )
						{
							OEMDebug.log( "Cached value before set: " + cached_value_b4_set +
								" Value to set: " + (Integer)aValue + " Value after set: " +
								theCachedValue + " (DelayBeforeShutdown)");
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
	
			// The first successful read always counts as a change because the cache starts null.
			// Later reads return null when the value is unchanged. Only this object's own OID is
			// reported.
			if ( null == theCachedValue || !theCachedValue.equals( newValue ) )
			{
		    	theCachedValue = newValue;
		    	changes = new Vector();
		    	changes.addElement( new DataChange( kObjectId, theCachedValue ) );
			}
	    	return changes;
		}
	}
