// Stand-in for the M11 host's Shutdowner component: the formatter of its ShutdownStarting event.
package com.meldevo.m11.components.Shutdowner.Formatters;

import java.util.Locale;

import com.meldevo.m11.arch.IFormatter;

public class ShutdownStartingFormatter implements IFormatter {

	public ShutdownStartingFormatter(String aResourceBundle) {
	}

	public String format(Object aValue) {
		return format(aValue, Locale.getDefault());
	}

	public String format(Object aValue, Locale aLocale) {
		return "Shutdown sequence starting";
	}
}
