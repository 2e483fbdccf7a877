package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.IFormatter;

/** A formatter of values that come from the device. */
public interface IDeviceSourceFormatter extends IFormatter
{
}
