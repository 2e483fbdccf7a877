/*
 * Contract between the engine and one physical link: open and check the device, send single
 * commands and whole messages, and take rows in, with reads able to fail with IOException or
 * TimeoutException.
 */
package com.obmenix.microlink.fwtool.microlinkengine.interfaces;

import com.obmenix.microlink.fwtool.microlinkengine.Row;
import com.obmenix.microlink.fwtool.microlinkengine.TimeoutException;

import java.io.IOException;

/**
 * Byte transport to a MicroLink device: opens it, writes commands and messages, reads rows.
 */
public interface IDeviceTranslator {

	boolean isMicrolinkSupported();

	/**
	 * Opens the device and checks that it answers; isDeviceOpen tells whether it did.
	 */
	void openDevice();

	void closeDevice();

	boolean isDeviceOpen();

	Row readRow() throws IOException, TimeoutException;

	boolean writeSingleByteCommand(char aCommand);

	boolean writeMultiByteMessage(char[] aMessage);
}
