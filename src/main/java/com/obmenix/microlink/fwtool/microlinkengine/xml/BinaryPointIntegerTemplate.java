package com.obmenix.microlink.fwtool.microlinkengine.xml;

/**
 * Describes a binary point integer field: byte size, sign mode, fraction bit count, units and
 * display decimals.
 */
public class BinaryPointIntegerTemplate extends BaseTemplate
{
    private static final long serialVersionUID = -1688662989766588286L;

    private int theSize;
    private String theMode;
    /**
     * Number of low bits that hold the fraction: shown value = raw / 2^location.
     */
    private int theBinPointLocation;
    private String theUnits;
    private int theDisplayDecPointLocation;

    /**
     * Indexed by display decimals. Every pattern from index 1 shows at least one decimal and drops
     * trailing zeros after it, e.g. 2 gives "2.0" and 2.5 gives "2.5" at 3 dps.
     */
    public static String[] theDecimalFormatString = {   "###0", // 0dps
            "###0.0", // 1dp
            "###0.0#", // 2dps
            "###0.0##", // 3dps
            "###0.0###", // 4dps
            "###0.0####", // 5dps
            "###0.0#####", // 6dps
            "###0.0######", // 7dps
            "###0.0#######", // 8dps
            };

    /**
     *  C'tor
     * @param aSize
     * @param aMode
     * @param aBinPointLocation
     * @param aUnit
     * @param aDisplayDecPointLocation
     */
    public BinaryPointIntegerTemplate(int aSize, String aMode, int aBinPointLocation, String aUnit, int aDisplayDecPointLocation)
    {
        theSize = aSize;
        theMode = aMode;
        theBinPointLocation = aBinPointLocation;
        theUnits = aUnit;
        theDisplayDecPointLocation = aDisplayDecPointLocation;
    }

    /**
     * get size of the field
     * @return int size of the field in bytes
     */
    public int getSize()
    {
        return theSize;
    }

    /**
     * get sign mode of value
     * @return String (either signed or unsigned)
     */
    public String getMode()
    {
        return theMode;
    }

    /**
     * get BinPointLocation of value
     * @return binary point location
     */
    public int getBinPointLocation()
    {
        return theBinPointLocation;
    }

    /**
     * get Units of value
     * @return units
     */
    public String getUnits()
    {
        return theUnits;
    }

    /**
     * Get the decimals to include in the display
     * @return number of decimal places to display
     */
    public int getDisplayDecPointLocation()
    {
        return theDisplayDecPointLocation;
    }

    @Override
    public IMicrolinkValue createMicrolinkValue(char[] aValue)
    {
        return new BinaryPointInteger(aValue, this);
    }


}
