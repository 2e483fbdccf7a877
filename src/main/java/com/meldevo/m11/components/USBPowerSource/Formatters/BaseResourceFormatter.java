/*
 * Names the component's one resource bundle and sets it on each new data object formatter;
 * BaseEventFormatter reuses the same name.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

/**
 * Looks data object texts up in the component's resource bundle.
 */
public class BaseResourceFormatter extends BaseFormatter {
  public static final String kResourceBundle = "com.meldevo.m11.components.USBPowerSource.Formatters.USBPowerSource";

  public BaseResourceFormatter() {
    setResourceBundle(kResourceBundle);
  }
}
