/*
 * Static helpers for the power-source component: converting between Date values and a packed
 * 16-bit day/month/year integer, counting days from 1 January 2000, validating and tidying
 * strings, and cleaning device responses. A response is cleaned by removing marker characters,
 * then a trailing CR LF, then an "NA" placeholder. getListItem picks one comma-separated field and
 * keeps empty fields. The methods share no state beyond the constants.
 */
package com.meldevo.m11.components.MicroLinkPowerSource;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;
import java.util.Vector;

public class DataObjectUtils
{
	public final static long MILLIS_PER_SECOND = 1000;

	public final static long MILLIS_PER_DAY =
		24 * 60 * 60 * MILLIS_PER_SECOND;
	/**
	 * Epoch milliseconds of the midnight that starts 1 January 2000 in the default time zone,
	 * built as the last second of 1999 plus one second.
	 */
	public static final long theNumberOfMilliSecondsBetween1970And2000;
	static
	{
		theNumberOfMilliSecondsBetween1970And2000 =
			new GregorianCalendar(1999, Calendar.DECEMBER, 31, 23, 59, 59)
				.getTimeInMillis()
			+ 1000;
	}


	private DataObjectUtils()
	{
	}


	public static Vector convertAllowedValues(Object[] aValuesArray)
	{
		Vector result = new Vector();
		for (int i = 0; (null != aValuesArray) && (i < aValuesArray.length); i++)
		{
			result.addElement(aValuesArray[i]);
		}

		return (result);
	}


	/**
	 * Unpacks bits 0-4 as the day, bits 5-8 as a one-based month and bits 9-15 as years after
	 * 1980; for example 11297 (22*512 + 1*32 + 1) gives 1 January 2002.
	 */
	public static Date makeDateFromUSB(int aValue)
	{
		int day = (aValue & 0x1F);
		int month = (aValue & 0x1e0) >>> 5;
		int year = (aValue & 0xfe00) >>> 9;
		year += 1980;

		GregorianCalendar tmp = new GregorianCalendar(year, month - 1, day);

		return tmp.getTime();
	}



	public static int makeDateIntoUSB(Date aDate)
	{
		GregorianCalendar tmp = new GregorianCalendar();
		tmp.setTime(aDate);

		int day = tmp.get(tmp.DAY_OF_MONTH);
		int month = tmp.get(tmp.MONTH);
		int year = tmp.get(tmp.YEAR);

		// Inverse packing of makeDateFromUSB; the value only unpacks to the same date for years
		// 1980 to 2107, the range the seven year bits can hold.
		return (((year - 1980) * 512) + ((month + 1) * 32) + day);
	}


	static public long daysSince1Jan2000(Date aDate)
	{
		GregorianCalendar baseDate =
			new GregorianCalendar(2000, Calendar.JANUARY, 1);
		GregorianCalendar selectedDate = new GregorianCalendar();
		selectedDate.setTime(aDate);
		// small offset so that clock shifts do not push the result below a whole day
		long differenceInMillis =
			selectedDate.getTimeInMillis()
				- baseDate.getTimeInMillis()
				+ 4320000L;
		// Truncating division: local midnight of 3 January 2000 is two days plus the 72-minute
		// offset, which gives 2.
		long differenceInDays = differenceInMillis / MILLIS_PER_DAY;
		return differenceInDays;
	}

