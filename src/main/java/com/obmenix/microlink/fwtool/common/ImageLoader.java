/*
 * Finds the wizard's images on the class path beside FWToolApp and logs any it cannot find.
 */
package com.obmenix.microlink.fwtool.common;

import com.obmenix.microlink.fwtool.FWToolApp;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Loads the wizard's images from the resources beside FWToolApp.
 */
public class ImageLoader {

	static final String kErrorIconUrl = "resources/error.GIF";

	private ImageLoader() {
	}

	/**
	 * @return the error icon, or null when it cannot be found.
	 */
	public static Icon getErrorIcon() {
		// The path is resolved relative to FWToolApp's package, and a new ImageIcon is made on
		// every call.
		URL url = FWToolApp.class.getResource(kErrorIconUrl);
		if (url == null) {
			FWToolApp.theLogger.errorMsg("Unable to load " + kErrorIconUrl);
			return null;
		}
		return new ImageIcon(url);
	}
}
