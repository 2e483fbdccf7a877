// Stand-in for the M11 host API: SetResult.
package com.meldevo.m11.arch.datasource;

import com.meldevo.m11.arch.CommunicationException;

/** The outcome of a set; a component completes it from another thread, and wasSuccessful waits for that. */
public class SetResult implements IResult {

	private boolean theDoneFlag;
	private boolean theSuccessFlag;

	public synchronized boolean wasSuccessful() throws CommunicationException {
		try {
			while (!theDoneFlag) {
				wait();
			}
		} catch (InterruptedException e) {
			throw new CommunicationException(e);
		}
		return theSuccessFlag;
	}

	public synchronized void setSuccessful(boolean aSuccessValue) {
		theSuccessFlag = aSuccessValue;
		theDoneFlag = true;
		notifyAll();
	}

	@Override
	public synchronized String toString() {
		return theDoneFlag ? (theSuccessFlag ? "successful" : "failed") : "pending";
	}
}
