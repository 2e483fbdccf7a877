package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.components.USBPowerSource.DataObjectUtils;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValidator;

/**
 * Applies every test selected in the option mask, and a value must pass all of them. A mask of 0
 * accepts any String.
 */
public class StringValidator extends BaseValidator implements IValidator
{
  public static final int kLength = 0x1;

  public static final int kIgnoreCase = 0x2;

  public static final int kEquals = 0x4;

  public static final int kStartsWith = 0x8;

  public static final int kContains = 0x10;

  public static final int kEndsWith = 0x20;

  public static final int kIsAlpha = 0x40;

  public static final int kIsHex = 0x80;

  public static final int kIsNumeric = 0x100;

  public static final int kIsAlphaNumeric = 0x200;

  public static final int kIsDecimal = 0x400;

  /**
   * Equals 0x3C. Any of these flags makes the comparison block run, which then needs a non-null
   * test value.
   */
  private static final int kCompTest = kEquals | kStartsWith | kEndsWith
      | kContains;

  /**
   * Equals 0x7C0, the character-class tests. kIgnoreCase does not affect them.
   */
  private static final int kClassTest = kIsAlpha | kIsNumeric | kIsAlphaNumeric
      | kIsHex | kIsDecimal;

  private int theOptMask = 0;

  private int theMaxLength = 0;

  private int theMinLength = 0;

  private String theTestValue = null;

  /**
   * Flags combine by OR; for example, kLength | kIgnoreCase | kStartsWith is 0xB. The lengths
   * matter only when kLength is set.
   */
  public StringValidator(int anOptMask, int aMaxLength, int aMinLength,
      String aTestValue)
  {
    theOptMask = anOptMask;
    theMaxLength = aMaxLength;
    theMinLength = aMinLength;
    theTestValue = aTestValue;
  }

  /**
   * Performs validation specific to this implementation. Classes which implement
   * this interface are responsibe for providing the validation methods stated
   * in this interface.
   * 
   * @param anObject The object to validate.
   * @return boolean True if the value is valid; false otherwise.
   */
  public boolean validateValue(Object anObject)
  {
    if (anObject == null || !(anObject instanceof String))
      return false;
    // Length bounds are inclusive, so a minimum of 2 and a maximum of 4 accepts lengths 2 to 4.
    String aValue = (String) anObject;
    // Length validation
    if ((theOptMask & kLength) != 0)
    {
      // If the specified length of the string is larger than the maximum
      // length or shorter than the minimum length, then return false.
      if (aValue.length() < theMinLength || aValue.length() > theMaxLength)
        return false;
    }
    // Specific Comparator validation
    if ((theOptMask & kCompTest) != 0)
    {
      String comparator1;
      String comparator2;
      // The no-argument toLowerCase uses the default locale, so case folding follows it.
      if ((theOptMask & kIgnoreCase) != 0)
      {
        // Ignore Case.  Use lower-case to do comparison validation.
        comparator1 = aValue.toLowerCase();
        comparator2 = theTestValue.toLowerCase();
      }
      else
      {
        comparator1 = aValue;
        comparator2 = theTestValue;
      }
      // Equals validation
      if ((theOptMask & kEquals) != 0)
      {
        // The comparison tests run in sequence and the first failure rejects the value, so
        // combining kEquals with the others adds no further constraint once equality holds.
        if (!comparator1.equals(comparator2))
          return false;
      }
      // Starts With validation
      if ((theOptMask & kStartsWith) != 0)
      {
        if (!comparator1.startsWith(comparator2))
          return false;
      }
      // Ends with validation
      if ((theOptMask & kEndsWith) != 0)
      {
        if (!comparator1.endsWith(comparator2))
          return false;
      }
      // Contains validation
      if ((theOptMask & kContains) != 0)
      {
        if (comparator1.indexOf(comparator2) == -1)
          return false;
      }
    }
    // Classification tests
    if ((theOptMask & kClassTest) != 0)
    {
      // Is Alpha
      if ((theOptMask & kIsAlpha) != 0)
      {
        if (!DataObjectUtils.isAlphaString(aValue))
          return false;
      }
      // Is Numeric
      if ((theOptMask & kIsNumeric) != 0)
      {
        if (!DataObjectUtils.isNumericString(aValue))
          return false;
      }
      // Is AlphaNumeric
      if ((theOptMask & kIsAlphaNumeric) != 0)
      {
        if (!DataObjectUtils.isAlphaNumericString(aValue))
          return false;
      }
      // Is Hex
      if ((theOptMask & kIsHex) != 0)
      {
        if (!DataObjectUtils.isHexString(aValue))
          return false;
      }
      // Is Decimal
      if ((theOptMask & kIsDecimal) != 0)
      {
        if (!DataObjectUtils.isDecimalString(aValue))
          return false;
      }
    }
    return true;
  }
}
