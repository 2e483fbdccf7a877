/*
 * Takes status updates in three forms: text alone, text with a percent value, or text with an
 * index and a file name.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * Receives the status of a running device operation.
 */
public interface ProgressListener {

	void updateStatus(String status);

	/**
	 * @param progress the progress in percent
	 */
	void updateStatus(String status, float progress);

	void updateStatus(String status, int index, String filename);
}
