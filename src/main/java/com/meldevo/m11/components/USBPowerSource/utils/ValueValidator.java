package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.components.USBPowerSource.Interfaces.IValueValidator;

/**
 * Accepts only values equal to an entry of the given array.
 */
public class ValueValidator extends BaseValidator implements IValueValidator {

	private Object [] theValuesArray;
	
	/**
	 * Constructor.
	 *
	 * @param	aValuesArray	The array of allowed values
	 */	
	public ValueValidator(Object [] aValuesArray) {
		theValuesArray = aValuesArray;
	}
	
	/**
	 * Returns the allowed object values.
	 *
	 * @return				The array of allowed values	
	 */		
	public Object [] getAllowedValues() {		
		return theValuesArray;
	}
	
	/**
	 * Validates if the specified value is allowed.
	 *
	 * @param	anObject	The value to verify
	 * @return				True if the object value is allowed, False otherwise
	 */		
	public boolean validateValue(Object anObject) {
		
		// Null is rejected before the loop, so equals is never called with null.
		if(anObject == null)
			return false;
		
		for(int i=0; i< theValuesArray.length; i++) {
			if(theValuesArray[i].equals(anObject))
				return true;
		}
		
		return false;
	}

	

}
