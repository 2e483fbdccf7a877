// Stand-in for the M11 host API: M11ComponentSynchronizer.
package com.meldevo.m11.arch.m11component;

/** Holds a component's lifecycle state: 1 stopped, 2 running, 3 suspended. */
public class M11ComponentSynchronizer {

	private int theState;

	public M11ComponentSynchronizer(int anInitialState) {
		theState = anInitialState;
	}

	public synchronized int getState() {
		return theState;
	}

	public synchronized void setState(int aState) {
		theState = aState;
	}
}
