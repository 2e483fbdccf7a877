/*
 * Looks up strings by key in the version resource bundle, which is loaded once when the class
 * initializes. A missing key comes back between exclamation marks, so key "x" gives "!x!".
 */
package com.obmenix.microlink.fwtool.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Version 
{

	private static final String BUNDLE_NAME = "com.obmenix.microlink.fwtool.resources.version"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

	private Version() 
	{
	}

	public static String getString(String key) 
	{
		try 
		{
			return RESOURCE_BUNDLE.getString(key);
		} 
		catch (MissingResourceException e) 
		{
			return '!' + key + '!';
		}
	}
}
