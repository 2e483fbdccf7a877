/*
 * Resolves templates and display text from a named resource bundle, forming each key as the
 * resource root, a dot, then the requested name, so root "Battery" and name "Charging" look up
 * "Battery.Charging". getTemplate falls back to the caller's default when the lookup yields
 * nothing.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

import java.util.Locale;
import java.util.ResourceBundle;

public class BaseFormatter {
  private String theResourceBundle = null;
  private String theResourceRoot = null;

  public void setResourceBundle(String aBundle) {
    theResourceBundle = aBundle;
  }

  public void setResourceRoot(String aRoot) {
    theResourceRoot = aRoot;
  }

  public String getTemplate(String aDefaultTemplate, String aNamedTemplate, Locale aLocale) {
    String            result = lookupValue(aNamedTemplate, aLocale);

    if (result == null || result.equals("")) {
      result = aDefaultTemplate;
    }

    return result;
  }

  /**
   *  This method is used to lookup text for object Id strings and enum strings
   */
  public String lookupValue(String aValue, Locale aLocale) {
    String result         = "";

    try {
      // Set both the bundle and the root first; any failure here, such as a missing bundle, a
      // missing key or a null bundle name, is swallowed and leaves the empty string.
      ResourceBundle aBundle = ResourceBundle.getBundle(theResourceBundle, aLocale);
      String         key     = new String(theResourceRoot + "." + aValue);

      result = aBundle.getString(key);
    }
    catch (Exception fault) {
      // return empty string
    }

    return result;
  }
}
