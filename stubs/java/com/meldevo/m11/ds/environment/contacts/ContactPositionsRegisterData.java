// Stand-in for the M11 host's data dictionary: the contact positions register value.
package com.meldevo.m11.ds.environment.contacts;

/** The positions of contacts 1 to 4, one bit each, contact 1 lowest: set is position 1 (alarm), clear position 2 (normal). */
public class ContactPositionsRegisterData {

	private Integer theRegister;

	public ContactPositionsRegisterData() {
	}

	public ContactPositionsRegisterData(Integer aRegister) {
		theRegister = aRegister;
	}

	public Integer getRegisterData() {
		return theRegister;
	}

	public Integer getContactPosition(int anIndex) {
		if (theRegister == null) {
			return null;
		}
		return Integer.valueOf((theRegister.intValue() >> anIndex & 1) == 1 ? 1 : 2);
	}

	public void updateContact(int anIndex, Integer aPosition) {
		int value = theRegister == null ? 0 : theRegister.intValue() & ~(1 << anIndex);
		theRegister = Integer.valueOf(value | (aPosition != null && aPosition.intValue() == 1 ? 1 << anIndex : 0));
	}

	/** 1 when the contact's position differs from the newer register's, else 0. */
	public int isContactChanged(ContactPositionsRegisterData aNewer, int anIndex) {
		Integer now = aNewer == null ? null : aNewer.getContactPosition(anIndex);
		return now == null || now.equals(getContactPosition(anIndex)) ? 0 : 1;
	}
}
