/*
 * Returns true for a value the check accepts; it throws nothing.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

/**
 * Checks one OID table value in the component's format.
 */
public interface IValidator
{
    public boolean validateValue(Object anObject);
}
