/*
 * Lists the communication properties offered and the possible values of each.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

public interface ICommParametersAllowedValues
{
	String[] getSupportedCommProperties();
	Object getPropertyValues(String aPropertyName);
}
