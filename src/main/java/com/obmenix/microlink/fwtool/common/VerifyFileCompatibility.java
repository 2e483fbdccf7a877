/*
 * Accepts a firmware image only when its path names a regular, readable file holding at least one
 * byte, and then records it as the single part at index 0 under its file name. All checking
 * happens in the constructors, so any instance has passed it; getMapIndex gives that one entry and
 * isVersiontwo always answers false.
 */
package com.obmenix.microlink.fwtool.common;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/**
 * Checks that a file can be sent to the UPS as firmware. The layout of a firmware image is not
 * part of this project, so the check goes as far as the file itself: it must be a readable, non
 * empty file. Such an image holds one part (index 0, its file name) and is not of version two.
 */
public class VerifyFileCompatibility {

	private final Map<Integer, String> mapIndex = new TreeMap<Integer, String>();

	public VerifyFileCompatibility(File file) throws InvalidImageFileException {
		this(file, false);
	}

	/**
	 * @param isFileCreationRequired
	 *            true when the file is about to be sent, false when it is only listed
	 * @throws InvalidImageFileException
	 *             with reason 1 when the file cannot be read, 2 when it is empty
	 */
	public VerifyFileCompatibility(File file, boolean isFileCreationRequired) throws InvalidImageFileException {
		// Reason 1 is decided before the length is read, so a missing path or a directory never
		// reaches the empty check.
		if (!file.isFile() || !file.canRead()) {
			throw new InvalidImageFileException("Cannot read " + file, 1);
		}
		if (file.length() == 0) {
			throw new InvalidImageFileException("Empty file " + file, 2);
		}
		mapIndex.put(0, file.getName());
	}

	/**
	 * @return the parts of the image by index, with their names.
	 */
	public Map<Integer, String> getMapIndex() {
		return mapIndex;
	}

	public boolean isVersiontwo() {
		return false;
	}
}
