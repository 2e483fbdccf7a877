/*
 * Wraps a fixed-width, zero-padded string field and exposes it as text; the numeric conversions
 * return null.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

public class MicrolinkString implements IMicrolinkValue {

	private char[] theValue;
	private MicrolinkStringTemplate theTemplate;
	private String theStringValue = null;

	public MicrolinkString(char[] aValue, MicrolinkStringTemplate aTemplate) {
		theValue = aValue;
		theTemplate = aTemplate;
	}

	@Override
	public String getValue() {
		return toString();
	}

	@Override
    public String toString()
	{
	    // Built on the first call and cached, so later edits to the array handed out by
	    // getMicrolinkValue do not change it.
	    if (theStringValue == null)
	    {
            // Drop the trailing zero padding.
            int num_chars;
            // Walks back over trailing '\0' chars only: {'A','B','\0'} gives "AB", while a '\0'
            // followed by other text is kept.
            for (num_chars = theValue.length; num_chars > 0 && theValue[num_chars - 1] == '\0'; num_chars--)
            {
            }

            theStringValue = new String(theValue, 0, num_chars);
        }

		return theStringValue;
	}

	@Override
	public Integer toInteger() {
		return null;
	}

	@Override
	public Float toFloat() {
		return null;
	}
	
	@Override
	public Long toLong() {
		return null;
	}

	@Override
	public char[] getMicrolinkValue() {

		return theValue;
	}

}
