/*
 * Holds one enumeration value, as raw device bytes or as a plain object, and reads it as a whole
 * number. Raw bytes are decoded with the descriptor's signed flag and a fixed binary point of 0.
 * Writing runs the base-class step and rejects values outside the descriptor's enum range. It then
 * encodes the value with the descriptor's size and sign and sends it to the slave engine.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IEnumerationDescriptor;
import com.meldevo.m11.debug.M11Debug;

public class MicroLinkEnumerationUsageData
	extends MicroLinkUsageData
{
	/**
	 * The MicroLinkEnumerationDescriptor
	 */
	private IEnumerationDescriptor theEnumerationDescriptor;
	
	/**
	 * Constructor - Creates a MicroLinkEnumerationUsageData
	 * @param aRawBlobData - the raw blob data
	 * @param aDescriptor - the usage descriptor
	 */
	public MicroLinkEnumerationUsageData( char[] aRawBlobData,
										  IEnumerationDescriptor aDescriptor )
	{
		super( aRawBlobData );
		
		this.theEnumerationDescriptor = aDescriptor;
	}

	/**
	 * Constructor - Creates a MicroLinkEnumerationUsageData
	 * @param aDataObject - the data object
	 * @param aDescriptor - the usage descriptor
	 */
	public MicroLinkEnumerationUsageData( Object aDataObject,
										  IEnumerationDescriptor aDescriptor )
	{
		super( aDataObject );
		
		this.theEnumerationDescriptor = aDescriptor;
	}
	
	/**
	 * Retrieves the associated data converted to an integer.
	 */
	public Integer toInteger()
	{
		Long value = this.toLong();
		// intValue keeps only the low 32 bits of the long.
		return( null == value ? null : new Integer( value.intValue() ) );
	}

	/**
	 * Retrieves the associated data converted to a long. If any error occurs
	 * then null will be returned.
	 */
	public Long toLong()
	{
		Long result = null;
		
		char[] dataAsCharArr = this.getTheRawBlobData();
		Object dataAsObject = this.getTheDataObject();
		
		try
		{
			// Raw bytes take precedence over the object. With neither present, null comes back
			// without any error.
			if( null != dataAsCharArr )
			{
				// Enumerations carry no binary point, so 0 is passed;
				// MicroLinkEnumerationDescriptor always reports signed.
				result = 
					convertToLong( 
							dataAsCharArr,
							theEnumerationDescriptor.getSignedFlag(),
							0 );
			}
			else if( null != dataAsObject )
			{
				result = convertToLong( dataAsObject );
			}
		}
		catch( InvalidValueException e )
		{
			if( M11Debug.Development )
			{
				M11Debug.log( e );
			}
		}
		
		return result;
	}

	/**
	 * Retrieves the associated data converted to a String.
	 */
	public String toString()
	{
		// A failed or missing value prints as "null".
		return String.valueOf( toLong() );
	}
	
	public void writeMicroLinkData( Usage aUsage, SlaveEngine aSlaveEngine )
		throws MicroLinkWriteException, InvalidValueException
	{
		super.writeMicroLinkData( this.theEnumerationDescriptor, aUsage, aSlaveEngine );
		
		Long data = this.toLong();
		
		if( null == data )
		{
			// toLong swallowed a conversion failure or found no value, so there is nothing to
			// encode.
			throw( new InvalidValueException( "Value to write is null" ) );
		}
		
		if( M11Debug.Development )
		{
			M11Debug.log( "Setting FQNS = " + 
						  aUsage.getFQUN() + 
						  ", to value = " +
						  data );
		}
		
		// Both ends are inclusive: for a range of 1 to 5, 0 and 6 are rejected, while 1 and 5
		// pass. The int bounds are widened to long for the comparison.
		int min = this.theEnumerationDescriptor.getEnumRange().getStartIndex();
		int max = this.theEnumerationDescriptor.getEnumRange().getEndIndex();
		
		if( data < min )
		{
			if( M11Debug.Development )
			{
				M11Debug.log( String.format("Value to be set(%d) is less then Min value (%d)",
								            data,
								            min ) );
			}
				            
			throw (new MicroLinkWriteException( 
					MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_OUT_OFF_RANGE ) );
		}
		else if( data > max )
		{
			if( M11Debug.Development )
			{
				M11Debug.log( String.format("Value to be set(%d) is greater then Max value (%d)",
								            data,
								            max ) );
			}                   	
			
			throw (new MicroLinkWriteException( 
					MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_OUT_OFF_RANGE ) );
		}
		
		// Reached only after both bounds pass, so an out-of-range value is never encoded.
		char[] valueToSet = convertFromLong( data,
											   theEnumerationDescriptor.getSize(),
											   theEnumerationDescriptor.getSignedFlag(),
											   0);

		createAndSendSetMessage( aUsage, valueToSet, aSlaveEngine );
	}
}
