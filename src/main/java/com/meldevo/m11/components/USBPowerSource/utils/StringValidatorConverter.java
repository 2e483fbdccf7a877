/*
 * Builds the allowed-value map from a range the device translator reports, as the superclass does,
 * but gives the component each device value as its toString text, so device Integer 5 is offered
 * and matched as "5".
 */
package com.meldevo.m11.components.USBPowerSource.utils;

import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;

public class StringValidatorConverter extends ValueValidatorConverter {
	
	public StringValidatorConverter(IDeviceTranslator aDT, ObjectId anOID) {
		super(aDT, anOID);
	}
	
	/**
	 * The step sets the spacing of the generated values: range 0..10 with step 5 yields device
	 * values 0, 5, 10 and component values "0", "5", "10".
	 */
	public StringValidatorConverter(IDeviceTranslator aDT, ObjectId anOID, int aValueStep) {
		super(aDT, anOID);
		setStepValue(aValueStep);
	}
	
	@Override
	protected Object[] convertAllowedFormat(Object [] anObjectList) {
		String [] ret_list = null;
		
		// A null list gives null, not an empty array.
		if(anObjectList != null) {
			ret_list = new String[anObjectList.length];
			
			for(int i = 0; i < ret_list.length; i++) {
				ret_list[i] = anObjectList[i].toString();
			}
		}
		
		return ret_list;
	}


}
