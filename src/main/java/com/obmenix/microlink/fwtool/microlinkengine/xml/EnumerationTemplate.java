/*
 * Describes an enumeration usage by its field size, a list of entries and a range, and turns raw
 * field chars into a MicrolinkEnumeration bound to this template.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

import java.util.ArrayList;

public class EnumerationTemplate extends BaseTemplate
{
    private static final long serialVersionUID = 6626593708735063969L;
    /**
     * Width in chars; MicrolinkEnumeration allocates this many when packing an Integer.
     */
    private int theSize;
    private ArrayList<?> theEnumValueList;
    private EnumRange theEnumRange;

    public EnumerationTemplate(int aSize, ArrayList<?> anEnumValueList, EnumRange anEnumRange)
    {
        theSize = aSize;
        theEnumValueList = anEnumValueList;
        theEnumRange = anEnumRange;
    }

    public int getSize()
    {
        return theSize;
    }

    public ArrayList<?> getEnumValueList()
    {
        return theEnumValueList;
    }

    public EnumRange getEnumRange()
    {
        return theEnumRange;
    }

    @Override
    public IMicrolinkValue createMicrolinkValue(char[] aValue)
    {
        return new MicrolinkEnumeration(aValue, this);
    }
}
