/*
 * Formats an alarm setting held as a String by passing it, with the locale, to a
 * TranslatingFormatter built on the same data object. A SimpleFormatter keyed by a template name
 * is also built, using LowBatteryTemplate unless the second constructor supplies another, but
 * format consults only the translating one.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;

import java.util.Locale;

public class CompositeAudibleAlarmFormatter implements IFormatter {
  private IFormatter       theAlarmDelayFormatter;
  private IFormatter       theLowBatteryFormatter;

  private static final String kLBTemplateName     = "LowBatteryTemplate";

  public CompositeAudibleAlarmFormatter(IDataObject aDataObject) {
    theAlarmDelayFormatter = new TranslatingFormatter(aDataObject);
    theLowBatteryFormatter = new SimpleFormatter(aDataObject,  kLBTemplateName);
  }

  public CompositeAudibleAlarmFormatter(IDataObject aDataObject, String aTemplateName) {
    theAlarmDelayFormatter = new TranslatingFormatter(aDataObject);
    theLowBatteryFormatter = new SimpleFormatter(aDataObject,  aTemplateName);
  }

  public String format(Object aValue) throws FormatterException, UnsupportedLocaleException {
    return format(aValue, Locale.getDefault());
  }

  public String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException {
    String ret_str = null;
    // Any value that is not a String, null included, is rejected before delegation, although
    // TranslatingFormatter itself would also take Integer and Boolean values.
    if (!(aValue instanceof String)) {
      throw new FormatterException();
    }

    //
    // format the alarm delay setting
    //
    ret_str = theAlarmDelayFormatter.format(aValue, aLocale);

    return ret_str;
  }
}
