/*
 * Gives read access to an outlet group's turn-on, turn-off and stay-off delays, each returned as
 * one usage data item.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataModels;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

/** The delays of an outlet group as the device holds them. */
public interface IMicroLinkOutletSupport
{
	IUsageData getTurnOnDelay();
	IUsageData getTurnOffDelay();
	IUsageData getStayOffDelay();
}
