/*
 * Declares a check that says whether a value is acceptable.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

public interface IValidator
{
	boolean validateValue(Object anObject);
}
