/*
 * Declares a data object refreshed on request by updateData, which can fail on communication or an
 * invalid value, plus a flag for dynamic objects.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidValueException;

import java.util.Vector;

public interface IUpdatableDataObject extends IDataObject
{
	/** The DataChanges since the last update, or null. */
	Vector updateData() throws InvalidValueException, CommunicationException;
	boolean isDynamic();
}
