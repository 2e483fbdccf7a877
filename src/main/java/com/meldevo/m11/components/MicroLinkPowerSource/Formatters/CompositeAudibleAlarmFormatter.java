/*
 * Formats an audible-alarm value by checking that it is a String and then passing it, with the
 * caller's locale, to a TranslatingFormatter built on the same data object. Each constructor also
 * builds a SimpleFormatter on that data object, keyed either to a fixed low-battery template name
 * or to a name the caller supplies. The translation itself comes from the resource entries found
 * under the data object's name.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;

import java.util.Locale;

public class CompositeAudibleAlarmFormatter implements IFormatter {

    private IFormatter theAlarmDelayFormatter;
    private IFormatter theLowBatteryFormatter;
    /**
     * The sub-key that the one-argument constructor passes to its SimpleFormatter.
     */
    private static final String kLBTemplateName = "LowBatteryTemplate";

    /**
     * Constructor defaults the LowBattery template to "LowBatteryTemplate".
     */
    public CompositeAudibleAlarmFormatter(IDataObject aDataObject) {
        theAlarmDelayFormatter = new TranslatingFormatter(aDataObject);
        theLowBatteryFormatter = new SimpleFormatter(aDataObject, kLBTemplateName);
    }

    /**
     * Constructor allows caller to specify the LowBattery template.
     */
    public CompositeAudibleAlarmFormatter(IDataObject aDataObject, String aTemplateName) {
        theAlarmDelayFormatter = new TranslatingFormatter(aDataObject);
        theLowBatteryFormatter = new SimpleFormatter(aDataObject, aTemplateName);
    }

    /**
     * Uses the JVM default locale and then follows the same path as the two-argument form.
     */
    public String format(Object aValue) 
        throws FormatterException, UnsupportedLocaleException {
        return( format(aValue, Locale.getDefault()) );
    }

    public String format(Object aValue, Locale aLocale) 
        throws FormatterException, UnsupportedLocaleException {

        String ret_str = null;

        // A null value fails instanceof as well, so null and every non-String value raise
        // FormatterException before any lookup runs.
        if( ! (aValue instanceof String) )
        {
            throw new FormatterException();
        }

        // Formats with the caller's locale through the translating formatter.
        ret_str = theAlarmDelayFormatter.format( aValue, aLocale );

        return( ret_str );
    }
}
