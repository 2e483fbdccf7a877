/*
 * Declares a data object: its name, the ObjectIds it answers, and a template name chosen per
 * value.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.ObjectId;

import java.util.Enumeration;

public interface IDataObject
{
	Enumeration<ObjectId> getSupportedOids();
	String getDataObjectName();
	String getTemplateNameForValue(Object aValue);
}
