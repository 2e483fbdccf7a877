// Stand-in for the codingknights QF runtime (an outside library): an active object driven by a service.
package com.obmenix.microlink.fwtool.codingknights.qf;

public abstract class QActive {

	/** Called on the tick thread with each posted event, and with a tick event once a tick period. */
	protected abstract void dispatch(QEvent anEvent);
}
