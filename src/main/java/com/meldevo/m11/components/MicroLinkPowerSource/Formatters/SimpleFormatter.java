package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Locale;

public class SimpleFormatter extends BaseResourceFormatter implements IFormatter
{
	/**
	 * A bare "{0}" still formats Numbers and Dates by locale through MessageFormat. Other types
	 * print their toString().
	 */
	private static final  String kDefaultSimpleTemplate = "{0}";

	private IDataObject theDataObject;
	private String theSubKey;

	/**
	 * This allows the formatter class to assume the aValue template named
	 * defined by the aDataObject's getTemplateNameForValue() method output.
	 */
	public SimpleFormatter(IDataObject aDataObject)
	{
		theDataObject = aDataObject;
		setResourceRoot(theDataObject.getDataObjectName());
		theSubKey = null;
	}

	/**
	 * This allows the caller to statically assign a rule.subKey to use when looking
	 * up resource bundle values.
	 */
	public SimpleFormatter(IDataObject aDataObject, String aSubKey)
	{
		theDataObject = aDataObject;
		theSubKey = aSubKey;
		setResourceRoot(theDataObject.getDataObjectName());
	}

	public String format(Object aValue) 
		throws FormatterException, UnsupportedLocaleException
	{
		return( format(aValue, Locale.getDefault()) );
	}

	/**
	 * This routine will return the aValue object formatted into the looked-up
	 * template as argument {0}.
	 */
	public String format(Object aValue, Locale aLocale) 
		throws FormatterException, UnsupportedLocaleException
	{
		// Null is rejected before any template lookup.
		if(null == aValue)
		{
			throw new FormatterException();
		}
		
		// if there was a subkey provided in the constructor, then use it, otherwise
		// use the aDataObject's getTemplateNameForValue(aValue) routine for the definition.
		String t_name;
		// A sub-key fixed at construction wins over the data object's per-value template name.
		if(theSubKey != null)
		{
			t_name = theSubKey;
		}
		else
		{
			t_name = theDataObject.getTemplateNameForValue(aValue);
		}
		String cur_template = getTemplate(kDefaultSimpleTemplate, t_name, aLocale);
		Object[] args = { aValue };
		return new MessageFormat(cur_template, aLocale).format(args);
	}
}
