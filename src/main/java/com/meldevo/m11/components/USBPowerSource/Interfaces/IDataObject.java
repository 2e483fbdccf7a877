/*
 * Declares what every data object shares: the object ids it answers, a name, and a template name
 * chosen per value.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import java.util.Enumeration;

/**
 * A data object serves one or more object ids; its name roots its formatters' resource keys.
 */
public interface IDataObject
{
    public Enumeration getSupportedOids();

    public String getDataObjectName();

    public String getTemplateNameForValue(Object aValue);
}
