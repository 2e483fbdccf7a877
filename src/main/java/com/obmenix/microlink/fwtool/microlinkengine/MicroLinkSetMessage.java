/*
 * Carries one write from a client thread to the engine and back: the client builds and queues it,
 * the engine calls setSuccessful once done, and wasSuccessful blocks on the object's monitor until
 * then. The constructor refuses a value whose length is not the usage's size.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * A value to write to one usage. The engine writes it and completes it; wasSuccessful waits for
 * that. The extended info is 0 after a write the device kept; after a failed one, 0 if the usage
 * is not the device's, 1 no communication with the device, 2 the engine stopped, 3 the device did
 * not keep the value written.
 */
public class MicroLinkSetMessage {

	private final Usage theUsage;
	private final char[] theValue;
	private boolean theDoneFlag = false;
	private boolean theSuccessFlag = false;
	private Integer theExtendedInfo = null;

	public MicroLinkSetMessage(Usage aUsage, char[] aValue) throws MicroLinkMessageException {
		if (aUsage == null || aValue == null || aValue.length != aUsage.getSize()) {
			throw new MicroLinkMessageException("a value of " + (aUsage == null ? "?" : aUsage.getSize())
					+ " chars is needed for usage " + aUsage);
		}
		theUsage = aUsage;
		// Copied so later changes to the caller's array cannot alter what is written.
		theValue = aValue.clone();
	}

	public Usage getUsage() {
		return theUsage;
	}

	public char[] getValue() {
		return theValue;
	}

	public synchronized void setSuccessful(boolean aSuccessValue, Integer anExtendedInfo) {
		theSuccessFlag = aSuccessValue;
		theExtendedInfo = anExtendedInfo;
		theDoneFlag = true;
		notifyAll();
	}

	/**
	 * Waits until the engine completes the message. An interrupt ends the wait with false.
	 */
	public synchronized boolean wasSuccessful() {
		try {
			while (!theDoneFlag) {
				wait();
			}
		} catch (InterruptedException e) {
			// The interrupt flag is set again for the caller; the success flag is still false
			// here.
			Thread.currentThread().interrupt();
		}
		return theSuccessFlag;
	}

	public synchronized Integer getExtendedInfo() {
		return theExtendedInfo;
	}
}
