/*
 * Receives value changes for the usages it lists, with both the new and the previous value.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces;

import java.util.ArrayList;

/** Told of changes of the usages it names. */
public interface IDataUpdateListener
{
	void dataUpdate(String aFQUN, String aNameSpaceUsagePair, Object aNewValue, Object anOldValue);
	ArrayList<String> getUsagesToBeMonitored();
}
