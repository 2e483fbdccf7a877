// Stand-in for the M11 host API: IFormatter.
package com.meldevo.m11.arch;

import java.util.Locale;

public interface IFormatter {

	String format(Object aValue) throws FormatterException, UnsupportedLocaleException;

	String format(Object aValue, Locale aLocale) throws FormatterException, UnsupportedLocaleException;
}
