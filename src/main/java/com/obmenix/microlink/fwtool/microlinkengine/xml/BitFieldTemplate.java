/*
 * Describes a bit-field usage as a list of named bit positions plus an exclusive flag, and wraps
 * raw field chars in a MicrolinkBitField bound to this template.
 */
package com.obmenix.microlink.fwtool.microlinkengine.xml;

import java.util.ArrayList;
import java.util.Iterator;

public class BitFieldTemplate extends BaseTemplate
{
    private static final long serialVersionUID = -7745108438670499785L;
    private boolean theExclusiveFlag;
    private ArrayList<BitFieldValue> theBitFieldValueList;
    private long theMask;

    public BitFieldTemplate(boolean anExclusiveFlag, ArrayList<BitFieldValue> aBitFieldValueList)
    {
        theExclusiveFlag = anExclusiveFlag;
        theBitFieldValueList = aBitFieldValueList;
        // The mask is built once from the list as passed in, so later changes to that same list
        // object are not reflected in it.
        theMask = createMask();
    }

    /**
     * Adds 1 shifted left by each value's index, so indices 0 and 3 give 1 + 8 = 9.
     */
    private long createMask()
    {
        long mask = 0L;

        Iterator<BitFieldValue> iter = theBitFieldValueList.iterator();
        while (iter.hasNext())
        {
            BitFieldValue bfv = iter.next();

            int index = bfv.getIndex();
            mask += 1L << index;
        }

        return mask;
    }

    public long getMask()
    {
        return theMask;
    }

    public boolean getExclusiveFlag()
    {
        return theExclusiveFlag;
    }

    public ArrayList<BitFieldValue> getBitFieldValueList()
    {
        return theBitFieldValueList;
    }

    @Override
    public IMicrolinkValue createMicrolinkValue(char[] aValue)
    {
        return new MicrolinkBitField(aValue, this);
    }

}
