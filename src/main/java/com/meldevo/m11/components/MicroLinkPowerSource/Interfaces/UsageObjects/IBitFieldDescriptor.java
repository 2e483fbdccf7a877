package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects;

import java.util.ArrayList;

public interface IBitFieldDescriptor extends IUsageDescriptor
{
	boolean getSignedFlag();
	boolean getExclusiveFlag();
	/**
	 * Returns the concrete ArrayList type, so implementations cannot return any other List.
	 */
	ArrayList<IValue> getValueList();

	/**
	 * Return a long of bits which are valid for this field
	 */
	long getMask();
}
