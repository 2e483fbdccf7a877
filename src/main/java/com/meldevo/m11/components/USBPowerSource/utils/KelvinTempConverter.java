/*
 * Adds a Kelvin-to-Celsius shift on top of the power-of-ten scaling it inherits. Incoming values
 * are scaled first and then reduced by the offset; outgoing values have the offset added first and
 * are then scaled back.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;

public class KelvinTempConverter extends FloatConverter 
{
  public static final float cKelvinOffset = 273.1f;

  
  public KelvinTempConverter(Integer anExponent)
  {
    super(anExponent);
  }
  
  
  public Object convertToComponentFormat(Object anObject)
                                         throws InvalidValueException
  {
    // Scaling must come before the subtraction because the offset is in whole degrees: with
    // exponent -1, 2981 becomes 298.1 and then about 25.0.
    anObject = super.convertToComponentFormat(anObject);
    if (anObject == null || !(anObject instanceof Float))
      throw new InvalidValueException();
    float kelvin_value = ((Float)anObject).floatValue();
    Float celcius_value = new Float(kelvin_value - cKelvinOffset);
    return celcius_value;
  }
  
  
  public Object convertToDeviceFormat(Object anObject)
                                      throws InvalidValueException
  {
    if (anObject == null || !(anObject instanceof Float))
      throw new InvalidValueException();
    float celcius_value =  ((Float)anObject).floatValue();
    Float kelvin_value = new Float(celcius_value + cKelvinOffset);
    return super.convertToDeviceFormat(kelvin_value);
  }
}
