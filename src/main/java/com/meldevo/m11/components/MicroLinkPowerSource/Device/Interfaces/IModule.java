/*
 * Declares a filter that takes over some ObjectIds. A caller checks isSupported or the supported
 * list, then delegates gets, descriptor lookups and sets to the module. Every delegate call may
 * throw DelegationNotSupportedException, so a module that lists an ObjectId can still decline one
 * operation on it.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Device.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.DelegationNotSupportedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;

import java.util.Vector;

/** A filter module that handles some ObjectIds in place of the data query handler. */
public interface IModule
{
	boolean isSupported(String anObjectId);
	Vector<String> getSupportedOids();
	IUsageData delegateGetData(String anObjectId) throws InvalidObjectIdException, CommunicationException, DelegationNotSupportedException;
	IUsageDescriptor delegateGetDescriptor(String anObjectId) throws InvalidObjectIdException, CommunicationException, DelegationNotSupportedException;
	/**
	 * A set can fail on the value itself, on the write, on communication or on a timeout, besides
	 * an unknown ObjectId.
	 */
	void delegateSet(String anObjectId, Object aValue) throws InvalidObjectIdException, InvalidValueException,
			MicroLinkWriteException, CommunicationException, TimeoutException, DelegationNotSupportedException;
}
