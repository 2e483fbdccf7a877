/*
 * Assembles a device descriptor from numbered rows and reads bytes from it as one continuous space
 * of numberOfRows times rowSize bytes. init must come first: it takes row 0, which carries the row
 * count and row size, and allocates the row table. setRow then stores each later row at the index
 * given by its own row number. The header, parsing-version and data-pointer reads go through
 * copyDeviceDescriptorCharArray, which spans row boundaries, while the other getters forward to
 * row 0.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import org.apache.log4j.Logger;

public class Blob {

	private static final Logger logger = Logger.getLogger(Blob.class);

	private static final int kHeaderSize = 8;

	private static final int kDescriptorParsingVersionOffset = 8;

	private static final int kDescriptorHeaderSize = 4;

	private static final int kDescribedDataPointerSize = 2;

	private static final int kDescribedDataPointerOffset = 10;

	private Row[] theRows;

	private Row0 theRow0;

	private boolean theInitedFlag = false;

	public Blob() {
	}

	/**
	 * Copies each row through the Row and Row0 copy constructors, so row 0 in the table and
	 * theRow0 become separate objects. A null source, or one without rows or row 0, leaves this
	 * blob uninitialised.
	 */
	public Blob(Blob aBlobCopy) {
		if (aBlobCopy == null || aBlobCopy.theRows == null || aBlobCopy.theRow0 == null) {
			return;
		}

		this.theRows = new Row[aBlobCopy.theRows.length];
		this.theRow0 = new Row0(aBlobCopy.theRow0);
		for (int i = 0; i < aBlobCopy.theRows.length; i++) {
			this.theRows[i] = new Row(aBlobCopy.theRows[i]);
		}

		this.theInitedFlag = aBlobCopy.theInitedFlag;
	}

	public boolean init(Row0 aRow0) {
		boolean ret_value = false;
		if (aRow0.getRowNumber() == 0) {
			// The flag is set as soon as the row number is 0, before the count check. So a false
			// return for a zero row count still leaves the blob marked as inited, with no row
			// table.
			this.theInitedFlag = true;
			if (logger.isDebugEnabled()) {
				logger.debug("init Row 0");
			}
			if (aRow0.getNumberOfRows() > 0) {
				this.theRow0 = aRow0;
				this.theRows = new Row[this.theRow0.getNumberOfRows()];
				this.theRows[0] = this.theRow0;
				ret_value = true;
			}
		}
		return ret_value;
	}

	public char[] copyDeviceDescriptorCharArray() {
		int totalNumBytes = this.getNumberOfRows() * this.getRowSize();
		if (totalNumBytes > 0) {
			return this.copyDeviceDescriptorCharArray(0, totalNumBytes);
		}
		return null;
	}

	public char[] copyDeviceDescriptorCharArray(int aBlobOffset, int aNumberOfBytes) {
		char[] return_data = null;
		if (this.theInitedFlag) {
			int rowSize = this.theRow0.getRowSize();
			int max_offset = (this.theRow0.getNumberOfRows() * rowSize) - 1;
			try {
				// The range must lie inside the blob: offset 0 or more, at least one byte, and a
				// last byte index of at most numberOfRows times rowSize minus 1.
				if (((aNumberOfBytes >= 1) && (aBlobOffset >= 0)) && ((aBlobOffset + (aNumberOfBytes - 1)) <= max_offset)) {
					// Boundary check passed
					return_data = new char[aNumberOfBytes];
					// the index of return_data
					int return_data_index = 0;

					// number of bytes remaining to copy into return_data
					int data_length_remaining = aNumberOfBytes;

					// Example: with rowSize 16, offset 10 and 10 bytes, copying starts in row 0 at
					// column 10. The first pass is clamped to column 16 and copies 6 bytes, and
					// the next pass copies the remaining 4 from the start of row 1.
					int row_number = aBlobOffset / rowSize;
					int row_offset = aBlobOffset % rowSize;

					char[] null_data = new char[rowSize];

					while (data_length_remaining > 0) {
						// data_index is the ending index for the row
						// the offset is zero for the next row
						int data_index = row_offset + data_length_remaining;
						if (data_index > rowSize) {
							data_index = rowSize;
						}

						char[] data = null;
						if (this.theRows[row_number] == null) {
							// A row that has not been set yet reads as zero characters, so gaps in
							// the table do not fail the copy.
							data = null_data;
							row_number++;
						}
						else {
							if (this.theRows[row_number].isValid()) {
								data = this.theRows[row_number++].getRowDataOnly();
							}
							else {
								// something wrong....return null
								return_data = null;
								break;
							}
						}

						// copy the row data into return data

						for (int i = row_offset; i < data_index; i++) {
							return_data[return_data_index++] = data[i];
							data_length_remaining--;
						}

						row_offset = 0; // we should start at zero for the 2nd and
						// following rows
					} // while
				} // Boundary check //
			}
			catch (Exception e) {
				// Any exception while copying is logged, and whatever return_data holds at that
				// point is returned.
				logger.error(e);
			}
		}
		else {
			// error blob not inited yet
			logger.error("Blob error: blob not inited yet!");
		}
		return return_data;
	}

	public boolean setRow(Row aRow) {
		boolean result = false;
		int row_index = aRow.getRowNumber();
		if (!this.theInitedFlag) {
			logger.error("Blob Not inited yet!");
		}
		else {
			// A row whose number falls outside the table is rejected with false. A row whose
			// number is already stored replaces the earlier one.
			if ((row_index >= 0) && (row_index < this.theRows.length)) {
				this.theRows[row_index] = aRow;
				result = true;
			}
		}
		return result;
	}

	public boolean isLastRow(Row aRow) {
		if (aRow.getRowNumber() == (this.theRows.length - 1)) {
			return true;
		}
		return false;
	}

	private String getPrintableData(char[] aCharArray) {
		StringBuffer buf = new StringBuffer();
		if (aCharArray != null) {
			for (int i = 0; i < aCharArray.length; i++) {
				buf.append(this.getPrintableChar(aCharArray[i]) + " ");
			}
		}
		return buf.toString();
	}

	private String getPrintableChar(char aChar) {
		String ret_string = "";
		// Values up to 0xF get a leading zero so each byte prints as two digits; for example, 0x0A
		// becomes 0A.
		if (aChar <= 0xF) {
			ret_string = "0";
		}
		ret_string = ret_string.concat(Integer.toHexString(aChar).toUpperCase());

		return ret_string;
	}

	public int getDescribedDataOffset() {
		int described_data_offset = -1;
		if ((this.theRow0 != null) && (this.theRow0.isDescriptorPresent())) {
			char[] described_data_pointer = this.copyDeviceDescriptorCharArray(kDescribedDataPointerOffset,
					kDescribedDataPointerSize);
			if ((described_data_pointer != null) && (described_data_pointer.length >= kDescribedDataPointerSize)) {
				// The two pointer bytes at offset 10 are a row index and a column within that row.
				// With rowSize 16, the bytes 3 and 5 give 3 * 16 + 5 = 53. A result of -1 means
				// there is no descriptor or the read failed.
				described_data_offset = (described_data_pointer[0] * this.theRow0.getRowSize())
						+ described_data_pointer[1];
			}
		}
		return described_data_offset;
	}

	public char[] getMicroLinkHeader() {
		return this.copyDeviceDescriptorCharArray(0, kHeaderSize);
	}

	public int getNumberOfRows() {
		// These getters read theRow0, which only init or the copy constructor sets, so they throw
		// NullPointerException before that happens.
		return this.theRow0.getNumberOfRows();
	}

	public boolean isImplicitStuffingUsed() {
		return this.theRow0.isImplicitStuffingUsed();
	}

	public boolean isAuthenticationRequired() {
		return this.theRow0.isAuthenticationRequired();
	}

	public int getRowSize() {
		return this.theRow0.getRowSize();
	}

	public int getDescriptorParsingVersion() {
		int ret_value = -1;
		if ((this.theRow0 != null) && (this.theRow0.isDescriptorPresent())) {
			char[] version = this.copyDeviceDescriptorCharArray(kDescriptorParsingVersionOffset, 1);
			if ((version != null) && (version.length >= 1)) {
				ret_value = version[0];
			}
		}
		return ret_value;
	}

	public int getSeriesID() {
		return this.theRow0.getSeriesId();
	}
}
