/*
 * Holds one raw row array and reads it in place: element 0 is the row number, the last two
 * elements are check bytes, and validity is left to Checksum over the whole array.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * One row as it comes off the wire: the row number, the row's data, and the two Fletcher check
 * bytes over both (see Checksum).
 */
public class Row {

	protected final char[] theRow;

	public Row(char[] aRow) {
		theRow = aRow;
	}

	public Row(Row aRow) {
		theRow = aRow.theRow.clone();
	}

	public int getRowNumber() {
		return theRow[0];
	}

	public boolean isValid() {
		return Checksum.checkCheckSum(theRow);
	}

	/**
	 * @return a copy of the data, without the row number and the check bytes
	 */
	public char[] getRowDataOnly() {
		// An 8-element row yields elements 1 to 5; a row of fewer than 3 elements makes the size
		// negative and the allocation throws.
		char[] data = new char[theRow.length - 3];
		System.arraycopy(theRow, 1, data, 0, data.length);
		return data;
	}
}
