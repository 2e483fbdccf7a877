/*
 * Converts whole-number durations between a component unit and a device unit, each one of seconds,
 * minutes or hours. Values pass through seconds: multiply by the source unit's factor, then
 * integer-divide by the target's, so converting to a larger unit truncates.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

/**
 * Converter class for time (seconds/minutes/hours) type data
 */
public class TimeConverter extends BaseConverter implements IConverter
{
    private int theCompUnit = kSeconds;
    private int theDevUnit  = kMinutes; 
    
    public static final int kSeconds = 0;
    public static final int kMinutes = 1;
    public static final int kHours   = 2;
    /**
     * Seconds per unit, indexed by the kSeconds, kMinutes and kHours constants; a unit outside 0
     * to 2 makes a conversion throw ArrayIndexOutOfBoundsException.
     */
    private static final int kConvertFactor[] = {1, 60, 3600};  	
	
    public TimeConverter(int aCompUnit, int aDevUnit)
    {
    	theCompUnit = aCompUnit;
    	theDevUnit  = aDevUnit;
    }
    
    
	public Object convertToComponentFormat(IUsageData anObject) throws InvalidValueException
	{
		// error!
		if(null == anObject)
		{
			throw new InvalidValueException();
		}
		int in_value = 0;
		// Prefers the integer form; the string form is parsed only when toInteger returns null.
		if(anObject.toInteger() != null)
		{
			in_value = anObject.toInteger().intValue();
		}
		else
		{
			if(anObject.toString() == null)
			{
				throw new InvalidValueException("Invalid data type " + anObject.toString());
			}
			else
			{
				try
				{
					Integer aValue = new Integer(anObject.toString());
					in_value  = aValue.intValue();
				}
				catch(NumberFormatException e)
				{
					throw new InvalidValueException("NumberFormatException " + anObject.toString() + ", " + e.toString());
				} 			
			}
		}
		
		
		// do the conversion
		int out_value = (in_value * kConvertFactor[theDevUnit]) / kConvertFactor[theCompUnit];

		// return
		return (new Integer(out_value)); 
	}
	
	/**
	 * Example with component minutes and device seconds: 2 becomes 2*60/1 = 120; the other
	 * direction turns 90 seconds into 90*1/60 = 1 minute.
	 */
	public Object convertToDeviceFormat(Object anObject) throws InvalidValueException
	{
		// data types must match
		if ((anObject == null) || !(anObject instanceof Integer))
		{
			throw new InvalidValueException();
		}
		
		// cast the data type of the object
		int in_value = ((Integer)anObject).intValue();
				
		// do the conversion
		int out_value = (in_value * kConvertFactor[theCompUnit]) /  kConvertFactor[theDevUnit];

		// return
		return (new Integer(out_value)); 
	}	
	
} // END: class TimeConverter
