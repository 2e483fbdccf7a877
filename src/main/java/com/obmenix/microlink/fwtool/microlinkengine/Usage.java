/*
 * Describes one variable stored in a blob of fixed-size rows. The constructor builds a fully
 * qualified name from a path and a numeric id, and records the byte offset and row size; the bit
 * mask, limits, default and size are set afterwards. Row number and column come from dividing the
 * offset by the row size. The public constants name well-known variables, and getName maps a name
 * back to its constant by reflection.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import java.lang.reflect.Field;

import org.apache.log4j.Logger;

public final class Usage {

	//==================================================================================
	// PRIVATE STATIC DATA MEMBERS
	//==================================================================================
	// logger
	private static final Logger logger = Logger.getLogger(Usage.class);

	public static final String kReadWrite = "readWrite";
	public static final String kReadOnly = "readOnly";
	public static final String kReadFactoryWrite = "ReadFactoryWrite";
	public static final String kSlavePasswordUsageID = "2:4.8.5";
	public static final String kMasterPasswordUsageID = "2:4.8.6";
    public static final String kAuthenticationUsageID = "2:4.8.9";
    public static final String kSerialNumberUsageID = "2:4.9.40";
	public static final String kModelNameUsageID = "2:4.9.44";
    public static final String kFileTransferSourceSettingID = "2:4.8.3:D1";
	//==================================================================================
	// PRIVATE DATA MEMBERS
	//==================================================================================
	// this is initially going to be == 2 but that will change to e.g. ==4 or 8
	// based on the type of usage this instance is modeling e.g. a 4 byte ubint
	// 32.
	private int theSize = 2;
	/**
	 * Path followed by the id in hex, upper-cased: path "2:4.8.3:" with id 0xd1 gives
	 * "2:4.8.3:D1", which equals kFileTransferSourceSettingID.
	 */
	private String theFQUN;
	// this is the location of the variable in the current blob .. this doesn't
	// really need to be initialized here but I want to make this explicit
	private int theBlobOffset = -1;
	// the size of the row
	private int theRowSize = -1;
	private char[] theBitMask;
	private char[] theDefaultValue;
	private char[] theMaxValue;
	private char[] theMinValue;

	private char theID;

	public Usage(StringBuffer aUsagePath, char aUid, int aBlobOffset,
			int aRowSize) {

		// FQUN Format is: Usage Path+U# (uid) in hex
		StringBuffer sb = new StringBuffer();
		sb.append(aUsagePath);
		theID = aUid;
		// toHexString adds no leading zeros, so id 5 appends "5" and path "2:4.8." becomes
		// "2:4.8.5".
		sb.append(Integer.toHexString(aUid));
		theFQUN = sb.toString().toUpperCase();
		theBlobOffset = aBlobOffset;
		theRowSize = aRowSize;

		// getName scans the fields by reflection, so the details are built only when debug logging
		// is on.
		if (logger.isDebugEnabled()) {
			logger.debug("===== New Usage =====");
			logger.debug("UsageName:  " + getName());
			logger.debug("UsagePath:  " + aUsagePath.toString());
			logger.debug("Uid:        " + Integer.toHexString(aUid));
			logger.debug("BlobOffset: " + aBlobOffset);
			logger.debug("RowSize:    " + aRowSize);
			logger.debug("");
		}
	}

	public char getID() {
		return theID;
	}

	public void setDefaultValue(char[] aDefaultValue) {
		theDefaultValue = aDefaultValue;
	}
	public void setBitMask(char[] aBitMask) {
		theBitMask = aBitMask;
	}
	public void setMaxValue(char[] aMaxValue) {
		theMaxValue = aMaxValue;
	}
	public void setMinValue(char[] aMinValue) {
		theMinValue = aMinValue;
	}
	public void setSize(int aSize) {
		theSize = aSize;
	}
	public int getSize() {
		return theSize;
	}
	public String getFQUN() {
		return theFQUN;
	}
	public int getOffset() {
		return theBlobOffset;
	}
	public void setOffset(int aBlobOffset) {
		theBlobOffset = aBlobOffset;
	}
	public String toString() {
		return getFQUN();
	}
	public int getRowNumber() {
		// Offset 19 with row size 8 gives row 2 (this method) and column 3 (getRowOffset); a row
		// size of 0 would throw ArithmeticException.
		return this.theBlobOffset / this.theRowSize;
	}
	public int getRowOffset() {
		return this.theBlobOffset % this.theRowSize;
	}
	public int getRowSize() {
		return theRowSize;
	}

	/**
	 * Reads the mask big-endian: {0x01, 0x02} puts 0x02 in the low byte and 0x01 shifted by 8,
	 * giving 0x0102; a missing mask gives 0.
	 */
	public long getBitMask() {
		long result = 0;
		if (theBitMask != null) {
			// for the length of theBitMask, shift into result
			int b;
			for (int i = 0; i < theBitMask.length; i++) {
				b = theBitMask[theBitMask.length - i - 1];
				result += (long) b << (i * 8);
			}
			return result;
		}
		return result;
	}
	
	public char[] getMaxValue() {
		return theMaxValue;

	}
	public char[] getMinValue() {
		return theMinValue;
	}
	public String getName() {
		// getFields returns only public fields, here the static String constants, so get(null)
		// works without an instance. The loop has no break, so the last match wins, and
		// "undefined" remains if none matches. For "2:4.9.40", the match is kSerialNumberUsageID;
		// it ends with "UsageID", not "Usage", so only the leading k is stripped, giving
		// "SerialNumberUsageID".
		Field[] fields = this.getClass().getFields();
		String name = "undefined";
		try {
			for (int i = 0; i < fields.length; i++) {
				if (((String) fields[i].get(null)).equals(this.theFQUN)) {
					name = fields[i].getName();
					if (name.endsWith("Usage")) {
						name = name.replace("Usage", "");
					}
					if (name.startsWith("k")) {
						name = name.substring(1);
					}
				}
			}
		} catch (Exception e) {
			logger.error(e.getMessage());
		}
		return name;

	}
	public String printUsageDetails() {
		String result = "Error printing details";
		try {
			StringBuilder builder = new StringBuilder("Usage FQUN: " + theFQUN);
			builder.append("\n\ttheID = " + theID);
			builder.append("\n\ttheBlobOffset = " + theBlobOffset);
			builder.append("\n\ttheSize = " + theSize);
			builder.append("\n\ttheDefaultValue = ");
			if (theDefaultValue != null) {
				// append(char[]) adds the characters themselves; a missing default adds nothing,
				// while the limits print "null".
				builder.append(theDefaultValue);
			}
			builder.append("\n\ttheMinValue = ");
			if (theMinValue != null) {
				builder.append(getMinValue());
			} else {
				builder.append("null");
			}
			builder.append("\n\ttheMaxValue = ");
			if (theMaxValue != null) {
				builder.append(getMaxValue());
			} else {
				builder.append("null");
			}
			result = builder.toString();

		} catch (Exception e) {
			/* just eat any error */}
		return result;
	}

}
