package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValueValidator;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Validation of delay data types, provided as string.
 * The allowed values are either given on construction or
 * built from a minimum, maximum and step.
 * Allowed values vector contains Strings representing
 * the allowed values for the given delay data
 * quantity.
 *
 */

public class DelayStringValidator implements IValueValidator {

  /**
   * Array containing the allowed values.
   * The values are represented in the user format.
   */
  private Object[] theValuesArray_m11 = null;

  /**
   * Allowed values minimum delay value.
   */
  private int theMin;

  /**
   * Allowed values maximum delay value.
   */
  private int theMax;

  /**
   * Allowed values step.
   * determines the delay between two adjacent data values.
   */
  private int theStep;

  /**
   * Constructor.
   * Uses the given array as the allowed values.
   */
  public DelayStringValidator(Object[] aValuesArray_m11) {
	  theValuesArray_m11 = aValuesArray_m11;
  }
  
  /**
   * Nothing is computed here; the allowed values are built from min, max and step on first use.
   */
  public DelayStringValidator(int aMin, int aMax, int aStep) {
	  theMin = aMin;
	  theMax = aMax;
	  theStep = aStep;
  }

  /**
   * Returns a new Vector on each call, so changing it does not change the allowed values.
   */
  public Vector getAllowedValues() {
	if (theValuesArray_m11  == null) {
		initValuesMap();
	}

	if (theValuesArray_m11 == null) {
		return new Vector();
	}

    Vector value_vector = new Vector(theValuesArray_m11.length);

    for (int i = 0; i < theValuesArray_m11.length; i++) {
      value_vector.addElement(theValuesArray_m11[i]);
    }

    return value_vector;
  }

	/**
	 * Returns the first allowed value not below aValue, or the last one if aValue exceeds them
	 * all; e.g. with "0", "30", "60", "90", "45" gives "60" and "120" gives "90". Null,
	 * non-numeric input or values not yet built give null.
	 */
	public String getLargeAllowedValue(String aValue) {
		String ret_value = null;

		if (aValue != null) {
			try {
				for (int i = 0; i < theValuesArray_m11.length; i++) {
					if (Integer.parseInt(aValue) <= Integer.parseInt((String)theValuesArray_m11[i])) {
						ret_value = (String)theValuesArray_m11[i];
						break;
					}
					else if (ret_value == null) {
						ret_value = (String)theValuesArray_m11[theValuesArray_m11.length-1];
					}
				}
			}
			catch (Exception e) {
				if (M11Debug.Development) M11Debug.log(aValue + ", " + e.toString());
			}
		}

		if (M11Debug.Development) M11Debug.log(aValue + ", " + ret_value);

		return ret_value;
	}

  protected void initValuesMap() {

    Integer[] dev_values = null;
	int cur_value;
	int step_div;

	// Only a rising range with a step above 1 is expanded; otherwise the array stays null, so no
	// value validates and getAllowedValues is empty.
	if ((theMin < theMax) && (theStep > 1)) {
		theValuesArray_m11 = null;
	    try {
			cur_value = theMin;
			step_div = theStep;
			if (step_div < 0) {
				step_div = -theStep;
				cur_value = theMax;
			}
			// Example: min 0, max 90, step 30 gives 4 values: 0, 30, 60, 90.
			int num_values = ((theMax-theMin)/step_div) + 1;
			dev_values = new Integer[num_values];

			for (int i = 0; i < num_values; i++) {
				dev_values[i] = new Integer(cur_value);
				cur_value += theStep;
			}

			// Stored as Strings, so validateValue matches only equal String arguments; an Integer
			// never matches.
			theValuesArray_m11  = convertAllowedFormat(dev_values);
	    }
	    catch (Exception ex) {
	       if (M11Debug.Development) M11Debug.log(ex);
	    }
	}
	else {
	       if (M11Debug.Critical) M11Debug.log("Can't create allowed value ");
	}
  }

  protected Object[] convertAllowedFormat(Object[] anObjectList) {
    String[] ret_list = null;

    if (anObjectList != null) {
      ret_list = new String[anObjectList.length];
      for (int i = 0; i < ret_list.length; i++) {
        ret_list[i] = anObjectList[i].toString();
      }
    }

    return ret_list;
  }

  public boolean validateValue(Object anObject) {
    boolean ret_flag = false;

    if (anObject != null) {
	  if (theValuesArray_m11 == null) {
	    initValuesMap();
	  }

      if (theValuesArray_m11 != null) {
        for (int i = 0; !ret_flag && (i < theValuesArray_m11.length); i++) {
          if (theValuesArray_m11[i].equals(anObject)) {
            ret_flag = true;
          }
        }
      }
    }
    return ret_flag;
  }

}
