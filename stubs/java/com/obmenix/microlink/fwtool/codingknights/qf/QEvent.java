// Stand-in for the codingknights QF runtime (an outside library): the event that active objects receive.
package com.obmenix.microlink.fwtool.codingknights.qf;

public class QEvent {

	/** Signal of the tick that the service hands each active object once a tick period. */
	public static final int kTickSignal = 0;

	public final int sig;

	public QEvent(int aSignal) {
		sig = aSignal;
	}
}
