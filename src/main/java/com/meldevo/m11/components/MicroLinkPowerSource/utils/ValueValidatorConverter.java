package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValueValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Validator/Converter class to allow for conversion of values according to a
 * validation map
 */
public class ValueValidatorConverter implements IValueValidator, IConverter
{

	// value maps
	private Object[] theValuesArray_m11 = null; // values to validate against
	/**
	 * The two arrays are parallel: entry i of the M11 array pairs with entry i of the device
	 * array. Lookups in both directions rely on this pairing and stop at the shorter length.
	 */
	private Object[] theValuesArray_dev = null; // values needed for conversion

	// device interfaces for querying
	private IDeviceTranslator theDT  = null;
	private ObjectId          theOID = null;

	// step value to indicate if only a selection of a particular set of values
	// obtained by querying the device should be added to the allowable values
	// list
	private int theValueStep;

	/**
	 * Constructor that takes a predefined map of allowable values
	 * 
	 * @param aValuesArray_m11
	 *            Allowable values in the M11 format
	 * @param aValuesArray_dev
	 *            Allowable values in the device format
	 */
	public ValueValidatorConverter(Object[] aValuesArray_m11,
			Object[] aValuesArray_dev)
	{
		// With a fixed map there is no translator, so initValuesMap clears the arrays and returns;
		// it must not run on this instance.
		super();

		// no step value
		theValueStep = 1;

		// set the value maps
		setValuesMap(aValuesArray_m11, aValuesArray_dev);
	}

	/**
	 * Constructor that allows dynamic allowable values queries from the device
	 * 
	 * @param aDT
	 *            IDeviceTranslator interface for running dynamic queries
	 * @param anOID
	 *            The ObjectId of the setting for which the validator/converter
	 *            is sought
	 */
	public ValueValidatorConverter(IDeviceTranslator aDT, ObjectId anOID)
	{
		// The value arrays stay null until first use, then are filled by querying the device
		// range.
		super();

		// no step value
		theValueStep = 1;

		// set the device parameters
		theDT = aDT;
		theOID = anOID;
	}

	/**
	 * Get the allowed values
	 */
	public Vector getAllowedValues()
	{
		if (theValuesArray_m11 == null)
		{
			initValuesMap();
		}

		if (theValuesArray_m11 == null)
		{
			return new Vector();
		}

		Vector value_vector = new Vector(theValuesArray_m11.length);

		for (int i = 0; i < theValuesArray_m11.length; i++)
		{
			value_vector.addElement(theValuesArray_m11[i]);
		}
		return value_vector;
	}

	/**
	 * Check if the object is valid
	 * 
	 * @param anObject
	 *            The object to check
	 */
	public boolean validateValue(Object anObject)
	{
		boolean ret_flag = false;

		if (anObject != null)
		{
			// Matching uses equals, so anObject must have the exact type and value of an M11
			// entry. If the map cannot be built, the result is false.
			if (theValuesArray_m11 == null)
			{
				initValuesMap();
			}
			if (theValuesArray_m11 != null)
			{
				for (int i = 0; (ret_flag == false)
						&& (i < theValuesArray_m11.length); i++)
				{
					if (theValuesArray_m11[i].equals(anObject))
					{
						ret_flag = true;
					}
				}
			}
		}

		return ret_flag;
	}

	/**
	 * Convert object to the device format
	 * 
	 * @param anObject
	 *            The Usage object to convert
	 * 
	 * @exception InvalidValueException
	 *                If the conversion could not be performed
	 */
	public Object convertToDeviceFormat(Object anObject)
			throws InvalidValueException
	{
		Object ret_val = null;

		// error!
		if (anObject == null)
		{
			throw new InvalidValueException();
		}

		if (theValuesArray_m11 == null)
			initValuesMap();

		if (theValuesArray_m11 == null)
		{
			throw new InvalidValueException();
		}

		for (int i = 0; (i < theValuesArray_m11.length)
				&& (i < theValuesArray_dev.length); i++)
		{
			if (anObject.equals(theValuesArray_m11[i]))
			{
				ret_val = theValuesArray_dev[i];
				break;
			}

		}
		if (ret_val == null)
		{
			throw new InvalidValueException(
					"No device value could be found for component value: "
							+ anObject.toString());
		}
		return ret_val;
	}

