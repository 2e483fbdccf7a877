/*
 * Declares the translation layer between the component and a device, with each usage addressed by
 * name. Beside start and stop it offers descriptor lookups, queryDevice and queryRange for reading
 * values and ranges, and writeToDevice for sending a value. The read methods declare
 * DeviceClosedException, while writeToDevice instead declares MicroLinkWriteException and
 * TimeoutException.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;
import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DeviceClosedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;

public interface IDeviceTranslator
{

	void start();
	void stop();
	
	IUsageDescriptor getUsageDescriptor(String usname) throws DeviceClosedException, InvalidObjectIdException, CommunicationException;
	IUsageDescriptor getUsageDescriptorWithNullReturn(String usname) throws DeviceClosedException, InvalidObjectIdException, CommunicationException;
	
	IUsageData queryDevice(String usagename) throws DeviceClosedException, InvalidObjectIdException, CommunicationException, InvalidValueException;
	
	void writeToDevice(String usagename, Object value) throws InvalidObjectIdException, CommunicationException,
            InvalidValueException, MicroLinkWriteException, TimeoutException;
    Object queryRange(String usagename) throws DeviceClosedException, InvalidObjectIdException, CommunicationException;

    /**
     * The only member taking a path rather than a usage name; it returns a string array and
     * declares no checked exceptions.
     */
    String[] queryDOM(String path);
	
	boolean isLynxDSP() throws CommunicationException;
}
