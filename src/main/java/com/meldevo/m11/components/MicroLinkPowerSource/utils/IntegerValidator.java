/*
 * Accepts an Integer only if it lies within an inclusive range. The range is either fixed at
 * construction or queried from the device translator by object id. The query is repeated on each
 * validation until it succeeds once, and its result may come back as Integer[] or Double[].
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.debug.M11Debug;

public class IntegerValidator extends BaseValidator implements IValidator {

  private int theMax = 0;
  private int theMin = 0;
  private ObjectId theObjectId;
  private IDeviceTranslator theDT;
  /**
   * True after a two-element range has been stored; it is never reset, so later range changes on
   * the device are not picked up.
   */
  private boolean theRangeSuccessfullyQuerriedFlag;

  /**
   * Constructor: for use when minimum and maximum values are provided by
   * the device. In this case they must be queried.
   *
   */
  public IntegerValidator (IDeviceTranslator aDT, ObjectId anObjectId) {
  	theDT = aDT;
  	theObjectId = anObjectId;
  }

  /**
   * Constructor: for use when the minimum and maximum values are known in
   * advance.
   */
  public IntegerValidator (int aMinValue, int aMaxValue) {
    theMax = aMaxValue;
    theMin = aMinValue;
  }

  public boolean validateValue(Object anObject) {
  	boolean ret_flag;

    if ((anObject != null) && (anObject instanceof Integer)) {
      // With the device constructor and no successful query yet, both bounds are 0, so only 0
      // passes.
      determineMinMax();
      int new_value = ((Integer)anObject).intValue();

      if ((new_value < theMin) || (new_value > theMax)) {
        ret_flag = false;
      }
      else {
        ret_flag = true;
      }
    }
    else {
      ret_flag = false;
    }

    return ret_flag;
  }

  private void determineMinMax() {
    if ((theRangeSuccessfullyQuerriedFlag == false) && (theDT != null) &&
        (theObjectId != null)) {
      Integer[] min_max_pair = null;
      Object range = null;
      try {
        range = theDT.queryRange(theObjectId.toString());

        if (range instanceof Integer[]) {
          min_max_pair = (Integer[])range;
        }
        else if (range instanceof Double[]) {
          Double[] dbl_min_max_pair = (Double[])range;

          if ((dbl_min_max_pair != null) && (dbl_min_max_pair.length == 2)) {
            min_max_pair = new Integer[2];
            // Double bounds are truncated toward zero, so a range of 89.9 to 140.6 becomes 89 to
            // 140.
            min_max_pair[0] = new Double(dbl_min_max_pair[0].doubleValue()).intValue();
            min_max_pair[1] = new Double(dbl_min_max_pair[1].doubleValue()).intValue();
          }
        }
      } catch (Exception e) {
        if (M11Debug.Development) M11Debug.log("Exception: " + e.getMessage());
      }

      // An Integer[] whose length is not 2, a Double[] that could not be converted, or a failed
      // query leaves the bounds unchanged, and the next validation tries again.
      if ((min_max_pair != null) && (min_max_pair.length == 2)) {
        theMin = min_max_pair[0].intValue();
        theMax = min_max_pair[1].intValue();

        theRangeSuccessfullyQuerriedFlag = true;
      }
    }
  }
}

// ***** End of File *****
