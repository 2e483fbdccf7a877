package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

import com.obmenix.microlink.fwtool.microlinkengine.SlaveEngine;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.MicroLinkWriteException;

import java.util.Date;

public interface IUsageData
{
    boolean isDataPresent();

    /**
     * Redeclaring toString does not force implementations to write one, since Object already
     * supplies it.
     */
    String toString();
    /**
     * These conversions return boxed types, so a result may be null.
     */
    Float toFloat();
    Integer toInteger();
    Long toLong();
    Date toDate();

	/**
	 * Called by the microlink device to write out the appropriate data to the device usage.
	 * @param usage
	 * @param slaveEngine
	 * @throws MicroLinkWriteException
	 * @throws InvalidValueException
	 */
	void writeMicroLinkData(Usage usage, SlaveEngine slaveEngine) throws MicroLinkWriteException, InvalidValueException;
}
