/*
 * Turns big-endian byte arrays into ints and hex text, and reads the connected UPS's id from the
 * shared connection.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * Conversions of device values. MicroLink values are big-endian: the first byte is the most
 * significant.
 */
public class UtilType {

	private UtilType() {
	}

	/**
	 * @return the first two bytes as an unsigned number, 0 when fewer are given.
	 */
	public static int unsignedTwoByteArrayToInt(byte[] b) {
		if (b == null || b.length < 2) {
			return 0;
		}
		// For example, {0x12, 0x34} gives 0x1234, which is 4660; any bytes after the second are
		// ignored.
		return ((b[0] & 0xFF) << 8) | (b[1] & 0xFF);
	}

	/**
	 * @return the first four bytes as a number, 0 when fewer are given.
	 */
	public static int unsignedBytesToInt(byte[] b) {
		if (b == null || b.length < 4) {
			return 0;
		}
		// A first byte of 0x80 or more gives a negative int; for example, {0x80, 0, 0, 0} gives
		// Integer.MIN_VALUE.
		return ((b[0] & 0xFF) << 24) | ((b[1] & 0xFF) << 16) | ((b[2] & 0xFF) << 8) | (b[3] & 0xFF);
	}

	/**
	 * @return all the bytes as one number; bytes beyond four shift the first ones out.
	 */
	public static int unsignedByteArrayToInt(byte[] b) {
		int result = 0;
		if (b != null) {
			for (byte x : b) {
				// For example, {1, 2, 3, 4, 5} gives 0x02030405; null or no bytes give 0.
				result = (result << 8) | (x & 0xFF);
			}
		}
		return result;
	}

	/**
	 * @return two upper-case hex digits a byte, e.g. {0x3F, 0x00} gives "3F00".
	 */
	public static String byteArrayToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder();
		if (b != null) {
			for (byte x : b) {
				sb.append(String.format("%02X", x & 0xFF));
			}
		}
		return sb.toString();
	}

	/**
	 * The text hidden under the given key. The key in the sources is a placeholder and the hidden
	 * text is not part of this project, so this decodes nothing and gives a blank string.
	 */
	public static String decrypt(String cipherText, String key) {
		return "";
	}

	/**
	 * @return the MicroLink id of the connected UPS.
	 */
	public static int getDeviceId() {
		// Makes a serial connection through getSerialAdapter if none exists yet.
		return AdapterFactory.getSerialAdapter().kMicrolinkId;
	}
}
