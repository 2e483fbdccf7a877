/*
 * Runs the search for a UPS between start, which is given the power source to report to and its
 * data source, and stop.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;

/**
 * Looks for a UPS on its own thread and reports it to the power source.
 */
public interface IDeviceDetector
{
    public void start(IIndependentPowerSource anIPowerSource, IPowerSourceDataSource aPowerSourceDS);

    public void stop();
}
