/*
 * Maps an Integer device value to a Boolean that is true only when every bit of the configured
 * mask is set, and maps a Boolean back to either the mask or zero. When built with the two arrays,
 * a ValueConverter is chained after the flag on the way in and before it on the way out, so
 * component values need not be Boolean.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

public class BitmaskConverter extends BaseConverter implements IConverter 
{
  private int theBitmask = 0;
  private IConverter theCompVC = null;
  
  
  public BitmaskConverter(int aBitmask)
  {
    theBitmask = aBitmask; 
  }
  
  
  public BitmaskConverter(int aBitmask,
                          Object[] aComponentValuesArray,
                          Object[] aBooleanValuesArray)
  {
    this(aBitmask);
    theCompVC = new ValueConverter(aComponentValuesArray,
                                   aBooleanValuesArray);
  }


  public Object convertToComponentFormat(Object anObject) throws InvalidValueException
  {
    if (anObject == null || !(anObject instanceof Integer))
      throw new InvalidValueException();
    Object ret_flag = Boolean.FALSE;
    int dev_value = ((Integer)anObject).intValue();
    // With mask 0x6, the value 0x7 gives TRUE and 0x2 gives FALSE; a mask of 0 matches any value.
    if ((dev_value & theBitmask) == theBitmask)
      ret_flag = Boolean.TRUE;
    if (theCompVC != null)
      ret_flag = theCompVC.convertToComponentFormat(ret_flag);
    return ret_flag;
  }


  public Object convertToDeviceFormat(Object anObject) throws InvalidValueException
  {
    // This runs before the type check so that the chained converter can turn a component value
    // back into the Boolean tested below.
    if (theCompVC != null)
      anObject = theCompVC.convertToDeviceFormat(anObject);
    if (anObject == null || !(anObject instanceof Boolean))
      throw new InvalidValueException();
    Integer ret_mask;
    if (((Boolean)anObject).booleanValue())
      ret_mask = new Integer(theBitmask);
    else
      ret_mask = new Integer(0);
    return ret_mask;
  }
}
