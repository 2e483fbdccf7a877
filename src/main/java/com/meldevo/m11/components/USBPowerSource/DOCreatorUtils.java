/*
 * Turns firmware revision strings into bit masks of UPS model and accessory features. The number
 * before the first '.' of the UPS revision picks at most one model bit by range, and isXL may then
 * add the XL bit for that model. The accessory revision is tested by fixed character positions.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.debug.M11Debug;

/**
 * Description: 
 * <br>
 * <br>Used by IDataObjectCreator implementations.  Contains utility methods
 * as well as constants.
 */

public class DOCreatorUtils {

	// constant masks for the different UPS models 
	public static final int kSmartUPSXL    = 0x0080;
	public static final int kSmartUPS36G   = 0x0100;
	public static final int kStallion      = 0x0400;
	public static final int kSmartUPS4G    = 0x2000;
    public static final int kSmartUPSCougar= 0x8000;
    /**
     * Equals the OR of the five model masks: 0x0080|0x0100|0x0400|0x2000|0x8000 = 0xA580.
     */
    public static final int kAllUPSs       = 0xA580;

	// constant masks for the accessories
	private static final int kEnvCard   = 0x0001;

	private DOCreatorUtils() {
	}
	
	public static int getAccessoryFeaturesMask( String anAccFWRev ) {
		int retVal = 0; // assume all flags false

		// For example, a revision with '4' first, 'x' third and 'K' second gives 1; if the second
		// char is below 'J' the result is 0.
		if (isSupportedAccessory(anAccFWRev) && isEnvCard(anAccFWRev)) {
			retVal += kEnvCard;
		}
		return retVal;
	}

	private static boolean isSupportedAccessory(String anAccFWRev) {
		boolean retVal = false; // assume false.
		// supported accessory if the first char is '4' and the third char is 'x'
		if (anAccFWRev!=null && anAccFWRev.charAt(0)=='4' && anAccFWRev.charAt(2)=='x')
			retVal = true;
		return retVal;
	}

	private static boolean isEnvCard(String anEnvFWRev) {
		// second char specifies the version
		boolean retVal = false; // assume false.
		if (anEnvFWRev!=null && anEnvFWRev.charAt(1)>='J')
			retVal=true;
		return retVal;
	}
	
	public static int getUPSFeaturesMask( String anOldFWRev, String aNewFWRev ) {
		int ret_val = 0;
		
		// Only aNewFWRev is read. The four ranges do not overlap, so the order of the tests does
		// not change the result.
		if(isSU36G(aNewFWRev)) 
			ret_val = kSmartUPS36G;
		else if (isSUStallion(aNewFWRev)) 
			ret_val = kStallion;
		else if (isSU4G(aNewFWRev)) 
			ret_val = kSmartUPS4G;
		else if (isSmartUPSCougar(aNewFWRev)) 
			ret_val = kSmartUPSCougar;
		
		// Example: "690.1" gives kSmartUPS4G, and 690 lies in 680-699, so the mask is
		// 0x2000|0x0080 = 0x2080, while "652.1" stays 0x2000. A revision that matches no range
		// gives 0, and isXL then returns false.
		if(isXL(ret_val, aNewFWRev)) 
			ret_val |= kSmartUPSXL;

		if (M11Debug.Development)	M11Debug.log( "USB Features Mask: " + ret_val );
			
		return ret_val;
	}

	private static boolean isSUStallion(String aNewFWRev) {
		return isInRange(aNewFWRev, 700, 725);
	}

	private static boolean isSU36G(String aNewFWRev) {
		return isInRange(aNewFWRev, 600, 649);
	}

	private static boolean isSU4G(String aNewFWRev) {
		return isInRange(aNewFWRev, 650, 699);
	}

	private static boolean isSmartUPSCougar(String aNewFWRev) {
		return isInRange(aNewFWRev, 800, 809);
	}

	private static boolean isXL(int aMask, String aNewFWRev) {
		boolean retVal = false;
		
		if ((kSmartUPS36G & aMask) != 0) { 
			retVal = isInRange(aNewFWRev, 630, 649);
		} else if ((kStallion & aMask) != 0) { 
			retVal = true; 
		} else if ((kSmartUPS4G & aMask) != 0 ) { 
			retVal = isInRange(aNewFWRev, 680, 699);
		} else if ((kSmartUPSCougar & aMask) != 0 ) { 
			retVal = true; 
		}

		return retVal;
	}
	
	/**
	 * Parses only the text before the first '.', and both bounds are inclusive. A null string or
	 * one without a '.' counts as out of range.
	 */
	private static boolean isInRange(String aNewFWRev, int aLowValue, int aHiValue) {
		boolean retVal = false;
		
		if (aNewFWRev != null) {
			int delimiter = aNewFWRev.indexOf('.');
			if(delimiter != -1) {
				Integer SKU = new Integer(aNewFWRev.substring(0, delimiter));
				if((SKU.intValue() >= aLowValue) && (SKU.intValue() <= aHiValue)) {
					retVal = true;
				}
			}
		}

		return retVal;
	}
	
}
