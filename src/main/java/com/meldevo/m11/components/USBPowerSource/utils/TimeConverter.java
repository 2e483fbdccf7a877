/*
 * Converts whole-number times between the unit the component uses and the unit the device uses.
 * Each unit constant is an index into the seconds-per-unit table, and integer division truncates.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

public class TimeConverter extends BaseConverter implements IConverter {

	public static final int kSeconds = 0;
	public static final int kMinutes = 1;
	public static final int kHours = 2;
	
	/**
	 * Seconds per unit, indexed by kSeconds, kMinutes and kHours; constructor arguments outside
	 * 0..2 make conversions throw ArrayIndexOutOfBoundsException.
	 */
	private static final  int [] kConvertFactor = {1, 60, 3600};
	//Units are in seconds	 		

	// 
	// The componentUnit is the value the component expects
	// The deviceUnit is the value the device expects
	//
	private int theCompUnit = kSeconds;
	private int theDevUnit = kMinutes;
	
	
	public TimeConverter(int aCompUnit, int aDevUnit) {
		theCompUnit = aCompUnit;
		theDevUnit = aDevUnit;
	}

	public Object convertToComponentFormat(Object anObject) throws InvalidValueException {
		
		int out_value;
		
		// Null or non-Integer input throws InvalidValueException.
		if((anObject != null) && (anObject instanceof Integer)) {
			int in_value = (Integer)anObject;
			// Multiplying before dividing keeps precision: device 3 minutes to component seconds
			// gives 3*60/1 = 180.
			out_value = in_value * kConvertFactor[theDevUnit] / kConvertFactor[theCompUnit];
		}
		else 
			throw new InvalidValueException();
		
		return new Integer(out_value);
		
	}
	
	
	public Object convertToDeviceFormat(Object anObject) throws InvalidValueException {
		
		int out_value;
		
		if((anObject != null) && (anObject instanceof Integer)) {
			int in_value = (Integer)anObject;
			// Component 90 seconds to device minutes gives 90*1/60 = 1, truncated; dividing first
			// would give 0.
			out_value = in_value * kConvertFactor[theCompUnit] / kConvertFactor[theDevUnit];
		}
		else 
			throw new InvalidValueException();
		
		return new Integer(out_value);
	}

}
