// Stand-in for the M11 host's data dictionary: the contact positions register value.
package com.meldevo.m11.ds.environment.contacts;

/** The positions of contacts 1 to 4, four bits each, contact 1 lowest; 0 is no position. */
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
		int position = (theRegister.intValue() >> (4 * anIndex)) & 0xF;
		return position == 0 ? null : Integer.valueOf(position);
	}

	public void updateContact(int anIndex, Integer aPosition) {
		int value = theRegister == null ? 0 : theRegister.intValue() & ~(0xF << (4 * anIndex));
		theRegister = Integer.valueOf(value | ((aPosition == null ? 0 : aPosition.intValue() & 0xF) << (4 * anIndex)));
	}

	/** 1 when the contact's position differs from the newer register's, else 0. */
	public int isContactChanged(ContactPositionsRegisterData aNewer, int anIndex) {
		Integer now = aNewer == null ? null : aNewer.getContactPosition(anIndex);
		return now == null || now.equals(getContactPosition(anIndex)) ? 0 : 1;
	}
}
