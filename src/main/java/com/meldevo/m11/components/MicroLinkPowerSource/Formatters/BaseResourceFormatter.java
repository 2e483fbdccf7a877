/*
 * Sets up a formatter over the component's resource bundle and publishes that bundle's base name
 * for the other formatters.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

/**
 * Formatters of data object values: keys "<data object name>.<value>" and named templates in the
 * component's resource bundle.
 */
public class BaseResourceFormatter extends BaseFormatter
{
    /**
     * Base name of the bundle; BaseEventFormatter uses it too.
     */
    public static final String kResourceBundle = "com.meldevo.m11.components.MicroLinkPowerSource.Formatters.MicroLinkPowerSource";

    public BaseResourceFormatter()
    {
        setResourceBundle(kResourceBundle);
    }
}
