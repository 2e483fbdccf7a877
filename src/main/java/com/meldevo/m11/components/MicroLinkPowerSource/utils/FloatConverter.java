/*
 * Converts device readings to Float values for the component and back, using a power-of-ten
 * exponent. Float readings are only rounded by convertFloatFormat, while long readings are
 * multiplied by 10^exponent. convertToDeviceFormat multiplies by 10^-exponent and rounds to an
 * Integer.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class FloatConverter extends BaseConverter implements IConverter {
  /**
   * Must be non-null, since every conversion dereferences it.
   */
  private Integer theExponent;

  public FloatConverter(Integer anExponent) {
	theExponent = anExponent;
  }

  public Object convertToComponentFormat(IUsageData anObject) throws InvalidValueException {
    if (null == anObject) {
      throw new InvalidValueException("Null Object");
    }

    if (anObject.toFloat() != null) {
        return convertFloatFormat(anObject.toFloat());
    } else if (anObject.toLong() != null) {
        // Example: 1234 with exponent -1 becomes 1234 * 0.1 = 123.4.
        float float_value = anObject.toLong().floatValue();
        Double dValue = new Double(Math.pow(10, theExponent.doubleValue()));
        Float fValue = new Float(float_value * dValue.floatValue());
        return fValue;
    } else {
      throw new InvalidValueException("Invalid data type " + anObject.toString());
    }
  }

  public Object convertToDeviceFormat(Object anObject) throws InvalidValueException {
    if ((null == anObject) || !(anObject instanceof Float)) {
      throw new InvalidValueException();
    }

    Double dValue = new Double(Math.pow(10, theExponent.doubleValue() * -1));
    // Math.round on a float returns an int, so 123.4 with exponent -1 becomes 1234.
    Integer iValue = new Integer(Math.round(((Float)anObject).floatValue() * dValue.floatValue()));

    return iValue;
  }

  private Float convertFloatFormat(Float aValue)
  {
	String pattern;
	// A magnitude of 2 or more keeps two decimals, otherwise one is kept: 12.347 becomes 12.35 or
	// 12.3.
	if(Math.abs(theExponent.intValue()) >= 2)
		pattern = "###.##";
	else
		pattern = "###.#";

	Locale locale = Locale.getDefault();
	NumberFormat nf = NumberFormat.getNumberInstance(locale);
	DecimalFormat df = (DecimalFormat) nf;

	df.applyPattern(pattern);

	String floatString = df.format(aValue);
	float value = 0;
	try {
		// Formatting and parsing with the same default-locale format keeps the round trip
		// consistent for any decimal separator; on a ParseException the result is 0.
		value = df.parse(floatString).floatValue();
	} catch (ParseException e) {
		if(M11Debug.Development) M11Debug.log(e.getMessage());
	}
	
	if (M11Debug.Development)
		M11Debug.log(locale.toString() + ": formatting " + aValue + " to " + value);
	
	return value;
  }
}
