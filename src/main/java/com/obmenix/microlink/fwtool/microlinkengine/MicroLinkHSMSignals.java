/*
 * Numbers the events the slave machine handles beyond the tick; MAX_SIG is one past the highest.
 */
package com.obmenix.microlink.fwtool.microlinkengine;

/**
 * The signals posted to the slave state machine (QEvent.kTickSignal, 0, is the tick).
 */
public class MicroLinkHSMSignals {

	/** A ParseCompleteEvent: the descriptor has been read into usages. */
	public static final int PARSE_COMPLETE_SIG = 1;

	public static final int MAX_SIG = 2;
}
