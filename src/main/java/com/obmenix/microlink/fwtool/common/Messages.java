/*
 * Looks up the wizard's texts in one bundle, loaded when the class initialises, so a missing
 * bundle fails the first use of this class. getDeviceSpecificString first tries a per-UPS variant
 * of the key.
 */
package com.obmenix.microlink.fwtool.common;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The wizard's texts, from the messages bundle beside FWToolApp.
 */
public class Messages {

	private static final String BUNDLE_NAME = "com.obmenix.microlink.fwtool.resources.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
	}

	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			// A missing key returns the key wrapped in '!', as Version does.
			return '!' + key + '!';
		}
	}

	/**
	 * The text for the connected UPS: the key followed by "." and the UPS id when the bundle has
	 * it, else the key's own text.
	 */
	public static String getDeviceSpecificString(String key) {
		// UtilType.getDeviceId goes through AdapterFactory.getSerialAdapter, which makes a serial
		// connection if none exists yet. For id 5 and key K, the key K.5 is tried first.
		String deviceKey = key + "." + UtilType.getDeviceId();
		return RESOURCE_BUNDLE.containsKey(deviceKey) ? getString(deviceKey) : getString(key);
	}
}
