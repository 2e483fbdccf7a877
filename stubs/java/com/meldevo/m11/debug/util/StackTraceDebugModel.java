// Stand-in for the M11 host API: StackTraceDebugModel.
package com.meldevo.m11.debug.util;

public class StackTraceDebugModel {

	private final Throwable theThrowable;

	public StackTraceDebugModel(Throwable aThrowable) {
		theThrowable = aThrowable;
	}

	@Override
	public String toString() {
		return String.valueOf(theThrowable);
	}
}
