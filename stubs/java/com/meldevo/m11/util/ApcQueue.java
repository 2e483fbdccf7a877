// Stand-in for the M11 host API: ApcQueue.
package com.meldevo.m11.util;

import java.util.LinkedList;

/** An unbounded FIFO; get waits for an element, and an interrupt ends the wait. */
public class ApcQueue {

	private final LinkedList<Object> theElements = new LinkedList<Object>();

	public synchronized void append(Object anElement) {
		theElements.addLast(anElement);
		notifyAll();
	}

	public synchronized Object get() throws InterruptedException {
		while (theElements.isEmpty()) {
			wait();
		}
		return theElements.removeFirst();
	}
}
