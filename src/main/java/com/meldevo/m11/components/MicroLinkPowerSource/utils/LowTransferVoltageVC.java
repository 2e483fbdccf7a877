package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

/**
 * Validator/Converter class for enumerated data types for the
 * low transfer voltage setting.
 * The value ranges supported by the device for this setting is too large.
 * This class provides a way to limit the range of selectable values.
 */
public class LowTransferVoltageVC extends StringValidatorConverter {
	/**
	 * The translator and object ID are kept here as well because initValuesMap is overridden below
	 * and needs them to query the range.
	 */
	private IDeviceTranslator theDT;
	private ObjectId theOID;

	private static final int kMaxAllowedValuesListSize = 20;

	/**
	 * Constructor
	 * 
	 * @param aDT
	 *            IDeviceTranslator interface required for querying of the
	 *            low transfer voltage range
	 * @param anOID
	 *            ObjectId for the low transfer voltage attribute
	 */
	public LowTransferVoltageVC(IDeviceTranslator aDT, ObjectId anOID) {
		super(aDT, anOID);

		theDT = aDT;
		theOID = anOID;
	}

	/**
	 * Set the step value to limit the number of allowed value list elements
	 * 
	 * @param aMinDeviceValue
	 *            Lowest allowed device value
	 * @param aMaxDeviceValue
	 *            Highest allowed device value
	 */
	protected void updateStepValue(int aMinDeviceValue, int aMaxDeviceValue) {
		// A negative step makes updateAllowedValues list values from the maximum down to the
		// minimum. For example, range 25 gives step -1 (26 values), range 30 gives -2 (16 values)
		// and range 60 gives -4 (16 values).
		int max_list_size = kMaxAllowedValuesListSize;
		int range = aMaxDeviceValue - aMinDeviceValue;
		int step_value = -1;

		// The range is small
		// Show all values in the range
		if (range <= max_list_size + 5) {
			step_value = -1;
		} else if (range <= 50) {
			// The range is at most 50
			// Show every second value in the range
			step_value = -2;
		} else if (range > 5 * max_list_size) {
			// The range is larger than 5 times the maximum list size:
			// decrease the max allowed values until a modulo operation yields
			// zero
			for (int max_size = max_list_size; max_size > 0; max_size--) {
				if (range % max_size == 0) {
					int divisor = range / max_size;
					step_value = -divisor;
					break;
				}
			}
		} else {
			// Show every fourth value in the range
			step_value = -4;
		}

		super.setStepValue(step_value);
	}

	/**
	 * Initialize the values map
	 */
	protected synchronized void initValuesMap() {

		// clear the existing values lists (if any)
		clearValueArrays();

		// link checks - interface proxies must be provided
		if ((theDT == null) || (theOID == null)) {
			return; // NOOP
		}

		try {
			// query the device translator for the range
			Double[] min_max_pair = (Double[]) theDT.queryRange(theOID
					.toString());

			// range is kosher
			if ((min_max_pair != null) && (min_max_pair.length == 2)) {
				// intValue truncates toward zero, so a range of 170.9 to 300.0 becomes 170 to 300.
				int min_value = min_max_pair[0].intValue();
				int max_value = min_max_pair[1].intValue();
				if (M11Debug.Development) {
					M11Debug.log("min " + min_value + " max " + max_value);
				}

				// set the step value to limit the number of allowed values
				updateStepValue(min_value, max_value);

				// update the allowed value map
				updateAllowedValues(min_value, max_value);
			}

		}
		// absorb all exceptions
		catch (Exception ex) {
			if (M11Debug.Development) {
				M11Debug.log(ex);
			}
		}
	}

	/**
	 * Convert object to the M11 component format
	 * 
	 * @param anObject
	 *            The device value to convert
	 * 
	 * @exception InvalidValueException
	 *                If the conversion could not be performed
	 */
	public Object convertToComponentFormat(IUsageData anObject)
			throws InvalidValueException {

		Object ret_val = null;
		// check values
		if (anObject == null) {
			throw new InvalidValueException("object null");
		}

		try {
			// A device value that falls between the listed steps has no exact match. The fallback
			// picks the largest listed value not above it, or the smallest listed value if it is
			// below all of them.
			ret_val = super.convertToComponentFormat(anObject);
		} catch (Exception e) {
			ret_val = getSmallConvertedValue(anObject);
			if (M11Debug.Development)
				M11Debug.log(e.getMessage() + " - chosen value = " + ret_val);
		}

		return ret_val;
	}

	/**
	 * Update the data
	 */
	public void updateData() {
		// Initialize the values map
		initValuesMap();
	}
};
