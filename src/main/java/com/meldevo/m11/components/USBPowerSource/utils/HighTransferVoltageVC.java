/*
 * Gives StringValidatorConverter a step size chosen from the maximum device value: 2 at or below
 * 120, 3 at or below 180, and 4 above that. For example, a maximum of 150 gives 3.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;

public class HighTransferVoltageVC extends StringValidatorConverter 
{
  public HighTransferVoltageVC(
    IDeviceTranslator aDT, ObjectId anOID)
  {
    super(aDT,anOID);
  }

  protected void updateStepValue(int aMinDeviceValue, int aMaxDeviceValue)
  {
    if (aMaxDeviceValue<=120)
      setStepValue(2);
    else if (aMaxDeviceValue<=180)
      setStepValue(3);
    else
      setStepValue(4);
  }
}
