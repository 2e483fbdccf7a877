/*
 * Checks how wire rows are decoded and validated and how a blob copies bytes out of its rows; the
 * row helper here, which writes valid check bytes, is also used to build blobs in the descriptor
 * parser test.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class RowTest {

	/** A row on the wire: number, data, and the check bytes that Checksum computes. */
	static char[] row(int aNumber, int... aData) {
		// The row number comes first, then the data, then two check bytes computed over everything
		// before them; 8 data bytes give 11 chars, with the checksum taken over the first 9.
		char[] row = new char[aData.length + 3];
		row[0] = (char) aNumber;
		for (int i = 0; i < aData.length; i++) {
			row[i + 1] = (char) aData[i];
		}
		short[] check = Checksum.calcChecksum(row, row.length - 2);
		row[row.length - 2] = (char) check[0];
		row[row.length - 1] = (char) check[1];
		return row;
	}

	@Test
	void rowsAreDecoded() {
		// Row 0 decodes row size 8 and 5 rows; flags 0x05 mean a descriptor is present and
		// authentication is required without implicit stuffing, and bytes 0x12 0x34 give series id
		// 0x1234.
		Row0 row0 = new Row0(row(0, 1, 8, 5, 0x05, 0x12, 0x34, 0, 0));
		assertTrue(row0.isValid());
		assertEquals(8, row0.getRowSize());
		assertEquals(5, row0.getNumberOfRows());
		assertTrue(row0.isDescriptorPresent());
		assertFalse(row0.isImplicitStuffingUsed());
		assertTrue(row0.isAuthenticationRequired());
		assertEquals(0x1234, row0.getSeriesId());

		Row row = new Row(row(3, 0xFD, 2, 3, 4, 5, 6, 7, 0x80));
		assertEquals(3, row.getRowNumber());
		assertArrayEquals(new char[] { 0xFD, 2, 3, 4, 5, 6, 7, 0x80 }, row.getRowDataOnly());
	}

	@Test
	void corruptRowFailsTheChecksum() {
		char[] raw = row(2, 10, 20, 30, 40, 50, 60, 70, 80);
		assertTrue(new Row(raw).isValid());
		// Flipping one bit of a data byte fails validation, and row 0 fails with a correct
		// checksum when it carries number 1.
		raw[4] ^= 0x01;
		assertFalse(new Row(raw).isValid());
		assertFalse(new Row0(row(1, 1, 8, 5, 0, 0, 0, 0, 0)).isValid(), "row 0 must carry number 0");
	}

	@Test
	void blobCopiesRowsAfterOneNotReadYet() {
		Blob blob = new Blob();
		// A 4-row blob with only row 2 set: copying 16 bytes from offset 8 gives zeros for the
		// unset row 1, then row 2's data.
		assertTrue(blob.init(new Row0(row(0, 1, 8, 4, 0, 0, 3, 0, 0))));
		blob.setRow(new Row(row(2, 21, 22, 23, 24, 25, 26, 27, 28)));
		char[] rows1and2 = blob.copyDeviceDescriptorCharArray(8, 16);
		assertArrayEquals(new char[] { 0, 0, 0, 0, 0, 0, 0, 0, 21, 22, 23, 24, 25, 26, 27, 28 }, rows1and2);
	}
}
