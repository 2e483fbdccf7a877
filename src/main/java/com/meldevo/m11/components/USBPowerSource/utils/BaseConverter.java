package com.meldevo.m11.components.USBPowerSource.utils;

/**
 * Common base of the OID table's converters.
 */
public class BaseConverter
{
}
