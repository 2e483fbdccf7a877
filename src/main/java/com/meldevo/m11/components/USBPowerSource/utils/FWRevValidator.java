package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.components.USBPowerSource.DataObjectUtils;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValidator;

/**
 * Accepts a String made of exactly the configured number of dot-separated segments. Each segment
 * must pass DataObjectUtils.isAlphaNumericString.
 */
public class FWRevValidator extends BaseValidator implements IValidator 
{
  private int theNumberOfSegments = 0;
  
  public FWRevValidator(int aSegmentCount)
  {
    theNumberOfSegments = aSegmentCount;
  }
  
  /**
   * Performs validation specific to this implementation.  The method is
   * responsible for providing validation for whatever object type is being
   * tested.
   * 
   * @param anObject The object for which the wrapped value should be
   *                 validated.
   * @return boolean True if the value is valid; false otherwise.
   * 
   */
  public boolean validateValue(Object anObject)
  {
    boolean ret_flag = true;
    if (anObject != null && anObject instanceof String)
    {
      String test_value = (String)anObject;
      int segment_cnt = 0;
      int dot_index;
      int last_index = 0;
      String segment_str = null;
      dot_index = test_value.indexOf('.');
      // Stops at the first failing segment. Each passing segment moves the start past its dot.
      while (dot_index != -1 && ret_flag)
      {
        segment_str = test_value.substring(last_index, dot_index);
        if (!DataObjectUtils.isAlphaNumericString(segment_str))
          ret_flag = false;
        else
        {
          segment_cnt++;
          last_index = dot_index + 1;
          dot_index = test_value.indexOf('.', last_index + 1);
        }
      }
      // The text after the last dot, or the whole string if there is no dot, is the final segment.
      // With a count of 3, "1.2.3" passes and "1.2" fails.
      if (ret_flag)
      {
        segment_str = test_value.substring(last_index);
        if (!DataObjectUtils.isAlphaNumericString(segment_str))
          ret_flag = false;
        else
        { 
          segment_cnt++;
          if (segment_cnt != theNumberOfSegments)
            ret_flag = false;
        }
      }
    }
    else
      ret_flag = false;
    return ret_flag;
  }
}
