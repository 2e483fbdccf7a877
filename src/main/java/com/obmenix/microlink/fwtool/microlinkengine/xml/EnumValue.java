/*
 * Immutable serializable record of one enumeration entry: an integer index with a name and a
 * description, taken in that order by the constructor.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

import java.io.Serializable;

public class EnumValue implements Serializable
{
    private static final long serialVersionUID = 2138154259756451107L;
    private int theIndex;
    private String theName;
    private String theDescription;

    public EnumValue(int anIndex, String aName, String aDescription)
    {
        theIndex = anIndex;
        theName = aName;
        theDescription = aDescription;
    }

    public int getIndex()
    {
        return theIndex;
    }

    public String getName()
    {
        return theName;
    }

    public String getDescription()
    {
        return theDescription;
    }
}
