/*
 * Describes a string usage by a size and an encoding name, both stored as given, and wraps raw
 * field chars in a MicrolinkString bound to this template.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

public class MicrolinkStringTemplate extends BaseTemplate
{
    private static final long serialVersionUID = 6192071485325861871L;
    private int theSize;
    private String theEncoding;

    public MicrolinkStringTemplate(int aSize, String anEncoding)
    {
        theSize = aSize;
        theEncoding = anEncoding;
    }

    public int getSize()
    {
        return theSize;
    }

    public String getEncoding()
    {
        return theEncoding;
    }

    @Override
    public IMicrolinkValue createMicrolinkValue(char[] aValue)
    {
        return new MicrolinkString(aValue, this);
    }
}
