/*
 * Wraps an enumeration field's raw bytes, one byte per char with the most significant first, and
 * converts between them and numbers. It is built either from the raw chars or by packing an
 * Integer into the template's size; toInteger reads the bytes as signed two's complement while
 * toLong reads them as unsigned.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

public class MicrolinkEnumeration implements IMicrolinkValue
{
    private char[] theValue;
    private EnumerationTemplate theEnumTemplate;

    public MicrolinkEnumeration(char[] aValue, EnumerationTemplate anEnumTemplate)
    {
        theValue = aValue;
        theEnumTemplate = anEnumTemplate;
    }

    public MicrolinkEnumeration(Integer aValue, EnumerationTemplate anEnumTemplate)
    {
        theEnumTemplate = anEnumTemplate;

        theValue = convertFromInteger(aValue);
    }


    @Override
    public char[] getMicrolinkValue()
    {
        return theValue;
    }

    @Override
    public String getValue()
    {
        String result = null;

        return result;
    }


    private char [] convertFromInteger(Integer anIntegerValue)
    {
        // Fills from start_pos down to index 0, taking the low byte at each step, so with size 2
        // the value 258 becomes {1, 2}.
        char [] result = new char[theEnumTemplate.getSize()];
        int input_val =  anIntegerValue;

        int start_pos = result.length - 1;

        if (start_pos > 4)
        {
            start_pos = 4;
        }

        for (int i = start_pos; i >= 0; i--)
        {
            result[i] = (char)(input_val & 0xFF);
            input_val = input_val >> 8;
        }

        return result;
    }

    @Override
    public Integer toInteger()
    {
        Integer result = null;
        int int_result = 0;

        // The top bit of the first char marks a negative value; the bytes are then inverted,
        // summed, incremented and negated, so {0xFF, 0xFE} gives 0x0001 + 1 = 2, then -2.
        boolean negative =  (theValue[0] & 0x80) == 0x80;

        for (int i = 0; i < theValue.length; i++)
        {
            int b = theValue[theValue.length - i - 1];

            if (negative)
            {
                // two's complement.
                b = 0xFF - b;
            }
            int_result =  int_result + (b << (i * 8));
        }

        if (negative)
        {
            // two's complement.
            int_result = int_result + 1;
            int_result = -int_result;
        }

        result = Integer.valueOf(int_result);

        return result;
    }


    @Override
    public Float toFloat()
    {
        Float result = null;

        return result;
    }


    @Override
    public Long toLong()
    {
        Long result = null;
        long long_result = 0;

        // No sign handling here: {0xFF, 0xFE} gives 65534.
        for (int i = 0; i < theValue.length; i++)
        {
            long b = theValue[theValue.length - i - 1];

            long_result += (b << (i * 8));
        }

        result = Long.valueOf(long_result);

        return result;
    }
}
