/*
 * Signals a set message refused for a missing usage, missing value, or wrong value length.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * Checked exception for a message that cannot be built.
 */
public class MicroLinkMessageException extends Exception {

	private static final long serialVersionUID = 1L;

	public MicroLinkMessageException(String aMessage) {
		super(aMessage);
	}
}
