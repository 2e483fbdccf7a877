/*
 * Read-only view of one poll: the communication state, the device's blob, identity strings, and
 * usage lookups by FQUN.
 */
package com.obmenix.microlink.fwtool.microlinkengine.interfaces;

import com.obmenix.microlink.fwtool.microlinkengine.Blob;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

/**
 * What the engine knows of the device at one poll.
 */
public interface IMicrolinkUpdate {

	/**
	 * Values for getCommState; compare against the names rather than the numbers.
	 */
	int kCommStateUnknown = 1;
	/** No device answers: none was found, or the one found stopped answering. */
	int kCommStateNotEstablished = 2;
	int kCommStateEstablished = 3;

	int getCommState();

	/**
	 * @return a copy of the device's blob, or null without communication
	 */
	Blob getBlob();

	String getSerialNumber();

	String getModelName();

	/**
	 * @return the usage with this FQUN, or null if the device has none
	 */
	Usage getUsage(String aFqun);

	/**
	 * @return the usage's value at this poll, big-endian, or null if the device has no such usage
	 *         or there is no communication
	 */
	char[] getSnapshotValue(String aFqun);
}
