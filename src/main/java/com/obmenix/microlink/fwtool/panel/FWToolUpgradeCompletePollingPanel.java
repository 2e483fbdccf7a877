/*
 * Text screen whose text is set in the warning font and can be replaced by setWarningText, with a
 * 0 to 100 progress bar on row 1 that can be hidden.
 */
package com.obmenix.microlink.fwtool.panel;

import javax.swing.JProgressBar;

/**
 * Shows a warning while the UPS installs its new firmware, and the progress of the install.
 */
public class FWToolUpgradeCompletePollingPanel extends FWToolTextPanel {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	public FWToolUpgradeCompletePollingPanel() {
		super("FWToolUpgradeCompletePollingPanel.Title", "FWToolUpgradeCompletePollingPanel.1");
		getJWelcomeText().setFont(getWarningFont());
		progressBar.setStringPainted(true);
		addGB(getContentPanel(), progressBar, 0, 1);
	}

	public void setProgressValue(int aValue) {
		progressBar.setValue(aValue);
	}

	public void setProgressBarVisibility(boolean aVisible) {
		// Hiding only takes the bar out of view; its value is kept.
		progressBar.setVisible(aVisible);
	}

	public void setWarningText(String aText) {
		setJWelcomeText(aText);
	}
}
