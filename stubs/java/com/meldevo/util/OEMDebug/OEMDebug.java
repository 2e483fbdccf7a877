// Stand-in for the M11 host API: OEMDebug.
package com.meldevo.util.OEMDebug;

/** OEM debug output of the host; off. */
public class OEMDebug {

	public static boolean OEM = false;

	public static void log(String aMessage) {
		System.err.println(aMessage);
	}

	public static void log(Throwable aThrowable) {
		aThrowable.printStackTrace();
	}
}
