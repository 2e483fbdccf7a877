/*
 * Renders any non-null value into a MessageFormat template. The template's name is a fixed sub-key
 * given at construction or, when there is none, the data object's template name for that value.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Locale;

/**
 *  Formats a value with a MessageFormat template looked up by name.
 */

public class SimpleFormatter extends BaseResourceFormatter implements IFormatter {
  /**
   * Even with this default, MessageFormat formats by type: an Integer 1234 prints as 1,234 in a US
   * English locale, while a String appears unchanged.
   */
  private static final String kDefaultSimpleTemplate = "{0}";
  private IDataObject         theDataObject          = null;
  private String              theSubKey              = null;

  public SimpleFormatter(IDataObject aDataObject) {
    theDataObject = aDataObject;
    setResourceRoot(theDataObject.getDataObjectName());
  }

  public SimpleFormatter(IDataObject aDataObject, String aSubKey) {
    theDataObject = aDataObject;
    theSubKey     = aSubKey;
    setResourceRoot(theDataObject.getDataObjectName());
  }

  public String format(Object aValue) throws FormatterException, UnsupportedLocaleException {
    return format(aValue, Locale.getDefault());
  }

  public String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException {
    if (null == aValue) {
      throw new FormatterException();
    }

    String t_name = null;

    // A non-null sub-key, even an empty one, takes precedence over the per-value name, so every
    // value then shares one template.
    if (theSubKey != null) {
      t_name = theSubKey;
    } else {

      t_name = theDataObject.getTemplateNameForValue(aValue);
    }

    String cur_template = getTemplate(kDefaultSimpleTemplate, t_name, aLocale);

    Object[] args = { aValue };

    return new MessageFormat(cur_template, aLocale).format(args);
  }
}
