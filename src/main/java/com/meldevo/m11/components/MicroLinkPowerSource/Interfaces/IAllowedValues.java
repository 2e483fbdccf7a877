/*
 * Describes permitted values either as a stepped integer range or as a list.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import java.util.List;

public interface IAllowedValues
{
	boolean isRange();
	int getRangeMin();
	int getRangeMax();
	int getIncrement();
	boolean isList();
	List getList();
}
