/*
 * Holds one bit-field value, as raw device bytes or as a plain object, and reads it as a whole
 * number. Writing first runs the base-class step. It then checks that every set bit lies inside
 * the descriptor's mask and, for an exclusive field, that no more than one bit is set. Only then
 * is the value encoded as an unsigned integer of the descriptor's size and sent.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBitFieldDescriptor;
import com.meldevo.m11.debug.M11Debug;

public class MicroLinkBitFieldUsageData
	extends MicroLinkUsageData
{
	private static final int kSizeOfLongInBits = 64;
	
	/**
	 * The MicroLinkBitFieldDescriptor
	 */
	private IBitFieldDescriptor theBitFieldDescriptor;
	
	/**
	 * Constructor - Creates the MicroLinkBitFieldUsageData
	 * @param aRawBlobData - the raw blob data
	 * @param aDescriptor - the usage descriptor
	 */
	public MicroLinkBitFieldUsageData( char[] aRawBlobData,
									   IBitFieldDescriptor aDescriptor )
	{
		super( aRawBlobData );
		
		this.theBitFieldDescriptor = aDescriptor;
	}

	/**
	 * Constructor - Creates the MicroLinkBitFieldUsageData
	 * @param aDataObject - the data object
	 * @param aDescriptor - the usage descriptor
	 */
	public MicroLinkBitFieldUsageData( Object aDataObject,
									   IBitFieldDescriptor aDescriptor )
	{
		super( aDataObject );
		
		this.theBitFieldDescriptor = aDescriptor;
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
			// The raw branch ignores sign and binary point, with no sign extension: {0xFF, 0xFF}
			// reads as 65535, and an empty array gives 0.
			if( null != dataAsCharArr )
			{
				long long_result = 0L;

				// Raw data is big-endian, one byte per char
				for( int i = 0 ; i < dataAsCharArr.length; ++i )
				{
					// i counts from the last char, which holds the least significant byte. For
					// example, {0x01, 0x02} gives 0x02 + (0x01 << 8) = 258.
					long b = (long)dataAsCharArr[dataAsCharArr.length - i - 1];
					long_result += b << (i*8);
				}
				
				result = new Long( long_result );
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
	 * Retrieves the associated data converted to an integer.
	 */
	public Integer toInteger()
	{
		Long value = this.toLong();
		return ( null == value ) ? null : new Integer( value.intValue() );
	}

	public String toString()
	{
		// String.valueOf on a null Long yields the text "null".
		return String.valueOf( toLong() );
	}
	
	public void writeMicroLinkData( Usage aUsage, SlaveEngine aSlaveEngine )
		throws MicroLinkWriteException, InvalidValueException
	{
		super.writeMicroLinkData( theBitFieldDescriptor, aUsage, aSlaveEngine );
		
		Long data = this.toLong();
		
		if( null == data )
		{
			throw( new InvalidValueException( "Value to write is null" ) );
		}
		
		if( M11Debug.Development )
		{
			M11Debug.log( "Setting FQNS = " + 
						  aUsage.getFQUN() + 
						  ", to value = " +
						  data );
		}
		
		// A value passes only if masking leaves it unchanged, meaning no bit lies outside the
		// mask. With mask 0x0F, 0x12 & 0x0F = 0x02, which differs from 0x12, so 0x12 is rejected.
		if( data.longValue() != ( data.longValue() & theBitFieldDescriptor.getMask() ) )
		{
			if( M11Debug.Development )
			{
				M11Debug.log( "value (" 
							+ data
							+ ") does not match bitmask("
							+ theBitFieldDescriptor.getMask()
							+ ")");
			}
			throw
				(new MicroLinkWriteException( MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_INVALID_BIT_SET ));
		}
		
		// For an exclusive field, zero or one set bit passes; 0b0110 has two set bits and is
		// rejected.
		if( theBitFieldDescriptor.getExclusiveFlag() == true
		&& numberOfBitsSet( data ) > 1 )
		{
		    if( M11Debug.Development )
		    {
		        M11Debug.log( "Exclusive Bitfield - too many bits set" );
		    }
			throw
				(new MicroLinkWriteException( MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_TOO_MANY_BITS_SET ));
		}

		// BitField objects are always unsigned with an implied BPI of 0
		char[] valueToSet = convertFromLong( data,
											   this.theBitFieldDescriptor.getSize(),
											   false,
											   0);
		
		createAndSendSetMessage( aUsage, valueToSet, aSlaveEngine );
	}
	
	/**
	 * Counts set bits across all 64 positions. The unsigned shift feeds in zeros, so a negative
	 * number's sign bit is counted once; for example, -1 gives 64.
	 */
	private int numberOfBitsSet( long aNumber )
	{
		int theResult = 0;
		
		for( int i = 0; i < kSizeOfLongInBits; ++i )
		{
			theResult += ( aNumber & 0x1 );
			aNumber >>>= 1;
		}
		
		return theResult;		
	}
}