	/**
	 * Accepts anything Integer.parseInt takes in base 16, including a leading sign; null, empty
	 * text and values past the int range such as "FFFFFFFF" give false.
	 */
	public static boolean isHexString(String aString)
	{
		try
		{
			Integer.parseInt(aString, 16);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isAlphaNumericString(String aString)
	{
		for (int i = 0; i < aString.length(); i++)
		{
			char tmpChar = aString.charAt(i);
			if (((tmpChar < 'a') || (tmpChar > 'z'))
				&& ((tmpChar < 'A') || (tmpChar > 'Z'))
				&& ((tmpChar < '0') || (tmpChar > '9')))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaString(String aString)
	{
		for (int i = 0; i < aString.length(); i++)
		{
			char tmpChar = aString.charAt(i);
			if (((tmpChar < 'a') || (tmpChar > 'z'))
				&& ((tmpChar < 'A') || (tmpChar > 'Z')))
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isNumericString(String aString)
	{
		try
		{
			Integer.parseInt(aString);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public static boolean isDecimalString(
		String aString,
		int decimal_position)
	{
		if (isNumericString(aString.substring(0, decimal_position))
			&& isNumericString(aString.substring(decimal_position + 1))
			&& (aString.charAt(decimal_position) == '.'))
		{
			return true;
		}
		else
			return false;
	}

	public static boolean isDecimalString(String aString)
	{
		// The string must contain a '.', otherwise substring(0, -1) throws instead of returning
		// false.
		int decimal_position = aString.indexOf('.');

		if (isNumericString(aString.substring(0, decimal_position))
			&& isNumericString(aString.substring(decimal_position + 1)))
		{
			return true;
		}
		else
			return false;
	}

	/**
	 * Every character other than an ASCII letter, digit or underscore becomes a space and the
	 * length is kept, so "a-b.c" becomes "a b c".
	 */
	public static String formatStringForDevice(String aString)
	{
		String tmpString = new String(aString);

		for (int i = 0; i < tmpString.length(); i++)
		{
			char tmpChar = tmpString.charAt(i);
			if (((tmpChar < 'a') || (tmpChar > 'z'))
				&& ((tmpChar < 'A') || (tmpChar > 'Z'))
				&& (tmpChar != '_')
				&& ((tmpChar < '0') || (tmpChar > '9')))
			{
				tmpString = tmpString.replace(tmpChar, ' ');
			}
		}

		return tmpString;
	}

	public static String cleanResponse(String aString)
	{
		String resultString = null;

		if (aString != null)
		{
			// Markers are stripped before the CR LF, so a reply such as "NA!\r\n" still reduces to
			// "NA" and then to empty; null stays null.
			resultString = stripAsyncs(aString);
			resultString = stripCrLf(resultString);

			if (resultString.equals("NA"))
			{
				resultString = "";
			}
		}

		return resultString;
	}

	public static String stripAsyncs(String aString)
	{
		String resultString = null;

		if (aString != null)
		{
			resultString = new String("");

			for (int i = 0; i < aString.length(); i++)
			{
				char tmpChar = aString.charAt(i);

				if ((tmpChar != '!')
					&& (tmpChar != '#')
					&& (tmpChar != '$')
					&& (tmpChar != '%')
					&& (tmpChar != '&')
					&& (tmpChar != '+')
					&& (tmpChar != '=')
					&& (tmpChar != '?')
					&& (tmpChar != '|'))
				{
					resultString =
						resultString.concat(aString.substring(i, i + 1));
				}
			}
		}

		return resultString;
	}

	/**
	 * Removes only one trailing CR LF pair; a lone LF or CR is kept.
	 */
	public static String stripCrLf(String aString)
	{
		if (aString != null)
		{
			if (aString.endsWith("\r\n"))
			{
				aString = aString.substring(0, aString.length() - 2);
			}
		}

		return aString;
	}

	/**
	 * Returns field number index of a comma-separated list and counts empty fields: "a,,b" yields
	 * a, "" and b, and a trailing comma adds an empty last field. An index past the end throws
	 * from elementAt.
	 */
	public static String getListItem(String aString, int index)
	{
		Vector results = new Vector();
		boolean stringFlag = false;

		StringTokenizer st = new StringTokenizer(aString, ",", true);

		while (st.hasMoreTokens())
		{
			String tmp = st.nextToken();

			if (tmp.equals(","))
			{
				if (!stringFlag)
				{
					results.addElement(new String(""));
				}

				stringFlag = false;
			}
			else
			{
				stringFlag = true;
				results.addElement(new String(tmp));
			}
		}

		if (!stringFlag)
		{
			results.addElement(new String(""));
		}

		return (String) results.elementAt(index);

	}
}
