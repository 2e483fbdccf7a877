/*
 * Checked exception holding only a message; XModemPort throws it when the receiver stays silent or
 * cancels.
 */
package com.obmenix.microlink.fwtool.xmodem;

/**
 * The receiver did not answer, or cancelled the transfer.
 */
public class ConnectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}
}
