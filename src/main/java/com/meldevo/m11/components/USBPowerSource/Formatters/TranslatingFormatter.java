package com.meldevo.m11.components.USBPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Locale;

public class TranslatingFormatter extends BaseResourceFormatter implements IFormatter {
  private static final String kDefaultTranslatingTemplate = "{0}";
  private IDataObject         theDataObject               = null;
  private String              theSubKey                   = null;

  public TranslatingFormatter(IDataObject aDataObject) {
    theDataObject = aDataObject;
    setResourceRoot(theDataObject.getDataObjectName());
  }

  public TranslatingFormatter(IDataObject aDataObject, String aSubKey) {
    theDataObject = aDataObject;
    setResourceRoot(theDataObject.getDataObjectName());
    theSubKey     = aSubKey;
  }

  public String format(Object aValue) throws FormatterException, UnsupportedLocaleException {
    return format(aValue, Locale.getDefault());
  }

  /**
   * Returns the bundle translation of the value when one exists, otherwise the value itself,
   * wrapped in the chosen template in both cases.
   */
  public String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException {

    //
    // translates the value if a translation exists, otherwise formats the value itself
    //
    if (null == aValue || !((aValue instanceof String) || (aValue instanceof Integer) || (aValue instanceof Boolean))) {
      throw new FormatterException();
    }

    // The template name also sets the translation key prefix below.
    String aTemplateName    = theDataObject.getTemplateNameForValue(aValue);
    String aTemplate        = getTemplate(kDefaultTranslatingTemplate, aTemplateName, aLocale);
    String lookUpString     = null;
    String aTranslation     = null;

    if (aValue instanceof String) {
      lookUpString = (String) aValue;
    } else if (aValue instanceof Boolean) {

      // Boolean values are looked up as "true" or "false"
      lookUpString = ((Boolean) aValue).toString();
    } else {
      lookUpString = ((Integer) aValue).toString();
    }

    //
    // If the template name is not the default add it to the key.
    // This key prefix scheme allows the translation lookup to find the correct
    // selection list for the channel.
    //
    if (!aTemplateName.equals("template") &&!aTemplateName.equals("")) {
      // For example, template name "Mode" and value 2 give the key "Mode.2". The name "template"
      // or an empty name adds no prefix.
      lookUpString = new String(aTemplateName + "." + lookUpString);
    }

    //
    // If a SubKey string exists add that to the string to find.
    //
    if ((theSubKey != null) && (!theSubKey.equals(""))) {
      lookUpString = theSubKey + "." + lookUpString;
    }

    aTranslation = lookupValue(lookUpString, aLocale);

    // An empty result means no translation was found. An Integer value then goes through number
    // formatting, so 1000 gives "1,000" in English locales.
    if (aTranslation.equals("")) {
      Object[] args = { aValue };

      return new MessageFormat(aTemplate, aLocale).format(args);
    } else {
      // The translation is a String, so it is inserted unchanged.
      Object[] args = { aTranslation };

      return new MessageFormat(aTemplate, aLocale).format(args);
    }
  }
}
