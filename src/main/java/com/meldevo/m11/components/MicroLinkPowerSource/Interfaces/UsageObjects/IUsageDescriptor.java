/*
 * Serializable usage description with a size plus settable access, name and default value;
 * createUsageData turns raw char bytes into IUsageData.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

import java.io.Serializable;

public interface IUsageDescriptor extends Serializable
{
	int getSize();

	String getAccess();

    void setAccess(String mode);

	String getName();

    void setName(String name);

	Object getDefaultValue();

    void setDefaultValue(Object value);

	IUsageData createUsageData(char[] bytes);
}
