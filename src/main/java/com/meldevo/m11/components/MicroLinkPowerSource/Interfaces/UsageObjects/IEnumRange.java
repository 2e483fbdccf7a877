/*
 * Serializable index span from start to end with a description, as returned by
 * IEnumerationDescriptor.getEnumRange.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

import java.io.Serializable;

public interface IEnumRange extends Serializable
{
	int getStartIndex();
	int getEndIndex();
	String getDescription();
}
