/*
 * Accepts a value only when it is a String split by dots into segments that each pass
 * DataObjectUtils.isAlphaNumericString, and whose segment count equals the count given at
 * construction.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.components.MicroLinkPowerSource.DataObjectUtils;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

public class FWRevValidator extends BaseValidator implements IValidator {
  /**
   * Required count; a passing string always has at least one segment, so 0 rejects every value.
   */
  private int theNumberOfSegments = 0;

  public FWRevValidator(int aSegmentCount) {
     theNumberOfSegments = aSegmentCount;
  }

  public boolean validateValue(Object anObject) {
    boolean ret_flag = true;

    if ((anObject != null) && (anObject instanceof String)) {
      String test_value = (String)anObject;
      int segment_cnt = 0;
      int last_index = 0;
      String segment_str = null;
      int dot_index = test_value.indexOf('.');

      while ((dot_index != -1) && (ret_flag)) {
        // Number of dots must be segment_cnt -1
        segment_str = test_value.substring(last_index, dot_index);

        if (!DataObjectUtils.isAlphaNumericString(segment_str)) {
          ret_flag = false;
        }
        else {
          segment_cnt++;
          last_index = dot_index+1;
          dot_index = test_value.indexOf('.', dot_index+2);
        }
      }

      if (ret_flag) {
        // The text after the last dot, or the whole string if it has no dot, is the final segment.
        segment_str = test_value.substring(last_index);

        if (!DataObjectUtils.isAlphaNumericString(segment_str)) {
          ret_flag = false;
        }
        else {
          segment_cnt++;

          // Example: "1.2.3" gives segments 1 and 2 in the loop plus 3 here, so it passes only
          // when 3 segments are required.
          if (segment_cnt != theNumberOfSegments) {
            ret_flag = false;
          }
        }
      }
    } else {
      //if anObj is not a String, it fails the test
      ret_flag = false;
    }

    return ret_flag;
  }
}
