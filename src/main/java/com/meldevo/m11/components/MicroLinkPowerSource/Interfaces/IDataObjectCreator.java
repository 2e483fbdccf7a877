/*
 * Builds, for one power source, the three groups of data objects (persistent, transient and
 * environment), each returned as a Vector.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import java.util.Vector;

public interface IDataObjectCreator
{
	Vector<IDataObject> createPersistentDataObjects(IPowerSourceDataSource aPowerSource);
	Vector<IDataObject> createTransientDataObjects(IPowerSourceDataSource aPowerSource);
	Vector<IDataObject> createEnvironmentDataObjects(IPowerSourceDataSource aPowerSource);
}
