package com.meldevo.m11.components.USBPowerSource;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Description: 
 * <br>
 * <br>Various utility methods used by the DataObjectCreator.
 */

public class DataObjectUtils {
	
	private DataObjectUtils() {
	}
	
	public static Vector convertAllowedValues( Object[] aValuesArray ) {
		Vector result = new Vector();
		for(int i=0;null!=aValuesArray && i<aValuesArray.length; i++) {
			result.addElement(aValuesArray[i]);
		}
		return result;
	}

/* Conversions between Date and the packed USB date format */
	public static java.util.Date makeDateFromUSB(int aValue) {
		// Packed format: bits 0-4 day, bits 5-8 month (1-12), bits 9-15 years since 1980. 10351 =
		// 20*512 + 3*32 + 15 gives day 15, month 3, year offset 20.
		int day   = (int) (aValue & 0x1F);          // 0000 0000 0001 1111
		int month = (int) ((aValue & 0x01E0) >>> 5);// 0000 0001 1110 0000
		int year  = (int) (((aValue & (int)0xFE00) >>> 9)+1980);// 1111 1110 0000 0000
		// Calendar months are 0-based, hence month-1. The calendar is lenient, so a zero day or
		// month rolls back instead of throwing.
		java.util.GregorianCalendar tmp = new java.util.GregorianCalendar( year, month-1, day );
		return tmp.getTime();
	}

	public static int makeDateIntoUSB(java.util.Date aDate) {
		java.util.GregorianCalendar tmp = new java.util.GregorianCalendar();
		tmp.setTime(aDate);
		int day   = tmp.get( java.util.Calendar.DAY_OF_MONTH );
		int month = tmp.get( java.util.Calendar.MONTH );
		int year  = tmp.get( java.util.Calendar.YEAR ); 
		// Only years 1980 to 2107 fit the 7-bit year field.
		return (year-1980)*512+(month+1)*32+day;
	}

	public static boolean isHexString( String aString ) {
		try {
			// Null, or a value beyond int range, throws and gives false; a leading minus sign is
			// accepted.
			Integer.parseInt(aString, 16); // will throw if it is not a parseable Hex string
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * An empty string gives true; null throws.
	 */
	public static boolean isAlphaNumericString( String aString ) {
		char tmpChar;
		for( int i=0; i<aString.length(); i++ ) {
			tmpChar = aString.charAt(i);
			if( (tmpChar < 'a' || tmpChar > 'z') &&
				(tmpChar < 'A' || tmpChar > 'Z') &&
				(tmpChar < '0' || tmpChar > '9') )
			{
				return false;
			}
		}
		return true;
	}

	public static boolean isAlphaString( String aString ) {
		char tmpChar;
		for( int i=0; i<aString.length(); i++ ) {
			tmpChar = aString.charAt(i);
			if( (tmpChar < 'a' || tmpChar > 'z') &&
				(tmpChar < 'A' || tmpChar > 'Z') )
			{
				return false;
			}
		}
		return true;
	}

    /**
    *Check to see if aString is a number or not.
    */
    public static boolean isNumericString(String aString) {
        try {
			Integer.parseInt(aString);
    		return true;
        } catch (Exception exception) {
        	return false;
        }
	}
	
	/**
	 * decimalPosition must lie inside the string: "12.5" with 2 gives true. Each side must parse
	 * as an int, so an empty side fails.
	 */
	public static boolean isDecimalString( String aString, int decimalPosition ) {
		if( isNumericString(aString.substring(0, decimalPosition)) &&
			isNumericString(aString.substring(decimalPosition+1)) &&
			aString.charAt(decimalPosition) == '.')
		{
			return true;
		}
		return false;
	}

	/**
	 * Splits at the first '.' only: "1.2.3" fails because "2.3" is not an int, and ".5" fails on
	 * its empty left side.
	 */
	public static boolean isDecimalString( String aString ) {
		int decimalPosition = aString.indexOf('.');
		if (decimalPosition == -1)
		{
			return false;
		}
		if( isNumericString(aString.substring(0, decimalPosition)) &&
			isNumericString(aString.substring(decimalPosition+1)))
		{
			return true;
		}
		return false;
	}

	/**
	 * Replaces every character other than letters, digits and '_' in the
	 * passed in String with a space.
	 */
	public static String formatStringForDevice(String aString) {
		String tmpString = new String(aString);
		char tmpChar;

		for( int i=0; i<tmpString.length(); i++ ) {
			tmpChar = tmpString.charAt(i);
			if((tmpChar < 'a' || tmpChar > 'z') &&
			   (tmpChar < 'A' || tmpChar > 'Z') &&
			   (tmpChar != '_') && 
			   (tmpChar < '0' || tmpChar > '9') ) {
					// replace swaps every occurrence of that character, so the length never
					// changes.
					tmpString = tmpString.replace(tmpChar,' ');
			}
		}

		return tmpString;
	}

	/**
	 *	Process a response from the device.  Asynchronous flags and a
	 *  trailing <CR><NL> are removed; "NA" becomes an empty string.
	 */
	public static String cleanResponse(String aString) {
		String resultString = null;

		if (aString != null)
		{
			// clean up asynchronous messages from response first
			resultString = stripAsyncs(aString);
	
			// clean up <CR><NL> from response
			resultString = stripCrLf(resultString);
			
			// Tested after stripping, so "NA\r\n" also becomes empty.
			if(resultString.equals("NA")) resultString = "";
		}
		return resultString;
	}
	
	/**
	 * Process a response from the device. Strip the message of any asynchronous
	 * flag characters
	 */
	public static String stripAsyncs(String aString)
	{
		String resultString = null;
		if (aString != null)
		{
			resultString = new String("");
			for (int i = 0; i < aString.length(); i++)
			{
				char tmpChar = aString.charAt(i);
				// These flag characters are removed wherever they appear, including inside the
				// data.
				if (tmpChar != '!' && tmpChar != '#' && tmpChar != '$' &&
					tmpChar != '%' && tmpChar != '&' && tmpChar != '+' &&
					tmpChar != '=' && tmpChar != '?' && tmpChar != '|')
				{
					resultString = resultString.concat(aString.substring(i, i + 1));
				}
			}
		}
		return resultString;
	}
	
	/**
	 * Process a response from the device. Strip a trailing Carriage return, Newline
	 * combination
	 */
	public static String stripCrLf(String aString)
	{
		// Removes only one trailing CRLF; a lone "\r" or "\n" stays.
		if (aString != null && aString.endsWith("\r\n"))
		{
			aString = aString.substring(0, aString.length() - 2);
		}
		return aString;
	}

	/**
	 * Returns the item at index from a comma separated list. Empty items
	 * before, between or after commas are returned as empty strings.
	 */
	public static String getListItem(String aString, int index) {
		// "a,,b," gives ["a", "", "b", ""] and "" gives [""]. An index past the end throws
		// ArrayIndexOutOfBoundsException; a null string throws.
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
				continue;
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
		return (String)results.elementAt(index);
	}
}
