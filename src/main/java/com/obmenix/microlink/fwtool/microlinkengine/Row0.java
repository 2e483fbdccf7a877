/*
 * Reads the blob header straight from row 0's wire array, so each header field sits one index past
 * its data offset, and adds a row-number test to validity.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * Row 0, whose data is the blob header: byte 0 the header version, 1 the row size, 2 the number
 * of rows, 3 the flags (0x01 descriptor present, 0x02 implicit stuffing used, 0x04
 * authentication required), 4-5 the series id (big-endian), 6-7 reserved. On the wire each of
 * these is one place further on, after the row number 0.
 */
public class Row0 extends Row {

	private static final int kDescriptorPresent = 0x01;
	private static final int kImplicitStuffing = 0x02;
	private static final int kAuthenticationRequired = 0x04;

	public Row0(char[] aRow) {
		super(aRow);
	}

	public Row0(Row0 aRow) {
		super(aRow);
	}

	@Override
	public boolean isValid() {
		// The row number is tested first, so a row that is not row 0 fails even when its check
		// bytes are right.
		return getRowNumber() == 0 && super.isValid();
	}

	public int getRowSize() {
		return theRow[2];
	}

	public int getNumberOfRows() {
		return theRow[3];
	}

	public boolean isDescriptorPresent() {
		return (theRow[4] & kDescriptorPresent) != 0;
	}

	public boolean isImplicitStuffingUsed() {
		return (theRow[4] & kImplicitStuffing) != 0;
	}

	public boolean isAuthenticationRequired() {
		return (theRow[4] & kAuthenticationRequired) != 0;
	}

	public int getSeriesId() {
		// Big-endian: 0x12 at index 5 and 0x34 at index 6 give 0x1234.
		return (theRow[5] << 8) | theRow[6];
	}
}
