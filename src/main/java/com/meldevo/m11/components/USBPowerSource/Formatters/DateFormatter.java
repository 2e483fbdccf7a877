/*
 * Renders a java.util.Date through a MessageFormat template. The template is found in resources by
 * the data object's template name for the value, with a month-and-year default used otherwise. The
 * resource root is the data object's name, set once in the constructor.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter extends BaseResourceFormatter implements IFormatter {
  /**
   * The default prints the full month name and four-digit year, spelled for the caller's locale.
   */
  private static final String kDefaultDateTemplate = "{0,date,MMMM yyyy}";
  private IDataObject         theDataObject        = null;

  public DateFormatter(IDataObject aDataObject) {
    theDataObject = aDataObject;
    setResourceRoot(theDataObject.getDataObjectName());
  }

  public String format(Object aValue) throws FormatterException, UnsupportedLocaleException {
    return format(aValue, Locale.getDefault());
  }

  public String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException {
    if (null == aValue || !(aValue instanceof Date)) {
      throw new FormatterException();
    }

    String aTemplateName = theDataObject.getTemplateNameForValue(aValue);
    String aTemplate     = getTemplate(kDefaultDateTemplate, aTemplateName, aLocale);

    // The date is the only argument, so a resource template must refer to it as index 0.
    Object[] args = { (Date) aValue };

    return new MessageFormat(aTemplate, aLocale).format(args);
  }
}
