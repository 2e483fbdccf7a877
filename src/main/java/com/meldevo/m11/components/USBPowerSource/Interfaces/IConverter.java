/*
 * Turns one value each way between device and component form; TestStateConverter, for example,
 * turns a device 1 into 4 on reads.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.InvalidValueException;

/**
 * Converts one OID table value between the device's format and the component's.
 */
public interface IConverter
{
    public Object convertToComponentFormat(Object anObject) throws InvalidValueException;

    public Object convertToDeviceFormat(Object anObject) throws InvalidValueException;
}
