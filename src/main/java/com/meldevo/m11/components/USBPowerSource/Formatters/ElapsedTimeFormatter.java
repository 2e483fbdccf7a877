/*
 * Splits a count of seconds into days, hours, minutes and seconds and renders them with a
 * MessageFormat template, found in resources by the data object's template name or else the
 * two-digit default.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Locale;

public class ElapsedTimeFormatter extends BaseResourceFormatter implements IFormatter {
  private static final String kDefaultElapsedTimeTemplate = "{3,number,00}  {2,number,00}:{1,number,00}:{0,number,00}";
  private IDataObject         theDataObject               = null;

  public ElapsedTimeFormatter(IDataObject aDataObject) {
    theDataObject = aDataObject;
    setResourceRoot(theDataObject.getDataObjectName());
  }

  public String format(Object aValue) throws FormatterException, UnsupportedLocaleException {
    return format(aValue, Locale.getDefault());
  }

  public String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException {

    // Value is an integer number of seconds
    if (null == aValue || !(aValue instanceof Integer)) {
      throw new FormatterException();
    }

    String aTemplateName = theDataObject.getTemplateNameForValue(aValue);
    String aTemplate     = getTemplate(kDefaultElapsedTimeTemplate, aTemplateName, aLocale);

    final int kSecsPerMin   = 60;
    final int kSecsPerHour  = kSecsPerMin * 60;
    final int kSecsPerDay   = kSecsPerHour * 24;

    // For example, 90061 seconds gives days 90061/86400 = 1, hours 3661/3600 = 1, minutes 61/60 =
    // 1 and seconds 1, so the default prints "01  01:01:01". Negative input yields negative
    // fields, because Java division truncates toward zero.
    int timeInterval        = ((Integer) aValue).intValue();
    Integer days            = new Integer(timeInterval  / kSecsPerDay);
    Integer hours           = new Integer((timeInterval % kSecsPerDay)  / kSecsPerHour);
    Integer minutes         = new Integer((timeInterval % kSecsPerHour) / kSecsPerMin);
    Integer seconds         = new Integer(timeInterval  % kSecsPerMin);

    // Arguments run from the smallest unit to the largest, so a resource template must use {0} for
    // seconds and {3} for days.
    Object[] args = { seconds, minutes, hours, days };

    return new MessageFormat(aTemplate, aLocale).format(args);
  }
}
