/*
 * Converts between an Integer device date and java.util.Date by passing each direction to a
 * DataObjectUtils helper. Input of the wrong type, and null, is rejected with
 * InvalidValueException.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.DataObjectUtils;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;

import java.util.Date;

public class DateConverter extends BaseConverter implements IConverter
{
  

  public Object convertToComponentFormat(Object aDeviceValue)
                                         throws InvalidValueException
  {
    // instanceof is false for null, so this check also rejects null.
    if (!(aDeviceValue instanceof Integer))
      throw new InvalidValueException();
    Date result = null;
    result = DataObjectUtils.makeDateFromUSB(((Integer)aDeviceValue).intValue());
    return result;
  }


  public Object convertToDeviceFormat(Object aDate) throws InvalidValueException
  {
    if (!(aDate instanceof Date))
      throw new InvalidValueException();
    Integer result = null;
    result = new Integer(DataObjectUtils.makeDateIntoUSB((Date)aDate));
    return result;
  }
}
