/*
 * Gathers the wizard's shared numbers: a search timeout in seconds and the UPS ids refused for
 * upgrade. The private constructor keeps the class from being instantiated.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * Constants shared by the wizard.
 */
public final class FWToolConstants {

	/**
	 * Seconds that a search waits, after the engine's first 3 s, for a device on one port; the
	 * search loop in UPSConnection.initSlaveEngine counts to the same number.
	 */
	public static final int microlinkClientConnectTimeout = 46;

	/**
	 * MicroLink UPS ids (series ids) whose firmware this tool does not upgrade: 0 is a UPS that
	 * reports no series.
	 */
	public static final int[] kUPSIdNotSupportUpgrade = { 0 };

	private FWToolConstants() {
	}
}
