/*
 * Describes a string usage, adding only its text encoding name.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

public interface IStringDescriptor extends IUsageDescriptor
{
	String getEncoding();
}
