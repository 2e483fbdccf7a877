/*
 * Gives StringValidatorConverter a negative step chosen from the minimum device value: -2 at or
 * below 95, -3 at or below 139, and -4 above that. A minimum of 100 gives -3.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;

public class LowTransferVoltageVC extends StringValidatorConverter 
{
  public LowTransferVoltageVC(IDeviceTranslator aDT, ObjectId anOID)
  {
    super(aDT, anOID);
  }

  protected void updateStepValue(int aMinDeviceValue, int aMaxDeviceValue)
  {
    if (aMinDeviceValue<=95) 
      setStepValue(-2);
    else if (aMinDeviceValue<=139)
      setStepValue(-3);
    else
      setStepValue(-4);
  }
}
