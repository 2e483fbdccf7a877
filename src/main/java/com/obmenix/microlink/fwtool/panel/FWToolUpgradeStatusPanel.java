/*
 * Text screen with a 0 to 100 progress bar on row 1 that the transfer screen moves through
 * setProgressValue; values outside that range are clamped by the bar's model.
 */
package com.obmenix.microlink.fwtool.panel;

import javax.swing.JProgressBar;

/**
 * Shows the firmware file being sent to the UPS, and the part of it sent.
 */
public class FWToolUpgradeStatusPanel extends FWToolTextPanel {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public FWToolUpgradeStatusPanel() {
		super("FWToolUpgradeStatusPanel.Title", "FWToolUpgradeStatusPanel.1");
		progressBar.setStringPainted(true);
		addGB(getContentPanel(), progressBar, 0, 1);
	}

	public void setProgressValue(int aValue) {
		progressBar.setValue(aValue);
	}
}
