/*
 * Callbacks from XModemPort's sending thread: transferBegin once the file is read, transferData
 * after each acknowledged block, and transferDone last, even after a failure.
 */
package com.obmenix.microlink.fwtool.xmodem;

/**
 * Receives the course of an XMODEM send.
 */
public interface XModemListener {

	void transferBegin(String fileName, long fileSize);

	/**
	 * @param currentBytes
	 *            the bytes the receiver has acknowledged so far
	 */
	void transferData(long currentBytes);

	/**
	 * Called once a send ends, whether it succeeded or not.
	 */
	void transferDone();
}
