// Stand-in for the M11 host's data dictionary: the status register value.
package com.meldevo.m11.ds.powersource.state;

/**
 * The UPS status register bit field. Bits: 1 calibrating, 2 trim, 4 boost, 8 on battery, 16 on line,
 * 32 overload, 64 low battery, 128 replace battery, 256 self test, 512 bypass.
 */
public class StatusRegisterData {

	private Integer theRegister;

	public StatusRegisterData() {
	}

	public StatusRegisterData(Integer aRegister) {
		theRegister = aRegister;
	}

	public Integer getRegisterData() {
		return theRegister;
	}

	/** 0 no mode, 1 on line (line, trim or boost bit), 2 on battery. */
	public int getUpsMode() {
		if (theRegister == null) {
			return 0;
		}
		if (isBitSet(8)) {
			return 2;
		}
		return (theRegister.intValue() & (16 | 2 | 4)) != 0 ? 1 : 0;
	}

	public boolean isBitSet(int aBit) {
		return theRegister != null && (theRegister.intValue() & aBit) == aBit;
	}

	public void updateBitValue(int aBit, boolean isSet) {
		int value = theRegister == null ? 0 : theRegister.intValue();
		theRegister = Integer.valueOf(isSet ? value | aBit : value & ~aBit);
	}

	/** 0 unchanged, 1 turned on, 2 turned off; against an empty register the new bit decides. */
	public int isValueChanged(StatusRegisterData aNewer, int aBit) {
		if (aNewer == null || aNewer.theRegister == null) {
			return 0;
		}
		boolean now = aNewer.isBitSet(aBit);
		if (theRegister != null && isBitSet(aBit) == now) {
			return 0;
		}
		return now ? 1 : 2;
	}
}
