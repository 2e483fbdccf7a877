package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

/**
 * This is the cache of common usagedata values reported periodically by the device.
 */
public interface IMicroLinkUpdatablePublicDataCache
{
    // setters
	void setCommStateValue(IReasonStateValue commStateValue);
	void setValue(String usageName, IUsageData usageData);
	void setAccessMask(String usageName, Integer mask);
    void setIsLynxDSP(boolean lynxDSP);
    void setMicrolinkSeriesID(int id);

    // getters
	IReasonStateValue getCommStateValue();
	/**
	 * Same signatures as the getters in IMicroLinkPublicDataCache, though this interface does not
	 * extend it.
	 */
	IUsageData getValue(String usageName);
	/**
	 * Returns a boxed Integer. Unboxing a null mask throws NullPointerException.
	 */
	Integer getAccessMask(String usageName);
	boolean isLynxDSP();
	int getMicrolinkSeriesID();
}
