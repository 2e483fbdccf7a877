package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceSourceFormatter;

import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

/**
 * Translates values through bundle keys under the data object's name, then fills the results into
 * the "<root>.template" template, or "##" if that template is absent.
 */
public class TranslatingFormatter extends BaseResourceFormatter implements IDeviceSourceFormatter
{
    // optional, only set if formatter was created with a subkey.
    private String theSubKey;
    
    public TranslatingFormatter(String aDataObjectName)
    {
        setResourceRoot(aDataObjectName);
        
        // This constructor is only for formatters that should not be using
        // a subkey.
        theSubKey = null;
    }
    
    public TranslatingFormatter(IDataObject aDataObject)
    {
        setResourceRoot(aDataObject.getDataObjectName());
        
        // This constructor is only for formatters that should not be using
        // a subkey.
        theSubKey = null;
    }

    public TranslatingFormatter(IDataObject aDataObject, String aSubKey)
    {
        setResourceRoot(aDataObject.getDataObjectName());
        theSubKey = aSubKey;
    }

    
    public String format(Object aValue) 
        throws FormatterException, UnsupportedLocaleException
    {
        // Uses the JVM default locale.
        return( format(aValue, getLocale()) );
    }
    
    /**
     * This format routine will produce a looked-up translation of the passed aValue
     * depending on aValue's type (Integer, String, Boolean or Vector of String).
     * The lookup key is taken relative to the resource root; for a String value
     * a configured sub-key is combined into the key.
     */
    public String format(Object aValue, Locale aLocale) 
        throws FormatterException, UnsupportedLocaleException
    {
        Vector valuesVector = new Vector();
        
        // Depending on the value's type, look up the matching translation(s)
        // and collect them for the template.
        if( aValue instanceof Integer           )
        {
            Integer tmpValue = (Integer) aValue;
            // Integer and Boolean values are keys as their text, e.g. "<root>.42" or
            // "<root>.true".
            valuesVector.addElement(lookupValue(tmpValue.toString(),aLocale) );
        }
        else if( aValue instanceof String       )
        {
            String lookUpString = (String)aValue;
            if(theSubKey != null && theSubKey.equals("") == false)
            {
                lookUpString =  theSubKey + "." + lookUpString;
            }
            // The key is trimmed, so surrounding spaces in the value do not change the lookup.
            valuesVector.addElement(lookupValue(lookUpString.trim(), aLocale));
        }
        else if( aValue instanceof Boolean        )
        {
            Boolean tmpValue = (Boolean) aValue;
            valuesVector.addElement(lookupValue(tmpValue.toString(), aLocale) );
        }
        else if( aValue instanceof Vector       )
        {
            // Each element must be a String. Each one is translated, then fills the template's
            // "##" tags in order.
            Vector tmpValue = (Vector) aValue;
            Enumeration vecEnum = tmpValue.elements();
            while(vecEnum.hasMoreElements() == true)
            {
                String tmpString = (String) vecEnum.nextElement();
                valuesVector.addElement(lookupValue(tmpString, aLocale) );
            }
        }
        else
        {
            // Null and unsupported types end up here with code 1.
            throw new FormatterException(1);
        }
        // With the default "##" template only the first collected translation appears. Example: a
        // Vector of three keys yields just the first key's text.
        return( getFormattedString( valuesVector, aLocale ) );
    }
    
    public String format(
            Object aValue,
            Locale aLocale,
            Object[] aValueReplaceList
            ) throws FormatterException, UnsupportedLocaleException
    {
        String ret_val = "";
        
        // The replace list applies only when both arguments are non-null. Otherwise the
        // two-argument path handles the value.
        if( aValueReplaceList != null && aValue != null )
        {
            Vector valuesVector = new Vector();
            
            if( aValue instanceof Vector       )
            {
                Vector tmpValue = (Vector) aValue;
                Enumeration vecEnum = tmpValue.elements();
                while(vecEnum.hasMoreElements() == true)
                {
                    String tmpString = (String) vecEnum.nextElement();
                    valuesVector.addElement(lookupValue(tmpString, aLocale) );
                }
            }
            else
            {
                // Any value other than a Vector is cast to String here, so other types throw
                // ClassCastException.
                String lookUpString = (String)aValue;
                if(theSubKey != null && theSubKey.equals("") == false)
                {
                    lookUpString =  theSubKey + "." + lookUpString;
                }
                valuesVector.addElement(lookupValue(
                        lookUpString,
                        aLocale,
                        aValueReplaceList
                        ) );
            }
            ret_val = getFormattedString( valuesVector, aLocale );
        }
        else
        {
            ret_val = format( aValue, aLocale );
        }
        return ret_val;
    }
    
    private boolean forceEnglish = false;
    
    public void forceEnglish(boolean toggle) {
        forceEnglish = toggle; 
    }
    
    private Locale getLocale() {
        return Locale.getDefault();
    }
    
}
