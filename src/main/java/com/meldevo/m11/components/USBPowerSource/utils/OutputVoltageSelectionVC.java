/*
 * Gives StringValidatorConverter a step chosen from the minimum device value: 5 when the minimum
 * is at most 150 and 10 otherwise. A minimum of 200 gives 10.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;

public class OutputVoltageSelectionVC extends StringValidatorConverter 
{
  public OutputVoltageSelectionVC(IDeviceTranslator aDT, ObjectId anOID)
  {
    super(aDT, anOID);
  }

  protected void updateStepValue(int aMinDeviceValue, int aMaxDeviceValue)
  {
    if (aMinDeviceValue<=150)
      setStepValue(5);
    else
      setStepValue(10);
  }
}