	/**
	 * Convert object to M11 component format
	 * 
	 * @param anObject
	 *            The Usage object to convert
	 * 
	 * @exception InvalidValueException
	 *                If the conversion could not be performed
	 * 
	 * @return the value of the input object converted to the M11 format
	 */
	public Object convertToComponentFormat(IUsageData anObject)
			throws InvalidValueException
	{

		Object ret_val = null;
		// error!
		if (anObject == null)
		{
			throw new InvalidValueException("object null");
		}
		if (theValuesArray_m11 == null)
		{
			initValuesMap();
		}
		if (theValuesArray_m11 == null)
		{
			throw new InvalidValueException("theValuesArray null");
		}

		int i = 0;
		while (i < theValuesArray_m11.length && i < theValuesArray_dev.length)
		{
			// Values are compared by toString, so an Integer device value 100 matches the usage
			// data "100".
			if (true == anObject.toString().equals(
					theValuesArray_dev[i].toString()))
			{
				ret_val = theValuesArray_m11[i];
				if (M11Debug.Development)
					M11Debug.log("OK " + ret_val);
				break;
			}
			i++;
		}
		if (ret_val == null)
		{
			throw new InvalidValueException(String.format(
					"No component value could be found for device value: %s",
					anObject.toString()));
		}
		return ret_val;

	}

	/**
	 * Initialize the values map and set any modifying factors
	 */
	protected void initValuesMap()
	{
		// clear the existing arrays
		theValuesArray_m11 = null;
		// If the query fails or the range is malformed, both arrays stay null. Each accessor then
		// retries the query on its next call.
		theValuesArray_dev = null;

		// link checks - interface proxies must be provided
		if ((theDT == null) || (theOID == null))
		{
			return; // NOOP
		}

		try
		{
			// query the device translator for the range
			Integer[] min_max_pair = (Integer[]) theDT.queryRange(theOID
					.toString());

			// range is kosher
			if ((min_max_pair != null) && (min_max_pair.length == 2))
			{
				int min_value = min_max_pair[0].intValue();
				int max_value = min_max_pair[1].intValue();

				// set the step value for the values map
				updateStepValue(min_value, max_value);

				// update the allowed value map
				updateAllowedValues(min_value, max_value);
			}

		}
		// absorb all exceptions
		catch (Exception ex)
		{
			if (M11Debug.Development)
			{
				M11Debug.log(ex);
			}
		}
	}

	/**
	 * Overloadable method to allow for step value update
	 * 
	 * @param aMinDeviceValue
	 *            Lowest allowable value received from the device
	 * @param aMaxDeviceValue
	 *            Highest allowable value received from the device
	 */
	protected void updateStepValue(int aMinDeviceValue, int aMaxDeviceValue)
	{
		// do nothing by default
	}

	/**
	 * Determine allowed values between specified minimum and maximum range
	 * 
	 * @param aMinDeviceValue
	 *            Lowest allowed value
	 * @param aMaxDeviceValue
	 *            Highest allowed value
	 */
	protected void updateAllowedValues(int aMinDeviceValue, int aMaxDeviceValue)
	{
		Object[] m11_values;

		// The step must be non-zero, because a zero step throws ArithmeticException in the
		// division below. For example, min 10, max 25 and step 4 give 10, 14, 18, 22 plus an extra
		// 25. Step -4 gives 25, 21, 17, 13 plus an extra 10.
		int step_value = getStepValue();
		int num_values;
		Integer[] dev_values;
		boolean add_extra_value;
		boolean list_from_max_to_min;
		int step_div;
		int cur_value;

		// set some defaults
		cur_value = aMinDeviceValue;
		step_div = step_value;
		list_from_max_to_min = false;

		// list from highest to lowest
		if (step_div < 0)
		{
			step_div = -step_value;
			cur_value = aMaxDeviceValue;
			list_from_max_to_min = true;
		}

		// add an extra value if the range is not exactly divisible by the step
		// value
		num_values = ((aMaxDeviceValue - aMinDeviceValue) / step_div) + 1;
		add_extra_value = (((aMaxDeviceValue - aMinDeviceValue) % step_div) != 0);

		// allocate the device values array
		if (add_extra_value)
		{
			dev_values = new Integer[num_values + 1];

			// insert the value at the correct index depending on if we do the
			// list
			// from max to min
			if (list_from_max_to_min)
			{
				// The extra endpoint is stored past the last index the loop fills, so the loop
				// never overwrites it.
				dev_values[num_values] = aMinDeviceValue;
			}
			else
			{
				dev_values[num_values] = aMaxDeviceValue;
			}
		}
		else
		{
			dev_values = new Integer[num_values];
		}

		// populate the values array
		for (int i = 0; i < num_values; i++)
		{
			// set the value
			dev_values[i] = new Integer(cur_value);

			// update the value
			cur_value += step_value;
		}

		// translate the device values into the component format
		m11_values = convertAllowedFormat(dev_values);

		// update the values map
		setValuesMap(m11_values, dev_values);
	}

	protected void setValuesMap(Object[] aValuesArray_m11,
			Object[] aValuesArray_dev)
	{
		theValuesArray_m11 = aValuesArray_m11;
		theValuesArray_dev = aValuesArray_dev;
	}

