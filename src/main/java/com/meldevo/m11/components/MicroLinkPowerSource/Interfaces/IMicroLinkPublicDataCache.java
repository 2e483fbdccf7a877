/*
 * Declares read-only lookups, by usage name, of cached usage data and its Integer access mask.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

public interface IMicroLinkPublicDataCache
{
	IUsageData getValue(String usagename);
	Integer getAccessMask(String usagename);
}
