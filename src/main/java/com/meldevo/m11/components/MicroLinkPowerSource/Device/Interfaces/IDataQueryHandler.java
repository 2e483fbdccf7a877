/*
 * Declares ObjectId-based access to device usages: an ObjectId resolves to one or more fully
 * qualified usage names, and its data and descriptors come back as arrays. Writes go through set,
 * which can fail with a timeout or a MicroLink write error as well as with id and communication
 * errors. Plain XPath strings can also be resolved to usage names.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;

/** Maps ObjectId names to the device's usages (through XPaths over the device DOM). */
public interface IDataQueryHandler
{
	IUsageData[] getData(String anOID) throws InvalidObjectIdException, CommunicationException;
	/**
	 * Answers whether the ObjectId maps to a usage name in the device DOM; the check can fail with
	 * the same exceptions as getData.
	 */
	boolean isOidMappedToFQUNInDOM(String anOID) throws InvalidObjectIdException, CommunicationException;
	IUsageDescriptor[] getUsageDescriptors(String anOID) throws InvalidObjectIdException, CommunicationException;
	void set(String anOID, Object writeValue) throws InvalidObjectIdException, CommunicationException, TimeoutException, MicroLinkWriteException;
	String[] xpathToFQUN(String xpath);
	String[] oidToFqun(String anOID) throws InvalidObjectIdException, CommunicationException;
	String[] oidToFqunReturningNull(String anOID) throws InvalidObjectIdException, CommunicationException;
}
