/*
 * Stores one protocol's id, parsed from a decimal string, and a map of string properties keyed by
 * name. Instances come from the constructor or from getInstance, which only forwards to it. A
 * class-wide array records which protocol ids have a translator.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.protocols;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.ICommParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * The communication bundle of one protocol: its id, the names of the properties its translator
 * supports, and the values set for them.
 */
public class CommParameters implements ICommParameters
{
    /**
     * Shared by every instance, starts empty, and is replaced whole by setSupportedProtocols.
     */
    private static int[] theSupportedProtocols = new int[] {};

    private final int theProtocolId;
    private final Map<String, String> theProperties = new HashMap<String, String>();

    /**
     * @param aProtocolId the protocol id as a decimal string, for example "1" (serial)
     * @param aPropertyNames the properties the protocol's translator supports; any property may be set
     */
    public CommParameters(String aProtocolId, String[] aPropertyNames)
    {
        // A non-numeric id such as "serial" throws NumberFormatException here, so no instance is
        // built.
        theProtocolId = Integer.parseInt(aProtocolId);
    }

    public static ICommParameters getInstance(String aProtocolId, String[] aPropertyNames)
    {
        return new CommParameters(aProtocolId, aPropertyNames);
    }

    /**
     * Records the ids of the protocols that have a translator.
     */
    public static void setSupportedProtocols(int[] aProtocolIds)
    {
        // The array is kept as given, so later changes by the caller show through.
        theSupportedProtocols = aProtocolIds;
    }

    public int getProtocolId()
    {
        return theProtocolId;
    }

    public String getCommProperty(String aPropertyName)
    {
        return theProperties.get(aPropertyName);
    }

    public void setCommProperty(String aPropertyName, String aValue)
    {
        // A later call with the same name overwrites the earlier value; the HashMap also accepts
        // null values.
        theProperties.put(aPropertyName, aValue);
    }
}
