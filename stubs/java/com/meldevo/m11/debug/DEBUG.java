// Stand-in for the M11 host API: DEBUG.
package com.meldevo.m11.debug;

import com.meldevo.m11.debug.util.StackTraceDebugModel;

/** Trace output of the host; off. */
public class DEBUG {

	public static boolean Enabled = false;

	public static void Trace(String aMessage) {
		if (Enabled) {
			System.err.println(aMessage);
		}
	}

	public static void Log(String aSource, String aMessage) {
		Trace(aSource + ": " + aMessage);
	}

	public static void Log(String aSource, String aMessage, StackTraceDebugModel aTrace) {
		Log(aSource, aMessage + " " + aTrace);
	}
}
