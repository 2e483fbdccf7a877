/*
 * Creates IUsageDescriptors from an engine Usage plus a string-keyed map of char-array lists, and
 * exposes a string-to-string usage name map.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public interface IUsageDescriptorFactory {

    Map<String, String> getUsageNamemap();

    IUsageDescriptor createUsageDescriptor(Usage usage, HashMap<String, ArrayList<char []>> usageMap);
}
