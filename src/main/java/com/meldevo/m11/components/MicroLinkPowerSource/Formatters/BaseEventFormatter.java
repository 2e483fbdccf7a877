/*
 * Sets up a formatter that reads its texts from the same bundle as the value formatters.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

/**
 * Formatter of events: keys "<event id>.true" and "<event id>.false" in the component's resource
 * bundle.
 */
public class BaseEventFormatter extends BaseFormatter
{
    public BaseEventFormatter()
    {
        setResourceBundle(BaseResourceFormatter.kResourceBundle);
    }
}
