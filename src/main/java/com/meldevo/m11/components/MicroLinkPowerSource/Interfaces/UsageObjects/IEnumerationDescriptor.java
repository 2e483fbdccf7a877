/*
 * Describes an enumerated usage through its IValue list, an IEnumRange and a signed flag.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

import java.util.ArrayList;

public interface IEnumerationDescriptor extends IUsageDescriptor
{
	ArrayList<IValue> getValueList();
	IEnumRange getEnumRange();
	boolean getSignedFlag();
}
