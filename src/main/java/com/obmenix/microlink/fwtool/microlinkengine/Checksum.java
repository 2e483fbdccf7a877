package com.obmenix.microlink.fwtool.microlinkengine;

import org.apache.log4j.Logger;

public class Checksum {
	private static final Logger theLogger = Logger.getLogger(Checksum.class);

	private static final int kMaxByteValue = 255;

	/**
	* @param aCalcLength - can NOT be greater than aPacket.length
	* @return <code>null</code> if the calculation was not valid otherwise the
	*         checksum bytes
	*/
	private static short[] fletchersChecksum(char[] aPacket, int aCalcLength) {
		short[] ret_cs = null;

		if ((aCalcLength > 0) && (aCalcLength <= aPacket.length)) {
			ret_cs = new short[2];
			int C1 = 0;
			int C2 = 0;

			for (int i = 0; i < aCalcLength; i++) {
				// do I have to make sure that P is a max 8bit number ?
				short P = (short) (aPacket[i]);
				C1 = (C1 + P) % kMaxByteValue;
				C2 = (C1 + C2) % kMaxByteValue;
			}

			ret_cs[0] = (short) (C1);
			ret_cs[1] = (short) (C2);

			return ret_cs;
		}
		return ret_cs;
	}

	/**
	* @param aPacket
	* @param aCalcLength
	* @return <code>null</code> if aPacket is null or aCalcLength is not
	*         within 1 and aPacket.length. Otherwise the result is a new
	*         array of size 2 with the checksum in the 1st and 2nd position.
	*/
	public static short[] calcChecksum(char[] aPacket, int aCalcLength) {
		short[] ret_cs = null;

		if (aPacket != null) {
			ret_cs = fletchersChecksum(aPacket, aCalcLength);
			if (ret_cs != null) {
				int C1 = ret_cs[0];
				int C2 = ret_cs[1];
				ret_cs[0] = (short) (~((C1 + C2) % kMaxByteValue) & 0xFF);
				ret_cs[1] = (short) (~((ret_cs[0] + C1) % kMaxByteValue) & 0xFF);
			}
		}

		return ret_cs;
	}

	public static boolean checkCheckSum(char[] aPacket) {
		boolean result = false;
		if (aPacket != null) {
			short[] cs_val = fletchersChecksum(aPacket, aPacket.length);
			if ((null != cs_val) && (cs_val[0] == 0) && (cs_val[1] == 0)) {
				result = true;
			}
			else if (theLogger.isDebugEnabled()) {
				theLogger.debug("checksum byte check failed");
			}

		}
		return result;
	}
}
