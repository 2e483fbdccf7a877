/*
 * Range-checks and maps battery test values: reads shift the device's 1 to 7 up by kReadOffset,
 * and writes pass 0 to 3 through untouched. Anything else, including a non-Integer or null, raises
 * InvalidValueException.
 */
package com.meldevo.m11.components.USBPowerSource.utils.usb;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.USBPowerSource.utils.BaseConverter;

/**
 * Converts the device's battery test usage to the component's TestState codes. Writes pass the
 * commands 0 no test, 1 self test, 2 calibration, 3 abort unchanged. Reads 1 to 7 (passed, warning,
 * failed, aborted, in progress, no test initiated, self test in progress) become the codes 4 to 10.
 */
public class TestStateConverter extends BaseConverter implements IConverter
{
  private static final int kReadOffset = 3;

  public Object convertToComponentFormat(Object anObject) throws InvalidValueException
  {
    // For example, a device 1 reads as 4 and a 7 reads as 10, while a 0 or an 8 is refused.
    if (!(anObject instanceof Integer) || ((Integer)anObject).intValue() < 1 || ((Integer)anObject).intValue() > 7)
      throw new InvalidValueException();
    return Integer.valueOf(((Integer)anObject).intValue() + kReadOffset);
  }

  public Object convertToDeviceFormat(Object anObject) throws InvalidValueException
  {
    if (!(anObject instanceof Integer) || ((Integer)anObject).intValue() < 0 || ((Integer)anObject).intValue() > 3)
      throw new InvalidValueException();
    // Returns the caller's own object, so a valid write gives back the same Integer.
    return anObject;
  }
}
