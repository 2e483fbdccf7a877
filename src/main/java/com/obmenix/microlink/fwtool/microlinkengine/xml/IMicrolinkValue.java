package com.obmenix.microlink.fwtool.microlinkengine.xml;

/**
 * This is the base interface that all types
 * (Integer, Path, Enumeration,...)
 * should implement.
 *
 */
public interface IMicrolinkValue
{
    /**
     * Get the value of the MicrolinkValue as a String.
     *
     * @return String representation of the value contained
     * by this MicrolinkValue
     */
    public abstract String getValue();

    /**
     * Get an Integer representation of the value contained
     * by this MicrolinkValue.
     *
     * @return Integer representation of this MicrolinkValue.
     */
    public abstract Integer toInteger();

    /**
     * Get an Float representation of the value contained
     * by this MicrolinkValue.
     *
     * @return Float representation of this MicrolinkValue.
     */
	public abstract Float toFloat();


    /**
     * Get an Long representation of the value contained
     * by this MicrolinkValue.
     *
     * @return Long representation of this MicrolinkValue.
     */
    public abstract Long toLong();

    /**
     * Get an MicrolinkValue representation of the value contained
     * by this this MicrolinkValue.
     *
     * @return Array of char representation of this MicrolinkValue.
     */

    public abstract char[] getMicrolinkValue();

}
