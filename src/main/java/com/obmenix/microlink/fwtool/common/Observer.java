/*
 * Gets each progress update together with the Observable that sent it.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * Receives the progress of an Observable.
 */
public interface Observer {

	void refreshData(Observable source, int progress, String message);
}
