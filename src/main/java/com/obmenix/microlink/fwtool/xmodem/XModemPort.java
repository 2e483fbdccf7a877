/*
 * Sends one file with XMODEM on a thread of its own, over the given streams or, when the output
 * stream is null, over the serial adapter's USB connection. send reads the whole file and tells
 * the listeners its size. It waits for the receiver's start byte to choose CRC or checksum,
 * repeats each framed block until it is acknowledged, then closes with EOT. setLongPack and
 * setMCRCMode belong before send, because the sending thread reads those plain fields as it runs.
 * A failure is kept for getTransferException, and every listener hears transferDone either way.
 */
package com.obmenix.microlink.fwtool.xmodem;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FileTransferObject;
import com.obmenix.microlink.fwtool.common.USBConnection;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends a file with XMODEM over a pair of streams. The receiver starts the transfer with 'C' (CRC
 * mode) or NAK (checksum mode); each block is SOH (128 bytes) or STX (1024 bytes), the block
 * number and its complement, the data padded with 0x1A, and a big-endian CRC-16 (polynomial
 * 0x1021) or an 8-bit sum. The receiver answers ACK, or NAK to have the block sent again; CAN
 * ends the transfer. EOT closes it. Without streams, the bytes go over the wizard's USB connection.
 */
public class XModemPort {

	/**
	 * Control bytes of the protocol; CRC_START is the letter the receiver sends to ask for CRC-16
	 * blocks.
	 */
	static final int SOH = 0x01, STX = 0x02, EOT = 0x04, ACK = 0x06, NAK = 0x15, CAN = 0x18, CRC_START = 'C';

	static final int PAD = 0x1A;

	/** Tries for one block, and for the EOT. */
	static final int kMaxRetries = 10;

	/** Milliseconds to wait for the receiver to start. */
	static final long kStartTimeout = 60000;

	/** Milliseconds to wait for the answer to a block. */
	static final long kAnswerTimeout = 10000;

	private final OutputStream out;

	private final InputStream in;

	/** The USB connection that carries the bytes when no streams are given, else null. */
	private final USBConnection usb;

	private final List<XModemListener> listeners = new CopyOnWriteArrayList<XModemListener>();

	private boolean longPack = false;

	private boolean crcMode = true;

	/**
	 * The sending thread writes this and callers read it after transferDone, hence volatile; null
	 * means the last send did not fail or has not ended.
	 */
	private volatile Exception transferException;

	private volatile String fileName;

	public XModemPort(OutputStream out, InputStream in, XModemListener listener) {
		this.out = out;
		this.in = in;
		// With a null output stream the USB connection carries both directions, and the input
		// stream is then never read.
		usb = out == null ? (USBConnection) AdapterFactory.getSerialAdapter() : null;
		addXModemListener(listener);
	}

	public void addXModemListener(XModemListener l) {
		// Null and duplicate listeners are ignored, so each listener hears every event once.
		if (l != null && !listeners.contains(l)) {
			listeners.add(l);
		}
	}

	/**
	 * @param mode
	 *            'b' for binary, the one mode there is
	 */
	public void setTransferMode(char mode) {
		if (mode != 'b') {
			throw new IllegalArgumentException("Unknown transfer mode " + mode);
		}
	}

	/**
	 * @param isLong
	 *            true for 1024-byte blocks, false for 128-byte blocks
	 */
	public void setLongPack(boolean isLong) {
		longPack = isLong;
	}

	/**
	 * @param isCrc
	 *            true to ask for CRC-16 blocks; a receiver that starts with NAK gets checksum blocks
	 */
	public void setMCRCMode(boolean isCrc) {
		crcMode = isCrc;
	}

	/**
	 * Starts sending the file on a thread of its own. The listeners hear transferDone when it ends;
	 * getTransferException then tells whether it failed.
	 */
	public void send(FileTransferObject fto) {
		final File file = fto.getFile();
		fileName = file.getName();
		// Cleared before the thread starts, so a failure from an earlier send is not reported for
		// this one.
		transferException = null;
		Thread t = new Thread("XMODEM send " + fileName) {
			@Override
			public void run() {
				try {
					sendFile(file);
				} catch (Exception e) {
					transferException = e;
				} finally {
					// Because this is in finally, listeners hear transferDone even when the file
					// cannot be opened, and in that case transferBegin never came.
					for (XModemListener l : listeners) {
						l.transferDone();
					}
				}
			}
		};
		t.start();
	}

	public Exception getTransferException() {
		return transferException;
	}

	public String getXModemFileName() {
		return fileName;
	}

