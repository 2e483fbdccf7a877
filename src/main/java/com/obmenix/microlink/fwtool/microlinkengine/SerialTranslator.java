package com.obmenix.microlink.fwtool.microlinkengine;

import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Serial-port translator. Writes, flushes and single-character reads all synchronize on
 * theLockObject.
 */
public final class SerialTranslator implements IDeviceTranslator {

	// ==================================================================================
	// PRIVATE STATIC DATA MEMBERS
	// ==================================================================================
	// logger
	private static final Logger logger = Logger
			.getLogger(SerialTranslator.class);
	/**
	 * Receive timeout in milliseconds for enableReceiveTimeout. It is applied only when it is
	 * positive.
	 */
	private final Integer theReadTimeout = 200;
	private final int kDefaultReadBufferSize = 10;
	/**
	 * Milliseconds allowed for each byte of a row after the first byte. The first byte gets 1000
	 * ms.
	 */
	private static final int kInterCharacterTimeout = 25;
	private static final int kMaxPacketSize = 242;
	private static final int kMaximumPacketDuration = 6050;
	private static int kDelayBetweenWriteAndRead = 180;
	public static final char kNAK = '\u00fd';

	// ==================================================================================
	// PRIVATE DATA MEMBERS
	// ==================================================================================
	private int theRowSize = 8;
	private boolean theDeviceIsOpened;
	private SerialPort thePort;
	private String thePortName;
	private InputStream theInputStream;
	private Integer theReadBufferSize;
	private OutputStream theOutputStream;
	private Object theLockObject = new Object();

	// ==================================================================================
	// PUBLIC CONSTRUCTORS
	// ==================================================================================
	public SerialTranslator(String aPortName) {
		thePortName = aPortName;
	}

	// ==================================================================================
	// PUBLIC METHODS
	// ==================================================================================

