/*
 * Immutable serializable record of a start index, an end index and a description, both bounds
 * stored as given; EnumerationTemplate keeps one of these next to its list of entries.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

import java.io.Serializable;

public class EnumRange implements Serializable
{
    private static final long serialVersionUID = 6090298413683903767L;
    private int theStartIndex;
    private int theEndIndex;
    private String theDescription;

    public EnumRange(int aStartIndex, int anEndIndex, String aDescription)
    {
        theStartIndex = aStartIndex;
        theEndIndex = anEndIndex;
        theDescription = aDescription;
    }

    public int getStartIndex()
    {
        return theStartIndex;
    }

    public int getEndIndex()
    {
        return theEndIndex;
    }

    public String getDescription()
    {
        return theDescription;
    }
}
