package com.obmenix.microlink.fwtool.microlinkengine.xml;

/**
 * Bit field value stored as big-endian bytes, one per char; only toLong and the raw array expose
 * it.
 */
public class MicrolinkBitField implements IMicrolinkValue
{

    private char[] theValue;
    private BitFieldTemplate theBfTemplate;

    public MicrolinkBitField(char[] aValue, BitFieldTemplate aBfTemplate)
    {
        theValue = aValue;
        theBfTemplate = aBfTemplate;
    }

    @Override
    public char[] getMicrolinkValue()
    {
        return theValue;
    }

    /**
     * getValue, toInteger and toFloat always return null for bit fields.
     */
    @Override
    public String getValue()
    {
        String result = null;

        return result;
    }

    @Override
    public Integer toInteger()
    {
        Integer result = null;

        return result;
    }


	@Override
	public Float toFloat()
	{
	    Float result = null;

	    return result;
	}


    /**
     * Unsigned big-endian read, e.g. {0x01, 0x02} gives 258. Each char is treated as one byte.
     */
    @Override
    public Long toLong()
    {
        Long result = null;
        long long_result = 0;

        for (int i = 0; i < theValue.length; i++)
        {
            long b = theValue[theValue.length - i - 1];

            long_result += (b << (i * 8));
        }

        result = Long.valueOf(long_result);

        return result;
    }



    /**
     * Are these two MicrolinkBitField or subclasses of MicrolinkBitField equal?
     *
     * @param anObject Object to compare us to
     * @return true iff the other object is an instance of MicrolinkBitField or it's
     * subclasses and has the same value as us
     */
	@Override
	public boolean equals( Object anObject)
	{
	    boolean return_value = false;

	    // Compares numeric values only, so arrays of different length with equal bits match and
	    // templates are ignored.
	    if (anObject instanceof MicrolinkBitField)
	    {
	        if (((MicrolinkBitField)anObject).toLong().equals(this.toLong()))
	        {
                return_value = true;
            }
        }

	    return return_value;
	}
}