	private void sendFile(File file) throws IOException, ConnectionException {
		byte[] data;
		try (InputStream fin = new FileInputStream(file)) {
			data = fin.readAllBytes();
		}
		for (XModemListener l : listeners) {
			l.transferBegin(file.getName(), data.length);
		}
		boolean useCrc = waitForStart();
		int blockSize = longPack ? 1024 : 128;
		int blockNumber = 1;
		// Block numbers start at 1 and keep counting past 255, but frame keeps only the low byte,
		// so block 256 goes out as 0. An empty file sends no blocks, only EOT.
		for (int offset = 0; offset < data.length; offset += blockSize, blockNumber++) {
			// copyOfRange zero-fills past the end of data, and the next line turns that tail into
			// PAD. A 300-byte file in 128-byte blocks has a third block at offset 256 with 44 data
			// bytes and 84 pad bytes.
			byte[] block = Arrays.copyOfRange(data, offset, offset + blockSize);
			Arrays.fill(block, Math.min(blockSize, data.length - offset), blockSize, (byte) PAD);
			sendUntilAcked(frame(block, blockNumber, useCrc));
			for (XModemListener l : listeners) {
				// Progress counts file bytes, not padding: the 300-byte example reports 128, 256,
				// then 300.
				l.transferData(Math.min(offset + blockSize, data.length));
			}
		}
		sendUntilAcked(new byte[] { EOT });
	}

	/**
	 * @return true when the receiver asks for CRC blocks.
	 */
	private boolean waitForStart() throws IOException, ConnectionException {
		// One deadline covers the whole wait; timed-out reads and any byte other than 'C', NAK or
		// CAN just loop until the deadline passes.
		long end = System.currentTimeMillis() + kStartTimeout;
		while (System.currentTimeMillis() < end) {
			int c = read(end - System.currentTimeMillis());
			// A 'C' gives CRC blocks only while crcMode is set; with crcMode off, a 'C' is taken
			// like NAK and blocks carry the 8-bit sum.
			if (c == CRC_START && crcMode) {
				return true;
			} else if (c == NAK || c == CRC_START) {
				return false;
			} else if (c == CAN) {
				throw new ConnectionException("Transfer cancelled by the receiver");
			}
		}
		throw new ConnectionException("The receiver did not start the transfer");
	}

	private byte[] frame(byte[] block, int blockNumber, boolean useCrc) {
		// The frame is a 3-byte header, the data, then 2 CRC bytes or 1 sum byte: 133 bytes for a
		// 128-byte CRC block, 1029 for a 1024-byte one.
		byte[] f = new byte[3 + block.length + (useCrc ? 2 : 1)];
		f[0] = (byte) (block.length == 1024 ? STX : SOH);
		f[1] = (byte) blockNumber;
		// Block 1 gives 0x01 and 0xFE; the low bytes of the two always add to 0xFF.
		f[2] = (byte) ~blockNumber;
		System.arraycopy(block, 0, f, 3, block.length);
		if (useCrc) {
			int crc = crc16(block);
			f[f.length - 2] = (byte) (crc >> 8);
			f[f.length - 1] = (byte) crc;
		} else {
			int sum = 0;
			for (byte b : block) {
				sum += b & 0xFF;
			}
			// Only the low 8 bits are kept, so the checksum is the byte sum modulo 256.
			f[f.length - 1] = (byte) sum;
		}
		return f;
	}

	/**
	 * CRC-16 with polynomial 0x1021, initial value 0 and no final XOR, taking each byte most
	 * significant bit first; the ASCII bytes 123456789 give 0x31C3.
	 */
	static int crc16(byte[] data) {
		int crc = 0;
		for (byte b : data) {
			crc ^= (b & 0xFF) << 8;
			for (int i = 0; i < 8; i++) {
				// Bits above 15 pile up from the shifts but never feed back into the low 16, so
				// the final mask alone gives the right value.
				crc = ((crc & 0x8000) != 0) ? (crc << 1) ^ 0x1021 : crc << 1;
			}
		}
		return crc & 0xFFFF;
	}

	private void sendUntilAcked(byte[] packet) throws IOException, ConnectionException {
		// Each pass writes the whole packet again. A NAK or a timeout uses up one try, so at most
		// kMaxRetries copies go out.
		for (int i = 0; i < kMaxRetries; i++) {
			write(packet);
			int c;
			// Bytes other than ACK, NAK and CAN are skipped, and each read waits up to
			// kAnswerTimeout afresh; -1 ends the wait as a timeout.
			do {
				c = read(kAnswerTimeout);
			} while (c != -1 && c != ACK && c != NAK && c != CAN);
			if (c == ACK) {
				return;
			} else if (c == CAN) {
				throw new ConnectionException("Transfer cancelled by the receiver");
			}
		}
		throw new ConnectionException("No acknowledgement after " + kMaxRetries + " tries");
	}

	private void write(byte[] packet) throws IOException {
		if (usb != null) {
			usb.writeBytes(packet);
		} else {
			out.write(packet);
			// Flushed so the packet leaves before the answer is awaited.
			out.flush();
		}
	}

	/**
	 * @return the next byte, or -1 when none came within the time.
	 */
	private int read(long timeoutMs) throws IOException {
		if (usb != null) {
			return usb.readByte(timeoutMs);
		}
		long end = System.currentTimeMillis() + timeoutMs;
		// Polls available() every 5 ms until a byte is waiting or the deadline passes, so the read
		// below finds data ready.
		while (in.available() <= 0) {
			if (System.currentTimeMillis() >= end) {
				return -1;
			}
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the interrupt is reported as a timeout (-1).
				Thread.currentThread().interrupt();
				return -1;
			}
		}
		return in.read();
	}
}
