/*
 * Wraps one File, fixed at construction; getFile returns that same File.
 */
package com.obmenix.microlink.fwtool.common;

import java.io.File;

/**
 * A file to send to the device.
 */
public class FileTransferObject {

	private final File file;

	public FileTransferObject(File file) {
		this.file = file;
	}

	public File getFile() {
		return file;
	}
}