	protected void setStepValue(int aValueStep)
	{
		theValueStep = aValueStep;
	}

	protected int getStepValue()
	{
		return theValueStep;
	}

	protected Object[] convertAllowedFormat(Object[] anObjectList)
	{
		// dummy - descendants can override
		return anObjectList;
	}

	/**
	 * Clearing the arrays forces a new device query on the next lookup.
	 */
	protected void clearValueArrays()
	{
		theValuesArray_m11 = null;
		theValuesArray_dev = null;
	}

	/**
	 * This returns the largest listed value not above the input, or the smallest listed value if
	 * the input is below all of them. For example, input 19 against 25, 21, 17, 13, 10 gives 17.
	 */
	protected Object getSmallConvertedValue(IUsageData anObject)
			throws InvalidValueException
	{
		Object ret_val = null;
		// error!
		if (anObject == null)
		{
			throw new InvalidValueException("object null");
		}
		if (theValuesArray_m11 == null)
		{
			initValuesMap();
		}
		if (theValuesArray_m11 == null)
		{
			throw new InvalidValueException("theValuesArray null");
		}
		try
		{
			// The list order is detected by comparing its first and last entries, so a one-entry
			// list takes the descending branch. A non-numeric or empty list ends in the exception
			// below.
			if (Long.parseLong(theValuesArray_m11[0].toString()) < Long
					.parseLong(theValuesArray_m11[theValuesArray_m11.length - 1]
							.toString()))
			{
				for (int i = theValuesArray_m11.length - 1; i >= 0; i--)
				{
					if (Long.parseLong(anObject.toString()) < Long
							.parseLong(theValuesArray_m11[i].toString()))
					{
						continue;
					}
					else
					{
						ret_val = theValuesArray_m11[i];
						if (M11Debug.Development)
							M11Debug.log("OK " + ret_val);
						break;
					}
				}
				if (ret_val == null)
				{
					ret_val = theValuesArray_m11[0];
				}
			}
			else
			{
				for (int i = 0; i < theValuesArray_m11.length; i++)
				{
					if (Long.parseLong(anObject.toString()) < Long
							.parseLong(theValuesArray_m11[i].toString()))
					{
						continue;
					}
					else
					{
						ret_val = theValuesArray_m11[i];
						if (M11Debug.Development)
							M11Debug.log("OK " + ret_val);
						break;
					}
				}
				if (ret_val == null)
				{
					ret_val = theValuesArray_m11[theValuesArray_m11.length - 1];
				}
			}
		}
		catch (Exception e)
		{
			if (M11Debug.Development)
				M11Debug.log(e);
		}
		if (ret_val == null)
		{
			throw new InvalidValueException("return Null " + anObject.toString());
		}
		return ret_val;
	}

	/**
	 * This returns the smallest listed value not below the input, or the largest listed value if
	 * the input is above all of them. For example, input 19 against 10, 14, 18, 22, 25 gives 22.
	 */
	protected Object getLargeConvertedValue(IUsageData anObject)
			throws InvalidValueException
	{
		Object ret_val = null;
		// error!
		if (anObject == null)
		{
			throw new InvalidValueException("object null");
		}
		if (theValuesArray_m11 == null)
		{
			initValuesMap();
		}
		if (theValuesArray_m11 == null)
		{
			throw new InvalidValueException("theValuesArray null");
		}
		try
		{
			if (Long.parseLong(theValuesArray_m11[0].toString()) < Long
					.parseLong(theValuesArray_m11[theValuesArray_m11.length - 1]
							.toString()))
			{
				for (int i = 0; i < theValuesArray_m11.length; i++)
				{
					if (Long.parseLong(anObject.toString()) > Long
							.parseLong(theValuesArray_m11[i].toString()))
					{
						continue;
					}
					else
					{
						ret_val = theValuesArray_m11[i];
						if (M11Debug.Development)
							M11Debug.log("OK " + ret_val);
						break;
					}
				}
				if (ret_val == null)
				{
					ret_val = theValuesArray_m11[theValuesArray_m11.length - 1];
				}
			}
			else
			{
				for (int i = theValuesArray_m11.length - 1; i >= 0; i--)
				{
					if (Long.parseLong(anObject.toString()) > Long
							.parseLong(theValuesArray_m11[i].toString()))
					{
						continue;
					}
					else
					{
						ret_val = theValuesArray_m11[i];
						if (M11Debug.Development)
							M11Debug.log("OK " + ret_val);
						break;
					}
				}
				if (ret_val == null)
				{

					ret_val = theValuesArray_m11[0];
				}
			}
		}
		catch (Exception e)
		{
			if (M11Debug.Development)
				M11Debug.log(e);
		}
		if (ret_val == null)
			throw new InvalidValueException("return Null " + anObject.toString());
		return ret_val;
	}
}
