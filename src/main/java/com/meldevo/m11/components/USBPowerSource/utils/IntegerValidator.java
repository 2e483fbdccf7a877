package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValidator;

/**
 * Checks that an Integer lies within an inclusive range. The range is either fixed at construction
 * or read from the device for the given object id.
 */
public class IntegerValidator extends BaseValidator implements IValidator
{
  private int theMax = 0;
  private int theMin = 0;
  private ObjectId theObjectId;
  private IDeviceTranslator theDT;
  /**
   * Set only after a complete range arrives. Until then, every validation queries the device
   * again.
   */
  private boolean theRangeSuccessfullyQuerriedFlag;
  
  
  public IntegerValidator(int aMinValue, int aMaxValue)
  {
    theMax = aMaxValue;
    theMin = aMinValue;
  }

  
  public IntegerValidator(IDeviceTranslator aDT, ObjectId anObjectId)
  {
    theDT = aDT;
    theObjectId = anObjectId;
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
    if (anObject != null && anObject instanceof Integer)
    {
      // The range is fetched on first use, so construction never queries the device.
      determineMinMax();
      int new_value = ((Integer)anObject).intValue();
      if (new_value < theMin || new_value > theMax)
        return false;
      return true;
    }
    else
      return false;
  }
  
  
  private void determineMinMax()
  {
    // Before a successful query the range stays 0 to 0, so only 0 passes.
    if (!theRangeSuccessfullyQuerriedFlag && theDT != null 
        && theObjectId != null)
    {
      Integer[] min_max_pair = null;
      try
      {
        min_max_pair = (Integer[])theDT.queryRange(theObjectId.toString());
      }
      catch (Exception nsofx)
      {
      }
      if (min_max_pair != null && min_max_pair.length == 2)
      {
        theMin = min_max_pair[0].intValue();
        theMax = min_max_pair[1].intValue();
        theRangeSuccessfullyQuerriedFlag = true;
      }
    }
  }
}
