package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.components.MicroLinkPowerSource.DataObjectUtils;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;

/**
 * Validator class for String values
 */
public class StringValidator extends BaseValidator implements IValidator
{
	/**
	 * The options are single bits combined with OR. Several tests can be requested together, and
	 * every requested test must pass.
	 */
	public static final int kLength			   = 1 << 0;
	public static final int kIgnoreCase		   = 1 << 1;
	public static final int kEquals			   = 1 << 2;
	public static final int kStartsWith		   = 1 << 3;
	public static final int kContains		   = 1 << 4;
	public static final int kEndsWith		   = 1 << 5;
	public static final int kIsAlpha		   = 1 << 6;
	public static final int kIsHex		       = 1 << 7;
	public static final int kIsNumeric		   = 1 << 8;
	public static final int kIsAlphaNumeric    = 1 << 9;
	public static final int kIsDecimal	       = 1 << 10;
    										
	// kEquals | kContains | kStartsWith | kEndsWith
	private static final int kCompTest   = 0x003C;
	
	// kIsAlpha | kIsHex | kIsNumeric | kIsAlphaNumeric | kIsDecimal
	private static final int kClassTest  = 0x07C0;
	
	/**
	 * kIgnoreCase only changes the comparison tests. Set on its own, it has no effect.
	 */
	private int    theOptMask   = 0;
	private int    theMaxLength = 0;
	private int    theMinLength = 0;
	private String theTestValue = null;

	/**
	 * Constructor 
	 * 
	 * @param anOptMask the string validity tests to apply
	 * @param aMaxLength maximum allowable length of the string
	 * @param aMinLength minimum allowable length of the string
	 * @param aTestValue value against which the string is to be tested 
	 */
	public StringValidator (int anOptMask, int aMaxLength, int aMinLength, String aTestValue)
	{
		// aTestValue must be non-null whenever a comparison bit is set. The lengths are only read
		// when kLength is set.
		theOptMask   = anOptMask;
		theMaxLength = aMaxLength;
		theMinLength = aMinLength;
		theTestValue = aTestValue;
	}
	
	/**
	 * Check if the object is valid
	 * 
	 * @param anObject the object to check
	 */
	public boolean validateValue (Object anObject)
	{
		// The tests run in the order length, comparison, character class, and the first failure
		// returns false. Null or non-String input is always invalid.
		boolean ret_flag = false;
		
		// data types must match
		if ((anObject != null) && (anObject instanceof String))
		{	
			// cast the object
			String aValue = (String)anObject;
					
			// check length
			if (((theOptMask & kLength) != 0))
			{
				// Both bounds are inclusive. For example, min 2 and max 4 accept "ab" through
				// "abcd".
				if ((aValue.length() < theMinLength) ||		// less than min length
					(aValue.length() > theMaxLength))		// greater than max length
				{
					return false;
				}
			}
			
		    // apply comparison test
			if ((theOptMask & kCompTest) != 0)
			{
				// test values
				String comparator1;
				String comparator2;
				
				// lower case comparison requested
				if ((theOptMask & kIgnoreCase) != 0) 
				{
					// toLowerCase uses the default locale, so case folding can differ between
					// locales.
					comparator1 = aValue.toLowerCase();
					comparator2 = theTestValue.toLowerCase();
				}
				// case-specific comparison
				else
				{
					comparator1 = aValue;
					comparator2 = theTestValue;
				}
				
				// must be exact match
				if (((theOptMask & kEquals) != 0) && 
					(!comparator1.equals(comparator2)))
				{
					return false;
				}
					
				// must start with the test string
				if (((theOptMask & kStartsWith) != 0) && 
					(!comparator1.startsWith(comparator2)))
				{
					return false;
				}
				
				// must end with the test string
				if (((theOptMask & kEndsWith) != 0) && 
					(!comparator1.endsWith(comparator2)))
				{
					return false;
				}
								
				// must contain the test string
				if (((theOptMask & kContains) != 0) && 
					(comparator1.indexOf(comparator2) == -1))
				{
					return false;
				}
			}
			
			// must be able to make the following determinations
			if ((theOptMask & kClassTest) != 0)
			{
				// must be alphabetical
				if (((theOptMask & kIsAlpha) != 0) && 
					(!DataObjectUtils.isAlphaString(aValue)))
				{
					return false;
				}
					
				// must be numerical
				if (((theOptMask & kIsNumeric) != 0) && 
					(!DataObjectUtils.isNumericString(aValue)))
				{
					return false;
				}
				
				// must be alphanumeric
				if (((theOptMask & kIsAlphaNumeric) != 0) && 
					(!DataObjectUtils.isAlphaNumericString(aValue)))
				{
					return false;
				}
					
				// must be a hexadecimal number
				if (((theOptMask & kIsHex) != 0) && 
					(!DataObjectUtils.isHexString(aValue)))
				{
					return false;
				}
					
				// must be a decimal number
				if (((theOptMask & kIsDecimal) != 0) && 
					!DataObjectUtils.isDecimalString(aValue))
				{
					return false;
				}
			}
			
			// validity tests passed
			ret_flag = true;
		}
		
		return ret_flag;	
	}
};
