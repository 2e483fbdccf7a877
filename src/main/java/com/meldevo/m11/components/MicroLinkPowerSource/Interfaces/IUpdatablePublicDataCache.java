/*
 * Adds setters for everything the public data cache reads per ObjectId: the value, allowed values,
 * access mask and formatter.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.IFormatter;
import com.meldevo.m11.arch.ObjectId;

public interface IUpdatablePublicDataCache extends IPublicDataCache
{
	/**
	 * Access mask value for read-only entries.
	 */
	Integer kAccessReadOnly = Integer.valueOf(1);

	void setValue(ObjectId anOid, Object aNewValue);
	void setAllowedValues(ObjectId anOid, IAllowedValues aNewAllowedValueSet);
	void setAccessMask(ObjectId anOid, Integer aNewAccessMask);
	void setValueFormatter(ObjectId anOid, IFormatter aNewValueFormatter);
}
