/*
 * Lets observers register and unregister, and pushes a progress number and a message to them.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * Reports progress to its registered observers.
 */
public interface Observable {

	void register(Observer obs);

	void unRegister(Observer obs);

	void notifyObservers(int progress, String message);
}
