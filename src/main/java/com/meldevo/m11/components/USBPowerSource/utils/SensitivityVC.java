/*
 * Replaces the device's list of allowed sensitivity values with fixed letter codes. The choice
 * depends only on the list's size: three entries map to L, M and H, and four entries add A.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;

public class SensitivityVC extends ValueValidatorConverter
{
  private static String[] cAutoNoValues = new String[3];
  private static String[] cAutoYesValues;
  static
  {
    cAutoNoValues[0] = "L";
    cAutoNoValues[1] = "M";
    cAutoNoValues[2] = "H";
    cAutoYesValues = new String[4];
    cAutoYesValues[0] = "L";
    cAutoYesValues[1] = "M";
    cAutoYesValues[2] = "H";
    cAutoYesValues[3] = "A";
  }
  
  public SensitivityVC(IDeviceTranslator aDT, ObjectId anOID)
  {
    super(aDT, anOID);
  }

  
  /**
   * A null list or any other length yields null. The returned arrays are the shared static ones,
   * so callers must not modify them.
   */
  protected Object[] convertAllowedFormat(Object[] anObjectList)
  {
    String[] ret_list = null;
    if (anObjectList != null)
    {
      if (anObjectList.length == 3)
        ret_list = cAutoNoValues;
      else if (anObjectList.length == 4)
        ret_list = cAutoYesValues;
    }
    return ret_list;
  }
}
