/*
 * Adds the allowed values themselves, so callers can list what the validator accepts.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

/**
 * A validator over a list of allowed values.
 */
public interface IValueValidator extends IValidator
{
    public Object[] getAllowedValues();
}
