package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.MicroLinkPowerSource.DataObjectUtils;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Locale;

public class NumberFormatter extends BaseResourceFormatter implements IFormatter
{
    /**
     * Up to three decimals, with no grouping in the pattern. Example: 3.14159f gives "3.142".
     */
    private static final  String kDefaultFloatTemplate = "{0,number,####0.###}";
    /**
     * The integer style rounds to a whole number and uses the locale's grouping, e.g. "12,345" in
     * a US locale.
     */
    private static final  String kDefaultIntegerTemplate = "{0,number,integer}";

    private IDataObject theDataObject;

    /**
     * This takes a reference to a IDataObject instance, which it queries to
     * determine which value-template version to use for a given value.
     */
    public NumberFormatter(IDataObject aDataObject)
    {
        theDataObject = aDataObject;
        setResourceRoot(theDataObject.getDataObjectName());
    }

    public String format(Object aValue) 
        throws FormatterException, UnsupportedLocaleException
    {
        return( format(aValue, Locale.getDefault()) );
    }

    /**
     * Takes an Integer, a Float or a numeric String and formats it according to
     * the resource defined template.
     */
    public String format(Object aValue, Locale aLocale) 
        throws FormatterException, UnsupportedLocaleException
    {
        if(null != aValue
            && ( aValue instanceof String || aValue instanceof Integer || aValue instanceof Float))
        {
            String aTemplateName = theDataObject.getTemplateNameForValue(aValue);
            String aTemplate = "";

            // depending on whether we've been given something Integer, String or Float,
            // try to set the appropriate Integer or Float template.
            if(aValue instanceof Float)
            {
                aTemplate = getTemplate(kDefaultFloatTemplate, aTemplateName, aLocale);
            }

            else if(aValue instanceof Integer)
            {
                aTemplate = getTemplate(kDefaultIntegerTemplate, aTemplateName, aLocale);
            }

            else
            {
                // check the string to see if its an integer or a float, and format accordingly
                String stringValue = (String)aValue;
                if(DataObjectUtils.isNumericString(stringValue) == true)
                {
                    aTemplate = getTemplate(kDefaultIntegerTemplate, aTemplateName, aLocale);
                    // A String is converted to a Number because a MessageFormat number element
                    // throws IllegalArgumentException for a non-Number argument.
                    aValue = new Integer(stringValue);
                }
                else
                {
                    // A String is treated as a decimal only if it contains '.'. The position is
                    // passed to the check.
                    int ptLoc = stringValue.indexOf('.');
                    if(-1 != ptLoc && DataObjectUtils.isDecimalString(stringValue, ptLoc) == true)
                    {
                        aTemplate = getTemplate(kDefaultFloatTemplate, aTemplateName, aLocale);
                        aValue = new Float(stringValue);
                    }
                    else
                    {
                        // A String that is neither integer nor decimal is rejected with code 1.
                        // Null and other types get the no-argument exception below.
                        throw new FormatterException(1);
                    }
                }
            }

            // substitute the individual string parts in to the proper order in the template.
            Object[] args = { aValue };
            return new MessageFormat(aTemplate, aLocale).format(args);
        }
        else
        {
            throw new FormatterException();
        }
    }
}
