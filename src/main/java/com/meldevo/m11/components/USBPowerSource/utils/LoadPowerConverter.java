/*
 * Turns a raw load reading into a percentage of the unit's VA rating. Each conversion queries the
 * device translator for the model string, takes its digits as the rating, and queries the output
 * voltage. A 3000 VA rating is replaced by a derated value from a table keyed by voltage. The
 * reverse step only truncates and rescales the Float, with no rating lookup.
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;

import java.util.Hashtable;

public class LoadPowerConverter extends BaseConverter implements IConverter 
{
  private Hashtable the3000VARatingTable = new Hashtable();
  private ObjectId theModelOid;
  private ObjectId theOutputVoltageOid;
  private IDeviceTranslator theDeviceTranslator;
	/**
	 * Exponent 0 makes every scale factor 1, so readings reach the percentage step unscaled.
	 */
	private static final Integer theExponent = new Integer(0);
  
  public LoadPowerConverter(IDeviceTranslator aDT ,ObjectId aModelOID,
                            ObjectId anOutputVoltageOID)
  {
    theModelOid = aModelOID;
    theOutputVoltageOid = anOutputVoltageOID;
    theDeviceTranslator = aDT;
    the3000VARatingTable = new Hashtable();
    // Static derated ratings of 3000 VA models, keyed by output voltage.
    the3000VARatingTable.put(new Integer(100).toString(), new Float(2200));
    the3000VARatingTable.put(new Integer(110).toString(), new Float(2400));
    the3000VARatingTable.put(new Integer(120).toString(), new Float(2650));
    the3000VARatingTable.put(new Integer(127).toString(), new Float(2800));
  }
  


  public Object convertToComponentFormat(Object anObject) throws InvalidValueException
  {
    if (null == anObject || !(anObject instanceof Integer))
      throw new InvalidValueException();
    Double dValue = new Double(Math.pow(10, theExponent.doubleValue()));
    Float fValue = new Float(((Integer)anObject).floatValue() *
      dValue.floatValue());
    Integer va_rating = null;
    try
    {
      
      Object model = theDeviceTranslator.queryDevice(
                theModelOid.toString());
      // Digits are collected from the whole model string, so "ABC3000XL" gives 3000. A string with
      // no digits gives 0, which skips the percentage step.
      va_rating = new Integer(parseAlphaNumericToNumeric(model.toString()));

      String output_voltage = 
      (String)theDeviceTranslator.queryDevice(theOutputVoltageOid.toString());

      if (va_rating.intValue() > 0)
      {
        if (va_rating.intValue() == 3000)
        {
          // At output voltage "120" a 3000 VA model uses 2650, so a reading of 1325 gives 50
          // percent. A voltage that is not in the table keeps 3000.
          Float derating = (Float)the3000VARatingTable.get(output_voltage);
          if (derating != null)
            va_rating = new Integer(derating.intValue());
        }
        float per_cent = fValue.floatValue() / va_rating.floatValue() * 100;
        fValue = new Float(per_cent);
      }
    }
    catch (Exception e)
    {
      // Any failure in a query or cast is printed and swallowed, so the caller receives the
      // unconverted reading instead of a percentage.
      e.printStackTrace();
    }
    return fValue;
  }

  public Object convertToDeviceFormat(Object anObject)
                                      throws InvalidValueException
  {
    
    if (null == anObject || !(anObject instanceof Float))
      throw new InvalidValueException();
    Double dValue = new Double(
      Math.pow(10, theExponent.doubleValue() * -1));
    
    // Float.intValue drops the fraction, so 49.9 is sent as 49.
    Integer iValue = new Integer(
      ((Float)anObject).intValue() * dValue.intValue());
    return iValue;
  }
  
  /**
   * Keeps only the digit characters, in order, and parses them. Null input, input with no digits,
   * or a digit run too long for an int all yield 0.
   */
  public  int parseAlphaNumericToNumeric (String anAlphaNumeric)
  {
    int result = 0;
    StringBuffer new_value =   new StringBuffer();
    if (anAlphaNumeric != null)
    {
      int str_len = anAlphaNumeric.length();
      int index;
      for (index = 0; index < str_len; index++)
      {
        char curr = anAlphaNumeric.charAt(index);
        if (Character.isDigit(curr))
          new_value.append(curr);
      }
      try
      {
         Integer tmp_int = new Integer(new_value.toString());
        result = tmp_int.intValue();
      }
      catch (Exception e)
      {
      }
    }

    return result;
  }
}
