package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValueValidator;

/**
 * Validates and converts values through two index-paired arrays. They are either given directly or
 * built lazily from the range the device translator reports for the object id.
 */
public class ValueValidatorConverter implements  IValueValidator, IConverter {

	private Object [] theValuesArray_m11 = null;
	private Object [] theValuesArray_dev = null;
	private IDeviceTranslator theDT = null;
	private ObjectId theOID = null;
	
	private int theValueStep = 1;
	
	public ValueValidatorConverter(Object [] aValuesArray_m11, Object [] aValuesArray_dev) {
		setValuesMap(aValuesArray_m11, aValuesArray_dev);
	}

	public ValueValidatorConverter(IDeviceTranslator aDT, ObjectId anOID) {
		theDT = aDT;
		theOID = anOID;
	}
	
	/**
	 * Returns the allowed object values.
	 *
	 * @return				Array of allowed values
	 */				
	public Object [] getAllowedValues() {
		// The list is built on first use. While it stays null, every call queries the device
		// again.
		if(theValuesArray_m11 == null) {
			initValuesMap();
		}
		
		return theValuesArray_m11;
	}
	
	/**
	 * Validates if the specified value is allowed.
	 *
	 * @param	anObject	The value to verify
	 * @return				True if the object value is allowed, False otherwise
	 */				
	public boolean validateValue(Object anObject) {
		boolean ret_flag = false;
		
		if(anObject != null) {
			if(theValuesArray_m11 == null) {
				initValuesMap();
			}
			
			if(theValuesArray_m11 != null) {
				for(int i=0; !ret_flag && i< theValuesArray_m11.length; i++) {
					if(theValuesArray_m11[i].equals(anObject)) {
						ret_flag = true;
					}
				}
			}
		}
		
		
		return ret_flag;
	}
	
	/**
	 * Converts from the component format to the device format.
	 *
	 * @param	anObject	Object in component format
	 * @return				Object in device format
	 * @exception			InvalidValueException Thrown if the value is not supported or part of the allowed value list
	 */		
	public Object convertToDeviceFormat(Object anObject) throws InvalidValueException {
		Object ret_val = null;
		
		if(anObject == null) {
			throw new InvalidValueException();
		}
		
		if(theValuesArray_m11 == null) {
			initValuesMap();
		}
		
		// The range query can fail and leave the map empty, so check again after the init attempt.
		if(theValuesArray_m11 == null) {
			throw new InvalidValueException();
		}
		
		for(int i = 0; i < theValuesArray_m11.length && i < theValuesArray_dev.length; i++) {
			if(anObject.equals(theValuesArray_m11[i])) {
				ret_val = theValuesArray_dev[i];
				break;
			}
		}
			
		if(ret_val == null) {
				throw new InvalidValueException();
		}
		
		return ret_val;
	}
	
	/**
	 * Converts from the device format to the component format.
	 *
	 * @param	anObject	Object in device format
	 * @return				Object in component format
	 * @exception			InvalidValueException Thrown if the value is not supported or part of the allowed value list
	 */				
	public Object convertToComponentFormat(Object anObject) throws InvalidValueException {
		Object ret_val = null;
		
		if(anObject == null) {
			throw new InvalidValueException();
		}
		
		if(theValuesArray_m11 == null) {
			initValuesMap();
		}
		
		if(theValuesArray_m11 == null) {
			throw new InvalidValueException();
		}
		
		for(int i = 0; i < theValuesArray_m11.length && i < theValuesArray_dev.length; i++) {
			if(anObject.equals(theValuesArray_dev[i])) {
				ret_val = theValuesArray_m11[i];
				break;
			}
		}
			
		if(ret_val == null) {
				throw new InvalidValueException();
		}
		
		return ret_val;
	}
	
	/**
	 * Initializes the list of allowed values based on the min and max values
	 * returned by the device.
	 */		
	protected void initValuesMap() {
		
		// The map is cleared first, so a failed query leaves it empty instead of stale.
		theValuesArray_m11 = null;
		theValuesArray_dev = null;
		
		if((theDT != null) && (theOID != null)) {
			
			try {
				// The device reply must be exactly two Integers, minimum then maximum.
				Integer[] min_max_pair = (Integer[])theDT.queryRange(theOID.toString());
				
				if((min_max_pair != null) && (min_max_pair.length == 2)) {
					int min_value = (int)min_max_pair[0];
					int max_value = (int)min_max_pair[1];
					
					// The step hook runs first, so a subclass can derive the step from the range
					// before the values are built.
					updateStepValue(min_value, max_value);
					updateAllowedValues(min_value, max_value);																			
				}
			}
			catch (Exception ex) {
				
			}
		}			
	}
	
	/**
	 * Updates the step value based on the query range min and max value.
	 *
	 * @param	aMinDeviceValue	Device minimum value
	 * @param	aMaxDeviceValue	Device maximum value
	 */		
	protected void updateStepValue(int aMinDeviceValue, int aMaxDeviceValue) {
		// Does nothing here; subclasses may override it to change the step.
		return;
	}
	
	/**
	 * Updates the allowed values based on this step, min and max values.
	 *
	 * @param	aMinDeviceValue	Device minimum value
	 * @param	aMaxDeviceValue	Device maximum value
	 */		
	protected void updateAllowedValues(int aMinDeviceValue, int aMaxDeviceValue) {
		
		int step_value = getStepValue();
		int cur_value = aMinDeviceValue;
		int step_div = step_value;
		
		// A negative step walks down from the maximum instead of up from the minimum.
		if(step_div < 0) {
			step_div = -step_value;
			cur_value = aMaxDeviceValue;
		}
		
		// The count is truncated. With min 0, max 9 and step 2 there are 5 values, 0 to 8. With
		// step -2 they are 9, 7, 5, 3, 1.
		int num_values =(aMaxDeviceValue - aMinDeviceValue)/step_div + 1;
		
		Integer[] dev_values = new Integer[num_values];			
		
		for(int i = 0; i< num_values; i++) {
			dev_values[i] = new Integer(cur_value);
			cur_value += step_value;
		}
		
		// Device values are built first; the component list is derived from them, so index i still
		// pairs the two.
		Object[] m11_values = convertAllowedFormat(dev_values);
		
		setValuesMap(m11_values, dev_values);
	}
	
	/**
	 * Sets the list of allowed values.
	 *
	 * @param	aValuesArray_m11	The list of values to be used by the component
	 * @param	aValuesArray_dev	The list of values to be used by the device
	 */			
	protected void setValuesMap(Object [] aValuesArray_m11, Object [] aValuesArray_dev) {
		theValuesArray_m11 = aValuesArray_m11;
		theValuesArray_dev = aValuesArray_dev;
	}
	
	/**
	 * Sets the value step.
	 *
	 * @param	aValueStep	The value step to be used.
	 */			
	protected void setStepValue(int aValueStep) {
		theValueStep = aValueStep;
	}
	
	/**
	 * Returns the value step.
	 *
	 * @return	The value step
	 */			
	protected int getStepValue() {
		return theValueStep;
	}
	
	/**
	 * Converts the specified object list to different object representations.
	 *
	 * @param	anObjectList	The object list to be converted
	 * @return	The converted object list
	 */				
	protected Object[] convertAllowedFormat(Object [] anObjectList) {
		// Identity by default; subclasses override it to change the component representation.
		return anObjectList;
	}

}
