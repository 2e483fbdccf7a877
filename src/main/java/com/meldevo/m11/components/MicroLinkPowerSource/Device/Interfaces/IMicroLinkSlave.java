/*
 * Declares the device access used by the MicroLink power source. The translator is started and
 * stopped explicitly. Usages are read, described and written by fully qualified name, and one name
 * query can expand to several names. Listeners can be registered for device detection and for data
 * updates of chosen usages.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDetectCallback;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;

/**
 * The MicroLink slave: starts and stops the protocol translator and gives access to the usages of
 * the detected device by fully qualified usage name (FQUN).
 */
public interface IMicroLinkSlave
{
	void startTranslator();
	void stopTranslator();
	IUsageData getData(String aFqun) throws CommunicationException;
	String[] getFQUN(String aFQUNQuery) throws CommunicationException;
	IUsageDescriptor getUsageDescriptor(String aFqun) throws CommunicationException;
	/**
	 * Write failures surface as MicroLinkWriteException, apart from communication failures.
	 */
	void setData(String aFqun, Object aDataObject) throws MicroLinkWriteException, CommunicationException;
	void addDetectCallbackListener(IDetectCallback aDetectCallback);
	boolean isLynxDSP() throws CommunicationException;
	int getMicrolinkSeriesdID() throws CommunicationException;
	void addDataUpdateListener(IDataUpdateListener aDataUpdateListener);
}
