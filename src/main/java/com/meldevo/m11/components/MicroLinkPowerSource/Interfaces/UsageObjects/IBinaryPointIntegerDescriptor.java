/*
 * Describes an integer usage with a binary point location, signedness, units, display decimal
 * point and a double min/max range.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

public interface IBinaryPointIntegerDescriptor extends IUsageDescriptor
{
	boolean getSignedFlag();
	int getBinPointLocation();
	String getUnits();
	int getDisplayDecPointLocation();
	double getMin();
	double getMax();
}
