/*
 * Renders a java.util.Date with a MessageFormat pattern chosen for each value. The data object
 * names a template, getTemplate looks that name up in the resources for the given locale, and the
 * built-in month-and-year pattern is used when the lookup comes back null or empty.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter extends BaseResourceFormatter implements IFormatter
{
	/**
	 * Gives the full month name followed by a four-digit year.
	 */
	private static final  String kDefaultDateTemplate = "{0,date,MMMM yyyy}";

	private IDataObject theDataObject;

	/**
	 * This takes a reference to a IDataObject instance, which it queries to
	 * determine which value-template version to use for a given value.
	 */
	public DateFormatter(IDataObject aDataObject)
	{
		theDataObject = aDataObject;
		// Every later template lookup runs under this root, which is why the data object's name is
		// read once, here.
		setResourceRoot(theDataObject.getDataObjectName());
	}

	public String format(Object aValue) 
		throws FormatterException, UnsupportedLocaleException
	{
		return( format(aValue, Locale.getDefault()) );
	}

	public String format(Object aValue, Locale aLocale) 
		throws FormatterException, UnsupportedLocaleException
	{
		// Null and non-Date values, including subclasses of other types, both go to the
		// FormatterException branch.
		if(null != aValue && aValue instanceof java.util.Date)
		{
			String aTemplateName = theDataObject.getTemplateNameForValue(aValue);
			String aTemplate = getTemplate(kDefaultDateTemplate, aTemplateName, aLocale);

			Object[] args = { (Date) aValue };
			// The caller's locale is passed to MessageFormat, so the month names come out in that
			// language.
			return new MessageFormat(aTemplate, aLocale).format(args);
		}
		else
		{
			throw new FormatterException();
		}
	}
}
