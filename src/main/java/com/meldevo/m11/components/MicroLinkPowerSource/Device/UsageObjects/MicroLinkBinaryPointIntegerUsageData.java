/*
 * Holds one binary-point integer value, either as raw device bytes or as a plain object, and reads
 * it as a long, int, double, float or formatted string using its descriptor's signed flag, binary
 * point and display places. Every reader tries the raw bytes first and falls back to the object
 * only when no raw bytes are held. Each conversion failure becomes null. Writing checks the value
 * against the descriptor's min and max, encodes it back with the same size, sign and binary point,
 * and sends it to the slave engine.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IBinaryPointIntegerDescriptor;
import com.meldevo.m11.debug.M11Debug;

import java.text.DecimalFormat;

public class MicroLinkBinaryPointIntegerUsageData
extends MicroLinkUsageData
{
	/**
	 * Decimal formatter for output strings
	 */
	private static DecimalFormat nonePlaces = new DecimalFormat("###0");
	private static DecimalFormat onePlaces = new DecimalFormat("###0.0");
	private static DecimalFormat twoPlaces = new DecimalFormat("###0.0#");
	private static DecimalFormat threePlaces = new DecimalFormat("###0.0##");
	private static DecimalFormat[] theDecimalFormatString = {	nonePlaces,
																onePlaces,
																twoPlaces,
																threePlaces     	};
	
	/**
	 * The MicroLinkBinaryPointIntegerDescriptor
	 */
	private IBinaryPointIntegerDescriptor theBinaryPointIntegerDescriptor;
	
	/**
	 * Constructor - Creates the MicroLinkBinaryPointIntegerUsageData
	 * @param aRawBlobData - the raw blob data
	 * @param aBinaryPointIntegerDescriptor - the binary point integer usage descriptor
	 */
	public MicroLinkBinaryPointIntegerUsageData(
			char[] aRawBlobData,
			IBinaryPointIntegerDescriptor aBinaryPointIntegerDescriptor)
	{
		// The raw bytes are decoded at each conversion call, not here, so the descriptor's sign
		// and binary point apply whenever a value is read.
		super(aRawBlobData);
		this.theBinaryPointIntegerDescriptor = aBinaryPointIntegerDescriptor;
	}

	/**
	 * Constructor - Creates the MicroLinkBinaryPointIntegerUsageData
	 * @param aDataObject - the data object
	 * @param aBinaryPointIntegerDescriptor - the binary point integer usage descriptor
	 */
	public MicroLinkBinaryPointIntegerUsageData(
			Object aDataObject,
			IBinaryPointIntegerDescriptor aBinaryPointIntegerDescriptor)
	{
		super(aDataObject);
		this.theBinaryPointIntegerDescriptor = aBinaryPointIntegerDescriptor;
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
			// Raw bytes take precedence, and the object is ignored when both are present. With
			// neither present, null is returned without any error.
			if(null != dataAsCharArr)
			{
				result =
					convertToLong(
							dataAsCharArr,
							theBinaryPointIntegerDescriptor.getSignedFlag(),
							theBinaryPointIntegerDescriptor.getBinPointLocation());
			}
			else if(null != dataAsObject)
			{
				// The object branch does not use the descriptor's signed flag or binary point.
				result = convertToLong(dataAsObject);
			}
		}
		catch(InvalidValueException e)
		{
			// Failures are logged only when M11Debug.Development is set; the caller just sees
			// null.
			if(M11Debug.Development)
			{
				M11Debug.log(e);
			}
		}
		
		return result;
	}

	/**
	 * Retrieves the associated data converted to an integer.
	 */
	public Integer toInteger()
	{
		Long long_value = toLong();
		// intValue keeps only the low 32 bits, so a long outside the int range wraps instead of
		// failing.
		return (null == long_value) ? null : new Integer(long_value.intValue());
	}

	/**
	 * Retrieves the associated data converted to an double. If any error occurs
	 * then null will be returned.
	 */
	public Double toDouble()
	{

		Double result = null;
		
		char[] dataAsCharArr = this.getTheRawBlobData();
		Object dataAsObject = getTheDataObject();
		try
		{
			if(null != dataAsCharArr)
			{
				result =
					convertToDouble(
							dataAsCharArr,
							theBinaryPointIntegerDescriptor.getSignedFlag(),
							theBinaryPointIntegerDescriptor.getBinPointLocation());
			}
			else if(null != dataAsObject)
			{
				result = convertToDouble(dataAsObject);
			}
		}
		catch(InvalidValueException e)
		{
			if(M11Debug.Development)
			{
				M11Debug.log(e);
			}
		}
		
		return result;

	}

	/**
	 * Retrieves the associated data converted to an float.
	 */
	public Float toFloat()
	{
		Double double_value = this.toDouble();
		// Narrowing to float can drop precision that the double still held.
		return (null == double_value) ? null : new Float(double_value.floatValue());
	}

	/**
	 * returns the data formatted to a string.
	 */
	public String toString()
	{
		Double double_value = this.toDouble();
		
		String theResult ;
		try
		{
			// A display location outside 0..3 indexes past the four formatters. A null value
			// cannot be formatted by DecimalFormat either. Both cases fall through to
			// String.valueOf: location 5 with 3.14159 gives "3.14159", and a null value gives
			// "null".
			DecimalFormat df = theDecimalFormatString[theBinaryPointIntegerDescriptor.
														getDisplayDecPointLocation() ];
			theResult =  df.format(double_value);
		}
		catch( Exception e )
		{
			if( M11Debug.Development )
			{
				M11Debug.log("Could not format using DisplayDecimalPointLocation info, " +
							 "returning unformatted value");
			}
			theResult =  String.valueOf(double_value);
		}
		
		return theResult;
	}
	
	public void writeMicroLinkData( Usage aUsage, SlaveEngine aSlaveEngine )
		throws MicroLinkWriteException, InvalidValueException
	{
		// The base-class step runs first with this descriptor, so it can stop the write before the
		// value is even read.
		super.writeMicroLinkData( this.theBinaryPointIntegerDescriptor, aUsage, aSlaveEngine );
		
		Double data = this.toDouble();
		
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
        
        // When the descriptor is a MicroLinkBinaryPointIntegerDescriptor with no stored maximum,
        // the maximum is derived. For example, size 2, signed, binary point 4 gives (2^15 - 1) /
        // 16 = 2047.9375, so 2048.0 is rejected.
        double min = this.theBinaryPointIntegerDescriptor.getMin();
        double max = this.theBinaryPointIntegerDescriptor.getMax();
        
        // Both bounds are inclusive: a value equal to min or max passes.
        if( data < min )
        {
            if( M11Debug.Development )
            {            
                M11Debug.log( String.format("Value to be set(%f) is less then Min value (%f)",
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
                M11Debug.log( String.format("Value to be set(%f) is greater then Max value (%f)",
								            data,
								            max ) );
            }                   	
            
			throw (new MicroLinkWriteException( 
				    MicroLinkWriteException.MicroLinkWriteReturnCode.ERROR_OUT_OFF_RANGE ) );
        }
				
		// Encoding happens only after both bounds pass, so an out-of-range value is never turned
		// into bytes.
		char[] valueToSet = convertFromDouble( data,
											   this.theBinaryPointIntegerDescriptor.getSize(),
											   this.theBinaryPointIntegerDescriptor.getSignedFlag(),
											   this.theBinaryPointIntegerDescriptor.getBinPointLocation());
		
        createAndSendSetMessage( aUsage, valueToSet, aSlaveEngine );
    }
}
