/*
 * Converts a device load reading into a percentage of the unit's VA rating, which is read from the
 * digits of the model value queried through the device translator. Models rated 3000 VA use a
 * lower rating chosen by the queried output voltage. When the rating is 0 or a query fails, the
 * raw reading is returned unchanged. The reverse conversion only truncates a Float to an Integer.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Hashtable;

public class LoadPowerConverter extends BaseConverter implements IConverter {
  /**
   * An exponent of 0 makes every scale factor 10^0 = 1, so the reading itself is never scaled.
   */
  private static final Integer theExponent = new Integer(0);
  // Derated VA rating of 3000 VA models, keyed by output voltage
  private Hashtable<String, Float> the3000VARatingTable = new Hashtable<>();
  private ObjectId theModelOid;
  private ObjectId theOutputVoltageOid;
  private IDeviceTranslator theDeviceTranslator;

  public LoadPowerConverter(IDeviceTranslator aDT, ObjectId aModelOID,
                            ObjectId anOutputVoltageOID) {
    theModelOid = aModelOID;
    theOutputVoltageOid = anOutputVoltageOID;
    theDeviceTranslator = aDT;

    the3000VARatingTable = new Hashtable<>();

    the3000VARatingTable.put(new Integer(100).toString(), new Float(2200));
    the3000VARatingTable.put(new Integer(110).toString(), new Float(2400));
    the3000VARatingTable.put(new Integer(120).toString(), new Float(2650));
    // Keys are matched against the output voltage's toString text, so a reply of "120" finds 2650,
    // but any other spelling, such as "120.0", gets no derating.
    the3000VARatingTable.put(new Integer(127).toString(), new Float(2800));
  }

  public Object convertToComponentFormat(IUsageData anObject) throws InvalidValueException {
    if (null == anObject) {
      throw new InvalidValueException();
    }

    if (anObject.toLong() != null) {
      float float_value = anObject.toLong().floatValue();
      Double dValue = new Double(Math.pow(10, theExponent.doubleValue()));
      Float fValue = new Float(float_value * dValue.floatValue());
      Integer va_rating = null;

      try {
        Object model = theDeviceTranslator.queryDevice(theModelOid.toString());

        // The VA rating is taken from the digits of the model name
        va_rating = new Integer(parseAlphaNumericToNumeric(model.toString()));

        String output_voltage = theDeviceTranslator.queryDevice(theOutputVoltageOid.toString()).toString();

        if (va_rating.intValue() > 0) {
          if (va_rating.intValue() == 3000) {
            Float derating = the3000VARatingTable.get(output_voltage);

            if (derating != null) {
              va_rating = new Integer(derating.intValue());
            }
          }

          // Example: a reading of 1325 against 2650 gives 1325 / 2650 * 100 = 50.0 percent.
          float per_cent = fValue.floatValue() / va_rating.floatValue() * 100;
          fValue = new Float(per_cent);
        }
      }
      catch (Exception e) {
        // If this stage fails then pass on the original value.
        if(M11Debug.Development) M11Debug.log(e.toString());
      }

      return fValue;
    }
    else {
      throw new InvalidValueException();
    }
  }

  public Object convertToDeviceFormat(Object anObject) throws InvalidValueException {
    if ((null == anObject) || !(anObject instanceof Float)) {
      throw new InvalidValueException();
    }

    Double dValue = new Double(Math.pow(10, theExponent.doubleValue() * -1));
    // Float.intValue truncates, so 50.7 becomes 50; the factor here is also 1.
    Integer iValue = new Integer(((Float)anObject).intValue() * dValue.intValue());

    return iValue;
  }

  /**
   * Concatenates every digit in the string wherever it occurs, e.g. "X30-00" gives 3000 and "A1B2"
   * gives 12. A null string, a string with no digits, or a digit run too long for an int yields 0.
   */
  public int parseAlphaNumericToNumeric(String anAlphaNumeric) {
    int result = 0;
    StringBuffer new_value = new StringBuffer();

    if (anAlphaNumeric != null) {
      char curr;
      int str_len = anAlphaNumeric.length();

      for (int index = 0; index < str_len; index++) {
        curr = anAlphaNumeric.charAt(index);

        if (Character.isDigit(curr)) {
          new_value.append(curr);
        }
      }

      try {
        Integer tmp_int = new Integer(new_value.toString());
        result = tmp_int.intValue();
      }
      catch (Exception e) {
        // No usable digits: the result stays 0
      }
    }

    return result;
  }


}
