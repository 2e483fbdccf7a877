/*
 * Makes the component's data objects in three batches, each for a given IPowerSourceDataSource.
 * Each batch comes back as a Vector, the same type that IIndependentPowerSource.addDataObjects
 * takes, and the firmware revision strings go only to the transient and environment batches.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;

import java.util.Vector;

/**
 * Builds the data objects of the component: persistent ones at init, transient ones for a detected
 * UPS, environment ones when an environment card answers.
 */
public interface IDataObjectCreator
{
    public Vector createPersistentDataObjects(IPowerSourceDataSource aPowerSource);

    public Vector createTransientDataObjects(IPowerSourceDataSource aPowerSource, String aUSBFWRev, String aNewFWRev);

    public Vector createEnvironmentDataObjects(IPowerSourceDataSource aPowerSource, String anEnvFWRev);
}
