package com.meldevo.m11.components.MicroLinkPowerSource.Formatters;

import com.meldevo.m11.arch.FormatterException;
import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.UnsupportedLocaleException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDataObject;

import java.text.MessageFormat;
import java.util.Locale;

public class ElapsedTimeFormatter extends BaseResourceFormatter implements IFormatter
{
	/**
	 * Arguments are {0}=seconds, {1}=minutes, {2}=hours and {3}=days. The default prints the days,
	 * then hh:mm:ss, each padded to two digits.
	 */
	private static final  String kDefaultElapsedTimeTemplate = "{3,number,00}  {2,number,00}:{1,number,00}:{0,number,00}";

	private IDataObject theDataObject;

	/**
	 * This takes a reference to a IDataObject instance, which it queries to
	 * determine which value-template version to use for a given value.
	 */
	public ElapsedTimeFormatter(IDataObject aDataObject)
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
	 * Takes an integer number of seconds and splits it up into days, hours,
	 * minutes and seconds, which are passed to the template as arguments
	 * {3}, {2}, {1} and {0} respectively.
	 */
	public String format(Object aValue, Locale aLocale) 
		throws FormatterException, UnsupportedLocaleException
	{
		if(null != aValue && aValue instanceof Integer)
		{
			String aTemplateName = theDataObject.getTemplateNameForValue(aValue);
			String aTemplate = getTemplate(kDefaultElapsedTimeTemplate, aTemplateName, aLocale);

			int kSecsPerMin = 60;
			int kSecsPerHour = kSecsPerMin * 60;
			int kSecsPerDay = kSecsPerHour * 24;

			// extract the days:hours:mins:secs from the integer.
			int timeInterval = ((Integer) aValue).intValue();
			// Example: 93784 gives 1 day, 2 hours, 3 minutes and 4 seconds, shown as "01
			// 02:03:04". Integer division truncates toward zero, so a negative input makes every
			// part negative.
			Integer days = new Integer(timeInterval / kSecsPerDay);
			Integer hours = new Integer((timeInterval % kSecsPerDay) / kSecsPerHour);
			Integer minutes = new Integer((timeInterval % kSecsPerHour) / kSecsPerMin);
			Integer seconds = new Integer(timeInterval % kSecsPerMin);

			// substitute the individual string parts in to the proper order in the rule.
			Object[] args = { seconds, minutes, hours, days };
			return new MessageFormat(aTemplate, aLocale).format(args);
		}
		else
		{
			throw new FormatterException();
		}
	}
}
