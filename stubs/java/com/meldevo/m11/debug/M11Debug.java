// Stand-in for the M11 host API: M11Debug.
package com.meldevo.m11.debug;

/** Debug output switches of the host; all off. */
public class M11Debug {

	public static boolean Development = false;
	public static boolean Invocations = false;
	public static boolean Critical = false;
	public static boolean Verbose = false;

	public static final int kSeverityCritical = 1;
	public static final int kSeverityDevelopment = 2;

	public static void log(String aMessage) {
		System.err.println(aMessage);
	}

	public static void log(Throwable aThrowable) {
		aThrowable.printStackTrace();
	}

	public static void log(int aSeverity, String aMessage) {
		log(aMessage);
	}

	public static void log(int aSeverity, Throwable aThrowable) {
		log(aThrowable);
	}

	public static void enter(Object anObject) {
	}

	public static void exit(Object anObject) {
	}
}
