/*
 * A validator that can also list the values it allows.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import java.util.Vector;

public interface IValueValidator extends IValidator
{
	Vector getAllowedValues();
}
