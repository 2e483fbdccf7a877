package com.obmenix.microlink.fwtool.microlinkengine.xml;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Fixed-point value held as big-endian bytes, one per char; the template gives the byte count,
 * sign mode and the number of fraction bits.
 */
public class BinaryPointInteger implements IMicrolinkValue
{

    private char[] theValue;
    private BinaryPointIntegerTemplate theBpiTemplate;
    private String theStringValue = null;

    public BinaryPointInteger(char[] aMicrolinkValue, BinaryPointIntegerTemplate aBpiTemplate)
    {
        theBpiTemplate = aBpiTemplate;

        theValue = aMicrolinkValue;
    }

    public BinaryPointInteger(Long aLong, BinaryPointIntegerTemplate aBpiTemplate)
    {
        theBpiTemplate = aBpiTemplate;

        theValue = convertFromLong(aLong);
    }


    /**
     * Writes the long big-endian, so the last char holds the lowest byte, e.g. size 2 and 0x1234
     * give {0x12, 0x34}. Higher bytes that do not fit are dropped.
     */
    private char [] convertFromLong(Long aLongValue)
    {
        char [] result = new char[theBpiTemplate.getSize()];
        long input_val = aLongValue;

        int start_pos = result.length - 1;

        if (start_pos > 8)
            start_pos = 8;

        // fill big-endian, one byte per char
        for (int i = start_pos; i >= 0; i--)
        {
            result[i] = (char)(input_val & 0xFF);
            input_val = input_val >> 8;
        }

        return result;
    }


    /**
     * Big-endian read. For negatives each byte is inverted, then +1 and negated, e.g. signed
     * {0xFF, 0xFE} gives 0x0001, then 2, then -2.
     */
    private long convertToLong(char[] aCharArray)
    {
        long result = 0;

        // Only the exact mode "signed" with the top bit of the first byte set counts as negative;
        // anything else reads as unsigned.
        boolean negative = theBpiTemplate.getMode().equals("signed") && (aCharArray[0] & 0x80 ) == 0x80;

        for ( int i = 0; i < aCharArray.length; i ++ ) {
            long b = aCharArray [aCharArray.length-i-1] ;
            if ( negative )
            {
                // two's complement.
                b = 0xFF - b;
            }

            result = result + (b << (i*8 )) ;

        }
        if ( negative )
        {
            // two's complement.

            result = result + 1;
            result = -result;
        }

        return result;

    }

    /**
     * Shifting the magnitude drops the fraction toward zero, e.g. raw -384 with 8 fraction bits
     * gives -1, not -2.
     */
    @Override
    public Long toLong()
    {
        long result = convertToLong(theValue);

        boolean negative = (result < 0L);

        // remove the bin point.

        result = (Math.abs(result) >> theBpiTemplate.getBinPointLocation());

        // set the negative (if we unset it then we'd have to worry about 1's or 2's
        // complement business.
        result = negative ? -result : result;


        return result;
    }

    @Override
    public Integer toInteger()
    {

        // Parses the formatted text, so any decimal point in it makes Integer.valueOf throw
        // NumberFormatException.
        return Integer.valueOf(this.toString()); // bit smelly, if we are converting a bp to an int how do we floor or round ?

    }


    @Override
    public Float toFloat()
    {
        // Parses the display text, so precision is limited to the display decimals.
        return Float.valueOf(this.toString());
    }


    private double convertToDouble()
    {
        double d = 0;
        long i = convertToLong(theValue);
        // Example: raw 640 with 8 fraction bits gives 640 / 256 = 2.5.
        d = i/Math.pow(2, theBpiTemplate.getBinPointLocation());

        return d;
    }

    
    @Override
    public String toString()
    {
        // Formatted once and cached; later changes to the array returned by getMicrolinkValue are
        // not reflected.
        if (theStringValue == null)
        {
            // first create the formatter pattern we are after


            // find the decimal place we are after
            int index = Math.min(theBpiTemplate.getDisplayDecPointLocation(), (BinaryPointIntegerTemplate.theDecimalFormatString.length - 1));

            // call the format method

            NumberFormat nf = NumberFormat.getInstance(Locale.US);
            DecimalFormat df = (DecimalFormat)nf;
            df.applyPattern(BinaryPointIntegerTemplate.theDecimalFormatString[index]);

            theStringValue = new String(df.format(this.convertToDouble()));
        }

        return theStringValue;
    }


    @Override
    public String getValue()
    {
        return this.toString();
    }


    @Override
    public char[] getMicrolinkValue()
    {
        return theValue;
    }
}
