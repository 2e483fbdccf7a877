/*
 * Scales Integer values by ten to a fixed exponent in both directions. It multiplies on the way to
 * the component and divides on the way to the device, and each result is truncated toward zero by
 * the int cast.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

public class IntegerConverter extends BaseConverter implements IConverter 
{
  private Integer theExponent;
  
  public IntegerConverter(Integer anExponent)
  {
    theExponent = anExponent;
  }

  public Object convertToComponentFormat(Object anObject) 
                throws InvalidValueException
  {
    if (null == anObject || !(anObject instanceof Integer))
      throw new InvalidValueException();
    Double dValue = new Double(Math.pow(10, theExponent.doubleValue()));
    // The product is truncated to an int, so exponent 2 turns 12 into 1200 and exponent -1
    // turns 2305 into 230.
    Integer iValue = new Integer((int) (((Integer)anObject).intValue() * 
      dValue.doubleValue()));
    return iValue;
  }

  public Object convertToDeviceFormat(Object anObject)
                                      throws InvalidValueException
  {
    if (null == anObject || !(anObject instanceof Integer))
      throw new InvalidValueException();
    Double dValue = new Double(Math.pow(10, theExponent.doubleValue()));
    
    // Division also truncates: with exponent 2, 1250 becomes 12, which converts back to 1200, not
    // 1250. With exponent -1, 230 becomes 2300.
    Integer iValue = new Integer(
      (int) (((Integer)anObject).intValue() / dValue.doubleValue()));
    return iValue;
  }
}
