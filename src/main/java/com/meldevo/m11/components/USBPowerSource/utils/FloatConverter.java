/*
 * Scales an Integer device reading by ten to a fixed exponent to give a Float, and reverses it.
 * The reverse step divides out the scale and rounds to the nearest Integer.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

public class FloatConverter extends BaseConverter implements IConverter 
{
  private Integer theExponent;
  
  
  public FloatConverter(Integer anExponent)
  {
    theExponent = anExponent;
  }


  public Object convertToComponentFormat(Object anObject) throws InvalidValueException
  {
    if (null == anObject || !(anObject instanceof Integer))
      throw new InvalidValueException();
    Double dValue = new Double(
      Math.pow(10, theExponent.doubleValue()));
    // The scale is narrowed to float before the multiply, so the product has only float precision;
    // with exponent -2, 1234 becomes about 12.34.
    Float fValue = new Float(((Integer)anObject).floatValue() *
      dValue.floatValue());
    return fValue;
  }


  public Object convertToDeviceFormat(Object anObject)
                                      throws InvalidValueException
  {
    if (null == anObject || !(anObject instanceof Float))
      throw new InvalidValueException();
    Double dValue = new Double(
      Math.pow(10, theExponent.doubleValue() * -1));
    
    // Math.round on a float returns an int, so no cast is needed; with exponent -2, 12.34f becomes
    // about 1234.0 and rounds to 1234.
    Integer iValue = new Integer(
      Math.round(((Float)anObject).floatValue() * dValue.floatValue()));
    return iValue;
  }
}
