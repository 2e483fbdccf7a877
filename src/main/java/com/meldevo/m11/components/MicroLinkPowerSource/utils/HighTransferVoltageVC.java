package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

public class HighTransferVoltageVC extends StringValidatorConverter {
	/**
	 * largest divisor tried when choosing the step for ranges above 100
	 */
	private static final int kMaxAllowedValuesListSize = 20;
	private IDeviceTranslator theDT;
	private ObjectId theOID;

	
	/**
	 * Constructor.	
	 */
	public HighTransferVoltageVC (IDeviceTranslator aDT, ObjectId anObjectId) {
		// The same translator and OID go to the parent and are also kept here because this class
		// queries the range itself.
		super(aDT, anObjectId);
		
		theDT = aDT;
		theOID = anObjectId;
	}		
		
	/**
	 * This method is responsible for setting the step (difference between allowed values)
	 * based on the ranges returned from the device.
	 */
	protected void updateStepValue(int aMinDeviceValue, int aMaxDeviceValue) {
		int div;
		int stepValue = 1;

		//calculate range
		int range = aMaxDeviceValue - aMinDeviceValue;
		
		//if range is reasonably small then set step to be 1
		if (range <= 25) {
			stepValue = 1;
		}
		//if range is bigger then set step to be 2 - will still result in up to 26 values
		else if (range <= 50) {
			stepValue = 2;
		}
		//if range is bigger then set step to be 4 - will still result in up to 26 values
		else if (range <= 100) {
			stepValue = 4;
		}
		else {
			//range is big so use the largest divisor of the range not above
			//kMaxAllowedValuesListSize - the range will result in up to
			//kMaxAllowedValuesListSize+1 values, and it is divided equally
			for (div = kMaxAllowedValuesListSize; (div > 0); div--) {
				// Example: range 150 is not divisible by 20 down to 16, but by 15, giving step 10
				// and 16 values. A prime range such as 101 reaches div 1, giving a single step
				// from min to max.
				if (0 == (range % div)) {
					stepValue = range/div;
					break;
				}
			}
		}
		
		setStepValue(stepValue);
	}
	
	/**
	 * This method is used to initialize the allowed values from the range
	 * queried from the device.
	 */
	protected synchronized void initValuesMap() {
		// Synchronized so that concurrent refreshes do not interleave clearing and rebuilding the
		// values.
		clearValueArrays();
		Double[] min_max_pair = null;
		
		if ((theDT != null) && (theOID != null)) {
			try {
				min_max_pair = (Double [])theDT.queryRange(theOID.toString());

				if (min_max_pair != null && min_max_pair.length == 2) {
					
					// intValue truncates fractional bounds toward zero.
					int min_value = min_max_pair[0].intValue();
					int max_value = min_max_pair[1].intValue();
					if (M11Debug.Development) M11Debug.log("min " + min_value + " max " + max_value);
			        
					// The step is set first; updateAllowedValues receives only the bounds.
					updateStepValue(min_value, max_value);
					updateAllowedValues(min_value, max_value);
				}
			}
		// exceptions from the device are only logged
		catch (Exception ex) {
			if (M11Debug.Development) M11Debug.log(ex);
		}
		}
	}
	
	/**
	 * Convert to component format.
	 * Falls back to the nearest larger allowed value if the plain conversion fails.
	 * 
	 * @param anObject object representing the current string
	 * @return object in component format.
	 * @throws InvalidValueException is thrown if anObject is null.
	 */
	public Object convertToComponentFormat(IUsageData anObject)
				throws InvalidValueException 
	{
		Object ret_val = null;

		if (anObject == null) {
			throw new InvalidValueException("object null");
		}

		try {
			ret_val = super.convertToComponentFormat(anObject);
		}
		catch (Exception e){
			// Any failure of the plain conversion, not only an invalid value, falls back here.
			ret_val = getLargeConvertedValue(anObject);
			if (M11Debug.Development) M11Debug.log(e.getMessage() + " - chosen value = " + ret_val);
		}

		return ret_val;
	}

	/**
	 * Mark the data as invalid. This method causes new values to be queried to the device.
	 */
	public void updateData() {
		// Queries the device again on every call.
		initValuesMap();
	}

}
//End HighTransferVoltageVC

// ***** End of File *****
