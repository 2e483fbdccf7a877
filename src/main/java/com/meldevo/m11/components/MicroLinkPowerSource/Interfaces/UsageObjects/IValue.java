/*
 * Serializable indexed value with a name and description, the element type of the descriptors'
 * value lists.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

import java.io.Serializable;

public interface IValue extends Serializable {

	int getIndex();
	String getDescription();
	String getName();
}
