package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;

/**
 * Validator/Converter class for values of the input sensitivity setting
 * The input sensitivity enumerated data type arrangement differs depending
 * on whether the "auto" enumeration is supported by the device.
 */
public class SensitivityVC extends ValueValidatorConverter
{	 
	// value arrays
	static private String[] cAutoYesValues = {"L", "M", "H", "A"};
	static private String[] cAutoNoValues = {"L", "M", "H"};
	
	public SensitivityVC (IDeviceTranslator aDT, ObjectId anOID)
	{
		super (aDT, anOID);
	}
	
	/**
	 * Only the count of device values is used, not their content, and the position of each code
	 * must match the device order. Any count other than 3 or 4 gives null, so the value map stays
	 * empty.
	 */
	protected Object[] convertAllowedFormat (Object[] anObjectList)
	{
		String[] ret_list = null;
		
		if (anObjectList != null)
		{
			// three values - no auto
			if (anObjectList.length == 3)
			{
				ret_list = cAutoNoValues;
			}
			// four values - auto included 
			else if (anObjectList.length == 4)
			{
				ret_list = cAutoYesValues;
			}
			
		}
		return ret_list;	
	}
};
