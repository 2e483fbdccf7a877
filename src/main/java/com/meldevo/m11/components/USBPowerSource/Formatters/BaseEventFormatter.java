/*
 * Sets every event formatter's bundle to BaseResourceFormatter.kResourceBundle, so event texts and
 * data object texts come from one bundle.
 */
package com.meldevo.m11.components.USBPowerSource.Formatters;

/**
 * Looks event texts up in the component's resource bundle.
 */
public class BaseEventFormatter extends BaseFormatter {
  public BaseEventFormatter() {
    setResourceBundle(BaseResourceFormatter.kResourceBundle);
  }
}
