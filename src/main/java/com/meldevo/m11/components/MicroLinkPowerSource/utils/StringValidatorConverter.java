/*
 * Makes the component-side allowed values the string forms of the device values, with an optional
 * step fixed at construction.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;

/**
 * Validator/Converter class for enumerated data types based on strings.
 */
public class StringValidatorConverter extends ValueValidatorConverter
{
	public StringValidatorConverter(IDeviceTranslator aDT, ObjectId anOID)
	{
		super(aDT, anOID);

	}

	public StringValidatorConverter(IDeviceTranslator aDT, ObjectId anOID,
			int aValueStep)
	{
		super(aDT, anOID);

		// set the step
		setStepValue(aValueStep);
	}

	protected Object[] convertAllowedFormat(Object[] anObjectList)
	{
		String[] ret_list = null;

		if (anObjectList != null)
		{
			ret_list = new String[anObjectList.length];
			for (int i = 0; i < ret_list.length; i++)
			{
				// Index i stays paired with device index i, which the base lookups rely on; a null
				// element throws NullPointerException.
				ret_list[i] = anObjectList[i].toString();
			}

		}
		return ret_list;
	}
};