	public boolean isMicrolinkSupported() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator
	 * #openDevice()
	 */
	/*
	 * Tries each supported baud rate until the device answers a NAK with a
	 * row.
	 */
	public void openDevice() {

		if (isMicrolinkSupported()) {

			// The default serial port setting between IXU and PC.
			int databits = SerialPort.DATABITS_8;
			int stopbits = SerialPort.STOPBITS_1;
			int parity = SerialPort.PARITY_NONE;
			int flow_control = SerialPort.FLOWCONTROL_NONE;

			CommPortIdentifier portId = null;
			// Rates are tried in this order. The first rate at which the NAK is answered with a
			// complete row is kept.
			int[] baudRates = {9600, 57600};
			try {

				CommPortIdentifier.getPortIdentifiers();
				portId = CommPortIdentifier.getPortIdentifier(thePortName);

				if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
					if (!portId.isCurrentlyOwned()) {
						try {
							// The port is opened under this owner name, waiting up to 4000 ms for
							// ownership. If ownership is not obtained, PortInUseException is
							// thrown.
							thePort = (SerialPort) portId.open("uLink Slave",
									4000);

							int index = 0;

							// Every failing setup step closes the port and sets thePort to null.
							// All later steps are then skipped, including every later baud rate.
							// Only a failed NAK exchange leaves the port open for the next rate.
							for (index = 0; index < baudRates.length; index++) {
								if (logger.isDebugEnabled()) {
									logger.debug("Port(" + thePortName
											+ ") opening serial port");
								}
								if (thePort != null) {
									try {
										thePort.setSerialPortParams(
												baudRates[index], databits,
												stopbits, parity);
										thePort.setFlowControlMode(flow_control);
									} catch (UnsupportedCommOperationException e) {
										if (logger.isDebugEnabled()) {
											logger.debug("Port(" + thePortName
													+ ") UnsuppportedCommOperation");
										}
										try {
											thePort.close();
										} catch (Throwable ex) {
										}
										thePort = null;
									}
								}
								if (thePort != null) {
									try {
										theInputStream = thePort
												.getInputStream();
									} catch (IOException e) {
										if (logger.isDebugEnabled()) {
											logger.debug("Port("
													+ thePortName
													+ ") unable to open inputstream");
										}
										try {
											thePort.close();
										} catch (Throwable ex) {
										}
										thePort = null;
									}
								}
								if (thePort != null) {
									/*
									 * ensure that we have at least 10 bytes in
									 * the input buffer
									 */
									theReadBufferSize = thePort
											.getInputBufferSize();
									// When the driver reports a buffer size of 0, 10 bytes are
									// requested and recorded instead.
									if (theReadBufferSize == 0) {
										thePort.setInputBufferSize(kDefaultReadBufferSize);
										theReadBufferSize = kDefaultReadBufferSize;
									}

									// also get the output stream at this point
									// in
									// time
									try {
										theOutputStream = thePort
												.getOutputStream();
									} catch (IOException e) {
										if (logger.isDebugEnabled()) {
											logger.debug("Port("
													+ thePortName
													+ ") Unable to open outputstream");
										}
										try {
											thePort.close();
										} catch (Throwable ex) {
										}
										thePort = null;
									}
								}
								if (thePort != null) {
									try {
										if (theReadTimeout > 0) {
											thePort
													.enableReceiveTimeout(theReadTimeout);
										}
									} catch (UnsupportedCommOperationException e) {
										if (logger.isDebugEnabled()) {
											logger.debug("Port("
													+ thePortName
													+ ") UnsuppportedCommOperation");
										}
										try {
											thePort.close();
										} catch (Throwable ex) {
										}
										thePort = null;
									}
								}
								if (thePort != null) {
									// This must be set before the NAK is sent.
									// writeSingleByteCommand and readCharacter do nothing while
									// the flag is false.
									theDeviceIsOpened = true;
									// send NAK and read response
									try {
										writeSingleByteCommand(SerialTranslator.kNAK);
										readRow();
										logger.debug("Opening device at Serial Port {} [Baud Rate {}] - Succeeded"
												+ thePortName + baudRates[index]);
										// On success the loop ends with the port open at this
										// rate.
										break;
									} catch (IOException e) {
									} catch (TimeoutException e) {
									}
									theDeviceIsOpened = false;
									// A timeout or IO error falls through to the next rate on the
									// same open port.
									logger.debug("Opening device at Serial Port {} [Baud Rate {}] - Failed"
											+ thePortName + baudRates[index]);
								}

							}
						} catch (PortInUseException e) {
							logger.error("Port(" + thePortName
									+ ") in use by "
									+ portId.getCurrentOwner());
						}
					} else {
						logger.error("Port(" + thePortName + ") in use by "
								+ portId.getCurrentOwner());
					}

				} else {
					logger.error("Port(" + thePortName
							+ ") not a serial port. Type="
							+ portId.getPortType());
				}

			} catch (NoSuchPortException e) {
				if (logger.isDebugEnabled()) {
					logger.debug("Port(" + thePortName + ") does not exist.");
				}
			} catch (Throwable t) {
				logger.error("Port(" + thePortName
						+ ") bad problem opening serial port", t);
				theDeviceIsOpened = false;
			} finally {
				// If the device did not end up open, the port is released here on every path,
				// including after a Throwable.
				if (!theDeviceIsOpened && thePort != null) {
					try {
						thePort.close();
					} catch (Throwable e) {
					}
					thePort = null;
				}
			}
		} else {
			if (logger.isDebugEnabled()) {
				logger.debug("MicroLink over USB is not supported for device");
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Opening device at port: " + thePortName
					+ ((theDeviceIsOpened) ? " Succeeded" : " Failed"));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator
	 * #closeDevice()
	 */
	public void closeDevice() {

		// The port and the flag are cleared even when the device was never opened, so repeated
		// calls are harmless.
		if (theDeviceIsOpened) {

			if (logger.isDebugEnabled()) {

				logger.debug("Closing serial port: " + thePortName);
			}

			if (thePort != null) {
				try {
					thePort.close();
				} catch (Throwable e) {
				}
			}

		}
		/* finally */
		thePort = null;
		theDeviceIsOpened = false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator
	 * #isDeviceOpen()
	 */
	public boolean isDeviceOpen() {
		return theDeviceIsOpened;
	}

	/**
	 * A leading NUL marks row 0. Its third character sets theRowSize, and every later row is read
	 * with that size until the next row 0 arrives. Other rows are theRowSize + 3 characters long,
	 * for example 8 gives 11.
	 */
	public Row readRow() throws IOException, TimeoutException {
		Row row = null;

		char firstChar = 0x000000FF;
		// read first character or null character of the row
		char[] response = null;

		// Only the first byte waits up to 1000 ms. Every following byte must arrive within
		// kInterCharacterTimeout.
		firstChar = readCharacter(1000);
		// is the first character aNull
		if (firstChar == '\0') {

			// Eleven characters are enough for a row 0 whose size is 8. Longer rows are extended
			// below.
			response = new char[11];

			for (int i = 1; i < response.length; i++) {
				response[i] = readCharacter(kInterCharacterTimeout);
			}

			theRowSize = response[2];

			// the size of the packet can be greater than 8 bytes. If this is
			// the case read the remaining characters
			int remaining = theRowSize - 8;

			// Example: response[2] = 16 gives remaining = 8. The buffer grows to 16 + 2 + 1 = 19
			// characters, and 8 more are read.
			if (remaining > 0) {
				char[] remaining_chars = new char[theRowSize + 2 + 1];
				System.arraycopy(response, 0, remaining_chars, 0,
						response.length);
				for (int i = response.length; i < remaining_chars.length; i++) {
					remaining_chars[i] = readCharacter(kInterCharacterTimeout);
				}
				response = remaining_chars;
			}

		} else {
			response = new char[theRowSize + 2 + 1];
			for (int i = 1; i < response.length; i++) {
				response[i] = readCharacter(kInterCharacterTimeout);
			}
		}
		// Slot 0 is filled last because both read loops start at index 1.
		response[0] = firstChar;

		if (firstChar == '\0') {
			row = new Row0(response);
		} else {
			row = new Row(response);
		}

		return row;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator
	 * #writeSingleByteCommand(char)
	 */
	public boolean writeSingleByteCommand(char aCommand) {
		// Returns false when the device is closed or the write fails. It never throws.
		boolean result = true;

		synchronized (theLockObject) {
			if (theDeviceIsOpened) {
				try {
					// this ensures that we have no outstanding characters left
					// on
					// the receive stream
					flush();

					theOutputStream.write((byte) aCommand);

				} catch (IOException e) {
					result = false;
					logger.error(e);
				}
			} else {
				// log this error ... otherwise there's leaky abstraction and no
				// body will be the wiser
				logger.debug("writeSingleByteCommand("
						+ MicroLinkTranslator.getPrintableChar(aCommand)
						+ ") - the device is closed!");

				result = false;
			}

		}// synchronized
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.obmenix.microlink.fwtool.microlinkengine.interfaces.IDeviceTranslator
	 * #writeMultiByteMessage(char[])
	 */
	public boolean writeMultiByteMessage(char[] writeMessage) {

		// Same contract as writeSingleByteCommand: the input is flushed first, and the method
		// returns false instead of throwing.
		boolean result = true;
		synchronized (theLockObject) {

			if (theDeviceIsOpened) {
				try {
					// this ensures that we have no outstanding characters left
					// on
					// the receive stream
					flush();

					/*
					 * let's step through the message and write each character
					 * individually on the output stream
					 */
					int current_char = 0;
					int chars_to_write = writeMessage.length;
					for (current_char = 0; current_char < chars_to_write; current_char++) {
						theOutputStream.write((byte) writeMessage[current_char]);
					}

				} catch (IOException e) {
					result = false;
					logger.error(e);
				}
			} else {
				// log this error ... otherwise there's leaky abstraction and no
				// body will be the wiser
				logger.debug("writeMultiByteMessage(\""
						+ MicroLinkTranslator.getPrintableRow(writeMessage)
						+ "\") - the device is closed!");

				result = false;
			}
		}// synchronized

		return result;
	}

	// ==================================================================================
	// PRIVATE METHODS
	// ==================================================================================

	private void flush() {
		// Reads one byte at a time until available() reports none. Errors are logged and not
		// thrown.
		synchronized (theLockObject) {
			if (theDeviceIsOpened) {
				try {
					int flushed = 0;
					int numChars = theInputStream.available();
					while (numChars > 0) {
						flushed += numChars;
						theInputStream.read();
						numChars = theInputStream.available();
					}

					if (flushed > 0) {
						if (logger.isDebugEnabled()) {
							logger.debug("flushed " + flushed + " characters");
						}
					}

				} catch (Exception e) {
					logger.error(e.toString());

				}
			}

		}// synchronized

	}

	/**
	 * Polls every 10 ms until a byte is available or the elapsed sleep reaches aTimeout. With
	 * aTimeout 25, it gives up after three sleeps, which is 30 ms.
	 */
	private char readCharacter(int aTimeout) throws IOException,
			TimeoutException {
		/*
		 * let's assume there's no character available and keep polling for
		 * aTimeout milliseconds
		 */
		int incomming_char = -1;

		// need to synchronize this since there's a chance that while readCharacter is busy that 
		// the inputstream (e.g. the thePort) could get closed out from under me causing a 
		// boat load of exceptions
		synchronized (theLockObject) {
			if (theDeviceIsOpened) {
				int total_sleep = 0;
				while (theInputStream.available() == 0
						&& total_sleep < aTimeout) {
					try {
						Thread.sleep(10L);
					} catch (InterruptedException e) {
						// An interrupt stops the wait early. If no byte is available at that
						// point, an IOException follows instead of a TimeoutException.
						break;
					}
					total_sleep += 10;
				}
				// let's see if we timed out
				if (total_sleep >= aTimeout) {
					throw new TimeoutException("timeout");
				}
				// assert that we have a character available
				if (theInputStream.available() > 0) {
					incomming_char = theInputStream.read();
				}
			}
			// Reached on a closed device, or on an interrupted wait with no data.
			if (incomming_char == -1) {
				throw new IOException("-1 end of stream!");
			}

		}// synchronized

		return (char) incomming_char;
	}

}
