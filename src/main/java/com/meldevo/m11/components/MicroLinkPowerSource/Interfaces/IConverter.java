/*
 * Declares two-way conversion between arbitrary objects and device format, and from usage readings
 * to component format, either rejecting input via InvalidValueException.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;

public interface IConverter {

    Object convertToDeviceFormat(Object object) throws InvalidValueException;
    Object convertToComponentFormat(IUsageData data) throws InvalidValueException;
}
