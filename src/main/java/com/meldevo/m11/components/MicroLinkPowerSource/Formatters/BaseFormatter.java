package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.debug.M11Debug;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * Resource-bundle lookup helper. Keys are "<root>.<name>" in the bundle named by
 * setResourceBundle, so set both the bundle and the root before the first lookup.
 */
public class BaseFormatter
{
	private static final String kDefaultTemplate = "##";
	private static final String theTranslationTag = "##";


    private String theResourceBundle = null;
	private String theResourceRoot = null;

    public void setResourceBundle( String aBundle){
        if ( M11Debug.Development == true) M11Debug.log( "Looking for Resource Bundle: " + aBundle );
        theResourceBundle =  aBundle;
    }
    
	public void setResourceRoot( String aRoot){
		if ( M11Debug.Development == true) M11Debug.log( "Setting Resource Bundle Root: " + aRoot );
		theResourceRoot =  aRoot;
	}

	/**
	 * Takes the given template and fills in any of the given variable markers ('##')
	 * in the template with the aValuesVector's values.  For example, the template string
	 * "The ## jumps over the ##" will be translated into "The cat jumps over the fence"
	 * if given an aValuesVector with "cat" and "fence" in it.
	 */
	public String getFormattedString(String aDefaultTemplate, Vector aValuesVector, Locale aLocale)
	{
		String template = getTemplate(aDefaultTemplate, aLocale);
		return(templateReplace(template,aValuesVector));
	}


	public String getFormattedString(Vector aValuesVector, Locale aLocale)
	{
		String template = getTemplate(aLocale);
		return(templateReplace(template,aValuesVector));
	}

	public String getTemplate(Locale aLocale)
	{
		return (getTemplate(kDefaultTemplate,aLocale));
	}

	/**
	 * An empty template string counts as missing, so a blank "<root>.template" entry still falls
	 * back to aDefaultTemplate.
	 */
	public String getTemplate(String aDefaultTemplate, Locale aLocale)
	{
		String result = lookupValue("template",aLocale);
		if((result == null) || (result.equals(""))) 
		{
			// use the default
			result = aDefaultTemplate;
		}
		return(result);
	}

	/**
	 * A 3-arg version of getTemplate() that looks up a named template.
	 * The name is looked up under the same resource root as regular string
	 * lookups, so it must not clash with any of those keys.
	 */
	public String getTemplate(String aDefaultTemplate, String aNamedTemplate, Locale aLocale)
	{
		// A missing bundle or key gives "" here, so it also falls back to the default.
		String result = lookupValue(aNamedTemplate, aLocale);
		if((result == null) || (result.equals(""))) 
		{
			// use the default
			result = aDefaultTemplate;
		}
		return(result);
	}

	/**
 	 * Replace the tags in the given template with the appropriate vector strings.
	 * Tags are marked in the aTemplate string as "##" and each one, in
	 * sequence, will be replaced with successive elements of aValuesVector.
	 * @return aTemplate after it has had the text with ## replaced with text from 
	 * aValuesVector.
	 */
	public String templateReplace(String aTemplate, Vector aValuesVector)
	{
		// look for each ## replacement point, 
		// then get the next string from aValuesVector to replace it with
		Enumeration vecEnum = aValuesVector.elements();
		// Extra values are ignored once no "##" is left. Extra "##" tags are left in place when
		// the values run out. Each element must be a String or the cast throws ClassCastException.
		while(vecEnum.hasMoreElements() == true)
		{
			
			String tmpString = (String)vecEnum.nextElement();
			// The search always starts at index 0, so a substituted value that itself contains
			// "##" is matched by the next value.
			int index = aTemplate.indexOf(theTranslationTag);
			if(index == -1)
			{
				break; // done with this loop!
			}
			aTemplate = aTemplate.substring(0,index) + tmpString
					+ aTemplate.substring(index + theTranslationTag.length());
		}
		return(aTemplate);
	}
	
	public String lookupValue(String aValue, Locale aLocale)
	{
		String result = "";
	
		try
		{	
			ResourceBundle aBundle = ResourceBundle.getBundle(theResourceBundle, aLocale);
			// Example: root "Battery" and value "true" give the key "Battery.true".
			String key = new String(theResourceRoot + "." + aValue);
			result = aBundle.getString(key);
		}
		catch (Exception e)
		{
			// A missing bundle or key is logged and yields "", never an exception.
			M11Debug.log( M11Debug.kSeverityCritical, e);
		}
		return(result);
	}

	public String lookupValue(String aValue, Locale aLocale, Object[] aValueReplaceList)
	{
		String result = "";
	
		try
		{	
			ResourceBundle aBundle = ResourceBundle.getBundle(theResourceBundle, aLocale);
			String key = new String(theResourceRoot + "." + aValue);
			// The looked-up text is used as a MessageFormat pattern, so its {0}, {1}... take
			// aValueReplaceList in order. Any failure yields "" with nothing logged.
			result = MessageFormat.format(aBundle.getString(key), aValueReplaceList);
		}
		catch (Exception e)
		{
		}
		return(result);
	}
}
