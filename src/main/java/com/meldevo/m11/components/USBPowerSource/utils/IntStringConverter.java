/*
 * Turns an Integer device value into its decimal string and parses a string back to an Integer.
 * Null and wrong types are rejected with InvalidValueException.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

public class IntStringConverter extends BaseConverter implements IConverter 
{
  
  
  public Object convertToComponentFormat(Object anObject) throws InvalidValueException
  {
    if (anObject == null || !(anObject instanceof Integer))
      throw new InvalidValueException();
    
    return anObject.toString();
  }


  public Object convertToDeviceFormat(Object anObject) throws InvalidValueException
  {
    if (anObject == null || !(anObject instanceof String))
      throw new InvalidValueException();
    
    Integer ret_val = null;
    try
    {
      // A malformed string such as "12a" raises NumberFormatException, which is rethrown as
      // InvalidValueException with the cause attached, so callers handle a single exception type.
      ret_val = new Integer((String)anObject);
    }
    catch(NumberFormatException nfx)
    {
      throw new InvalidValueException(nfx.getMessage(), nfx);
    }
    return ret_val;
  }
}
