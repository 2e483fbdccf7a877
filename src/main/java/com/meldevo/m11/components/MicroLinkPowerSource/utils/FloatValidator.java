/*
 * Accepts a Float only if it lies within an inclusive minimum and maximum. The bounds are either
 * fixed at construction or read from the device translator by object id. A queried range is
 * fetched lazily on each validation until one query succeeds, after which it is kept.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.debug.M11Debug;

public class FloatValidator extends BaseValidator implements IValidator {

  private float theMax = 0;
  private float theMin = 0;
  private ObjectId theObjectId;
  private IDeviceTranslator theDT;
  /**
   * Set once the device range has been read; while it is false, every validation queries again.
   */
  private boolean theRangeSuccessfullyQuerriedFlag;

  /**
   * Constructor: for use when minimum and maximum values are provided by
   * the device. In this case these must be queried.
   *
   */
  public FloatValidator (IDeviceTranslator aDT, ObjectId anObjectId) {
  	theObjectId = anObjectId;
  	theDT = aDT;
  }

  /**
   * Constructor: for use when the minimum and maximum values are known in
   * advance.
   */
  public FloatValidator (float aMinValue, float aMaxValue) {
    theMax = aMaxValue;
    theMin = aMinValue;
  }

  public boolean validateValue(Object anObject) {
    boolean ret_flag;

    if ((anObject != null) && (anObject instanceof Float)) {
      // Refreshes the bounds before comparing; with the device constructor they stay at 0 and 0
      // until a query succeeds, so only 0 passes until then.
      determineMinMax();
      float new_value = ((Float)anObject).floatValue();
      if ((new_value < theMin) || (new_value > theMax)) {
        ret_flag = false;
        if (M11Debug.Critical) M11Debug.log("FloatValidator - discarding " + Float.toString(new_value) + ":" + theMin + ":" + theMax);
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
        Double[] min_max_pair = null;
        try {
            // A reply that is not a Double[] throws ClassCastException here, which is treated like
            // any other exception as a failed query.
            min_max_pair = (Double[])theDT.queryRange(theObjectId.toString());
        } catch (Exception e) {
        }

        if ((min_max_pair != null) && (min_max_pair.length == 2)) {
            theMin = min_max_pair[0].floatValue();
            theMax = min_max_pair[1].floatValue();

            theRangeSuccessfullyQuerriedFlag = true;
        }
    }
  }

}
