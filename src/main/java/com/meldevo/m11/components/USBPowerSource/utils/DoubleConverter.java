/*
 * Scales a raw Integer device reading by ten to the power of a fixed exponent to give a Double.
 * The reverse step multiplies by ten to the negated exponent and rounds to the nearest int.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

public class DoubleConverter extends BaseConverter implements IConverter 
{
  private Integer theExponent;
  
  public DoubleConverter(Integer anExponent)
  {
    theExponent = anExponent;
  }

  public Object convertToComponentFormat(Object anObject) throws InvalidValueException
  {
    if (null == anObject || !(anObject instanceof Integer))
      throw new InvalidValueException();
    // With exponent -1 the factor is 0.1, so 2305 becomes about 230.5.
    Double power = new Double(Math.pow(10, theExponent.doubleValue()));
    
    Double dValue = new Double(((Integer)anObject).doubleValue() * 
      power.doubleValue());
    return dValue;
  }

  public Object convertToDeviceFormat(Object anObject)
                                      throws InvalidValueException
  {
    if (null == anObject || !(anObject instanceof Double))
      throw new InvalidValueException();
    Double dValue = new Double(
        Math.pow(10, theExponent.doubleValue() * -1));
    
    // The value is rounded, not truncated: with exponent -1, 23.06 becomes about 230.6 and is sent
    // as 231.
    Integer iValue = new Integer((int) Math.round(
        ((Double)anObject).doubleValue() * dValue.doubleValue()));
    return iValue;
  }
}
