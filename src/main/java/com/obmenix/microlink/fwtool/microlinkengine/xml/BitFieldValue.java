/*
 * Immutable serializable record of one named bit in a bit field: its bit position, a name and a
 * description. BitFieldTemplate reads the index to build its mask.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

import java.io.Serializable;

public class BitFieldValue implements Serializable
{
    private static final long serialVersionUID = -1365305214041885940L;
    private int theIndex;
    private String theName;
    private String theDescription;

    public BitFieldValue(int anIndex, String aName, String aDescription)
    {
        theIndex = anIndex;
        theDescription = aDescription;
        theName = aName;
    }

    public int getIndex()
    {
        return theIndex;
    }

    public String getDescription()
    {
        return theDescription;
    }

    public String getName()
    {
        return theName;
    }
}
