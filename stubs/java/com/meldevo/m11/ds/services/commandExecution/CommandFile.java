// Stand-in for the M11 host's data dictionary: a command file of the command execution service.
package com.meldevo.m11.ds.services.commandExecution;

/** A command the host runs on an event, after an initial delay and then periodically (seconds). */
public class CommandFile {

	private final int theInitialDelay;
	private final int thePeriodicInterval;

	public CommandFile(int anInitialDelay, int aPeriodicInterval) {
		theInitialDelay = anInitialDelay;
		thePeriodicInterval = aPeriodicInterval;
	}

	public int getInitialDelay() {
		return theInitialDelay;
	}

	public int getPeriodicInterval() {
		return thePeriodicInterval;
	}
}
