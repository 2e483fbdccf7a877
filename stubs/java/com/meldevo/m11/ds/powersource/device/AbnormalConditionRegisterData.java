// Stand-in for the M11 host's data dictionary: the abnormal condition register value.
package com.meldevo.m11.ds.powersource.device;

/** The abnormal condition register; bit 1 is the site wiring fault. */
public class AbnormalConditionRegisterData {

	private static final int kSiteWiringFault = 1;

	private int theRegister;

	public AbnormalConditionRegisterData() {
	}

	public AbnormalConditionRegisterData(Integer aRegister) {
		theRegister = aRegister == null ? 0 : aRegister.intValue();
	}

	public Integer getRegisterData() {
		return Integer.valueOf(theRegister);
	}

	public boolean isSiteWiringFault() {
		return (theRegister & kSiteWiringFault) != 0;
	}

	public void updateSiteWiringFault(boolean isFault) {
		theRegister = isFault ? theRegister | kSiteWiringFault : theRegister & ~kSiteWiringFault;
	}
}
