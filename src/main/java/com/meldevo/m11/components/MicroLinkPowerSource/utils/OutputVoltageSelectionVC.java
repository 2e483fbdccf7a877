/*
 * Narrows the string validator/converter's allowed-value list by choosing its step from the
 * device's reported minimum.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;

/**
 * Validator/Converter class this device setting
 */
public class OutputVoltageSelectionVC extends StringValidatorConverter
{
	
	public OutputVoltageSelectionVC (IDeviceTranslator aDT, ObjectId anOID)
	{
		super(aDT, anOID);
	}
	
	protected void updateStepValue (int aMinDeviceValue, int aMaxDeviceValue) {
		
		// Positive steps list upward from the minimum; a minimum of 151 selects step 10.
		if (aMinDeviceValue <= 150) setStepValue(5);
		else setStepValue(10);
	}
};
