package com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

/**
 * Usage descriptor for usage names;
 * creates no usage data
 */
public class UsageNameDescriptor extends AbstractMicroLinkUsageDescriptor {

	private static final long serialVersionUID = 4326177236942899372L;

	/**
	 * @param rawBlobCharArray
	 * @return null
	 */
	public IUsageData createUsageData(char[] rawBlobCharArray) {
		// This always returns null, so callers must handle a descriptor that yields no usage data.
		return null;
	}
}
