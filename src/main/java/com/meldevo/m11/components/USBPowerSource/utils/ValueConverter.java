package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

/**
 * Maps values between two parallel arrays by index: component entry i pairs with device entry i.
 */
public class ValueConverter extends BaseConverter implements IConverter {

	// 
	// The componentValuesArray is the list of the values the component expects
	// The deviceValuesArray is the list of the values the device expects
	//
	private Object [] theComponentValuesArray;
	private Object [] theDeviceValuesArray;	
	
	
	/**
	 * Constructor.
	 *
	 * @param	aComponentValuesArray	Component's list of values
	 * @param	aDeviceValuesArray		Device's list of values
	 */	
	public ValueConverter(Object [] aComponentValuesArray, Object [] aDeviceValuesArray) {
		theComponentValuesArray = aComponentValuesArray;
		theDeviceValuesArray = aDeviceValuesArray;
	}

	/**
	 * Converts from the component format to the device format.
	 *
	 * @param	anObject	Object in component format
	 * @return				Object in device format
	 * @exception InvalidValueException		Value is undefined for the conversion.
	 */		
	public Object convertToDeviceFormat(Object anObject) throws InvalidValueException {

		// Only the shorter array's length is searched, and the first equal entry wins. anObject
		// must not be null.
		for(int i = 0; i < theComponentValuesArray.length && i < theDeviceValuesArray.length; i++) {
			if(anObject.equals(theComponentValuesArray[i]))
				return theDeviceValuesArray[i];
		}
						
		throw new InvalidValueException();			
	}
	
	/**
	 * Converts from the device format to the component format.
	 *
	 * @param	anObject	Object in device format
	 * @return				Object in component format	
	 * @exception InvalidValueException		Value is undefined for the conversion.
	 */		
	public Object convertToComponentFormat(Object anObject) throws InvalidValueException {
		// This is the reverse lookup: a device value repeated in the array always maps to its
		// first component partner.
		for(int i = 0; i < theComponentValuesArray.length && i < theDeviceValuesArray.length; i++) {
			if(anObject.equals(theDeviceValuesArray[i]))
				return theComponentValuesArray[i];
		}
						
		throw new InvalidValueException();
		
	}

}
