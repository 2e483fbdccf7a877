/*
 * Receives the engine's updates and copies them into the shared UPSConnection's public fields. It
 * keeps the last update so the wizard can read usages and values from it. microlinkUpdate and the
 * getters share this object's lock; writeData does not take it.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.microlinkengine.DeviceDescriptorParser;
import com.obmenix.microlink.fwtool.microlinkengine.MicroLinkSetMessage;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;
import com.obmenix.microlink.fwtool.microlinkengine.UsageNameDictionary;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicroLinkSlaveClient;
import com.obmenix.microlink.fwtool.microlinkengine.interfaces.IMicrolinkUpdate;

import java.util.Collections;
import java.util.Map;

import org.dom4j.DocumentHelper;

/**
 * Keeps the engine's latest update for the UPS connection, and sets the connection's flags from
 * it: the device is found once the engine communicates, its MicroLink id is the blob's series id,
 * and authentication is required when row 0 says so. The engine communicates only with a device
 * that let it in, so communication also means authentication passed.
 */
public class CallbackSlaveUpdateClient implements IMicroLinkSlaveClient {

	/**
	 * microlinkUpdate writes this connection's fields directly, so readers of the connection see
	 * the latest comm state.
	 */
	private final UPSConnection up;

	private IMicrolinkUpdate theUpdate;

	public CallbackSlaveUpdateClient(UPSConnection up) {
		this.up = up;
	}

	@Override
	public synchronized void microlinkUpdate(IMicrolinkUpdate anUpdate) {
		theUpdate = anUpdate;
		boolean hasComm = anUpdate.getCommState() == IMicrolinkUpdate.kCommStateEstablished;
		// Set on every update, so a lost link shows at once.
		up.lostConnection = !hasComm;
		if (hasComm) {
			// The id and authentication flags change only on an established update; otherwise they
			// keep their last values.
			up.kMicrolinkId = anUpdate.getBlob().getSeriesID();
			up.isAuthenticationRequired = anUpdate.getBlob().isAuthenticationRequired();
			up.isAuthenticationSuccessful = true;
			// Logs the find only on an established update that arrives while is_uLSlave_started is
			// still false.
			if (!up.is_uLSlave_started) {
				FWToolApp.theLogger.debugMsg("Device found: id " + up.kMicrolinkId + ", model " + anUpdate.getModelName()
						+ ", serial number " + anUpdate.getSerialNumber());
			}
			up.is_uLSlave_started = true;
		}
	}

	/**
	 * @return the usage's value at the latest poll, or null.
	 */
	public synchronized char[] getData(String aFqun) {
		// Null until the first update arrives.
		return theUpdate == null ? null : theUpdate.getSnapshotValue(aFqun);
	}

	public synchronized Usage getUsage(String aFqun) {
		return theUpdate == null ? null : theUpdate.getUsage(aFqun);
	}

	/**
	 * @return every usage of the device by FQUN, read from the latest blob.
	 */
	public synchronized Map<String, Usage> getUsages() {
		// Returns an empty immutable map before any update, or when the update has no blob.
		if (theUpdate == null || theUpdate.getBlob() == null) {
			return Collections.emptyMap();
		}
		// Parses the blob anew on each call, so callers should keep the map rather than call this
		// in a loop.
		return new DeviceDescriptorParser().parse(theUpdate.getBlob(), new UsageNameDictionary(null),
				DocumentHelper.createDocument());
	}

	/**
	 * Writes the value through the engine and waits until the device has it.
	 * 
	 * @return true when the device kept the value.
	 */
	public boolean writeData(Usage aUsage, char[] aData) {
		// Not synchronized, so waiting for the device's answer does not block microlinkUpdate or
		// the getters. With no engine yet, the write returns false.
		if (up.theSlaveEngine == null) {
			return false;
		}
		try {
			MicroLinkSetMessage message = new MicroLinkSetMessage(aUsage, aData);
			up.theSlaveEngine.queueMessage(message);
			boolean success = message.wasSuccessful();
			FWToolApp.theLogger.debugMsg("Write of " + aUsage + ": " + success + " (" + message.getExtendedInfo() + ")");
			return success;
		} catch (Exception e) {
			// Any exception from building, queueing or checking the message counts as a failed
			// write.
			FWToolApp.theLogger.errorMsg("Write of " + aUsage + " failed: " + e);
			return false;
		}
	}

	/**
	 * @return the comm state of the latest update (3 communicating, 2 no device), 0 before any.
	 */
	public synchronized int getCommState() {
		return theUpdate == null ? 0 : theUpdate.getCommState();
	}
}
