/*
 * Declares a startable, stoppable detector configured with an object creator and translator, which
 * also receives the detection callbacks it inherits.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

public interface IDeviceDetector extends IDetectCallback
{
	void start(IIndependentPowerSource callback, IPowerSourceDataSource dataSource);
	void stop();
	void setDataObjectCreator(IDataObjectCreator dataObjectCreator);
	void setDeviceTranslator(IDeviceTranslator translator);
}
