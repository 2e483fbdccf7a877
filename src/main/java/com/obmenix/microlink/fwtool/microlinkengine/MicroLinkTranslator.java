/*
 * Turns row reads and value writes into byte exchanges over the device translator, checking every
 * answer before returning it. A request sends one command byte and reads one row back, which must
 * be valid and carry the row number asked for. A write builds a framed message and reports only
 * whether it was sent. The static helpers print chars as two-digit hex for logs.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator;

import java.io.IOException;

/**
 * The MicroLink exchange over a device translator. The host sends one byte to get a row: NAK
 * (0xFD) for row 0, or the number of any other row (below 0xFC). The device answers with that
 * row. To write, the host sends 0xFC, the blob offset (two bytes, big-endian), the length, the
 * bytes to write and two check bytes (see Checksum) over all of these; the device keeps what it
 * accepts and sends nothing back, so the host reads the rows again to see what was kept.
 */
public class MicroLinkTranslator {

	public static final char kWrite = '\u00fc';

	private final IDeviceTranslator theDevice;

	public MicroLinkTranslator(IDeviceTranslator aDevice) {
		theDevice = aDevice;
	}

	public boolean open() {
		theDevice.openDevice();
		// Success is read from the device's open state after the attempt.
		return theDevice.isDeviceOpen();
	}

	public void close() {
		theDevice.closeDevice();
	}

	public Row0 readRow0() throws IOException, TimeoutException {
		return (Row0) request(SerialTranslator.kNAK, 0);
	}

	public Row readRow(int aRowNumber) throws IOException, TimeoutException {
		return request((char) aRowNumber, aRowNumber);
	}

	private Row request(char aCommand, int aRowNumber) throws IOException, TimeoutException {
		if (!theDevice.writeSingleByteCommand(aCommand)) {
			throw new IOException("request of row " + aRowNumber + " not sent");
		}
		Row row = theDevice.readRow();
		// Any other row number is refused as an answer, even when the row itself is valid.
		if (!row.isValid() || row.getRowNumber() != aRowNumber) {
			throw new IOException("bad answer to request of row " + aRowNumber);
		}
		return row;
	}

	/**
	 * Sends the write message for aValue at the usage's place in the blob.
	 */
	public boolean write(Usage aUsage, char[] aValue) {
		// Six chars besides the value: command, two offset bytes, length, two check bytes. A
		// 2-char value at offset 0x0123 gives FC 01 23 02 v0 v1 c0 c1.
		char[] message = new char[aValue.length + 6];
		message[0] = kWrite;
		message[1] = (char) (aUsage.getOffset() >> 8);
		message[2] = (char) (aUsage.getOffset() & 0xFF);
		message[3] = (char) aValue.length;
		System.arraycopy(aValue, 0, message, 4, aValue.length);
		// The check covers every char before the two check slots.
		short[] check = Checksum.calcChecksum(message, message.length - 2);
		message[message.length - 2] = (char) check[0];
		message[message.length - 1] = (char) check[1];
		return theDevice.writeMultiByteMessage(message);
	}

	public static String getPrintableChar(char aChar) {
		return String.format("%02X", (int) aChar);
	}

	public static String getPrintableRow(char[] aRow) {
		StringBuilder sb = new StringBuilder();
		if (aRow != null) {
			for (char c : aRow) {
				sb.append(getPrintableChar(c)).append(' ');
			}
		}
		return sb.toString().trim();
	}
}
