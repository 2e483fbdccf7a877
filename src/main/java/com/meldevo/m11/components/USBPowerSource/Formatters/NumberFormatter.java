/*
 * Formats Integer, Float or numeric text with a MessageFormat template looked up by the data
 * object's template name, choosing an integer or decimal default by the kind of value. Text is
 * parsed into an Integer when DataObjectUtils.isNumericString accepts it, or into a Float when it
 * holds a point that isDecimalString accepts.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.USBPowerSource.DataObjectUtils;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Locale;

public class NumberFormatter extends BaseResourceFormatter implements IFormatter {
  /**
   * The decimal default keeps at most three fraction digits and drops trailing zeros, so 3.14159
   * prints as 3.142 and 2.5 stays 2.5.
   */
  private static final String kDefaultFloatTemplate   = "{0,number,####0.###}";
  /**
   * The integer default uses the locale's grouping, so 12345 prints as 12,345 in a US English
   * locale.
   */
  private static final String kDefaultIntegerTemplate = "{0,number,integer}";

  private IDataObject         theDataObject           = null;

  public NumberFormatter(IDataObject aDataObject) {
    theDataObject = aDataObject;
    setResourceRoot(theDataObject.getDataObjectName());
  }

  public String format(Object aValue) throws FormatterException, UnsupportedLocaleException {
    return format(aValue, Locale.getDefault());
  }

  public String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException {
    // A wrong type throws without a code, while text that is not a number throws with code 1
    // further down.
    if (null == aValue || !((aValue instanceof String) || (aValue instanceof Integer) || (aValue instanceof Float))) {
      throw new FormatterException();
    }

    // The name comes from the original value, before text is replaced by its parsed number.
    String aTemplateName = theDataObject.getTemplateNameForValue(aValue);
    String aTemplate     = "";

    if (aValue instanceof Float) {
      aTemplate = getTemplate(kDefaultFloatTemplate, aTemplateName, aLocale);
    } else if (aValue instanceof Integer) {
      aTemplate = getTemplate(kDefaultIntegerTemplate, aTemplateName, aLocale);
    } else {

      // get the string value and convert it to an Integer or Float.
      String stringValue = (String) aValue;

      // Check for integer
      if (DataObjectUtils.isNumericString(stringValue)) {
        aTemplate = getTemplate(kDefaultIntegerTemplate, aTemplateName, aLocale);
        // new Integer throws NumberFormatException for digits beyond the int range, and this
        // method does not catch it.
        aValue    = new Integer(stringValue);
      } else {

        // check for a float
        int ptLoc = stringValue.indexOf('.');

        if ((-1 == ptLoc) || !DataObjectUtils.isDecimalString(stringValue, ptLoc)) {

          // string value is not a number!
          throw new FormatterException(1);
        }

        aTemplate = getTemplate(kDefaultFloatTemplate, aTemplateName, aLocale);
        aValue    = new Float(stringValue);
      }
    }

    Object[] args = { aValue };

    return new MessageFormat(aTemplate, aLocale).format(args);
  }
}
