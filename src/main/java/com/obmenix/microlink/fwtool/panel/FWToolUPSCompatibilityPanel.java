/*
 * Displays progress reported through ProgressListener: every updateStatus variant sets the step
 * text, and only the float variant also moves the 0 to 100 bar.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.ProgressListener;

import java.awt.GridBagConstraints;

import javax.swing.JLabel;
import javax.swing.JProgressBar;

/**
 * Shows the search for the UPS and the checks of its compatibility: a text, a progress bar and
 * the current step below it.
 */
public class FWToolUPSCompatibilityPanel extends FWToolTextPanel implements ProgressListener {

	private static final long serialVersionUID = 1L;

	private final JProgressBar progressBar = new JProgressBar(0, 100);

	/**
	 * A space rather than an empty string, so the label has a line's height before the first step
	 * arrives.
	 */
	private final JLabel progressText = new JLabel(" ");

	public FWToolUPSCompatibilityPanel() {
		super("FWToolUPSCompatibilityPanel.Title", "FWToolUPSCompatibilityPanelDscr.0");
		progressBar.setStringPainted(true);
		progressText.setFont(getSecondaryFont());
		addGB(getContentPanel(), progressBar, 0, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(getContentPanel(), progressText, 0, 2);
	}

	public void setProgressValue(int aValue) {
		progressBar.setValue(aValue);
	}

	public void setProgressText(String aText) {
		progressText.setText(aText);
	}

	@Override
	public void updateStatus(String status) {
		setProgressText(status);
	}

	@Override
	public void updateStatus(String status, float progress) {
		setProgressText(status);
		// The cast truncates toward zero, so 42.9 shows as 42; values outside 0..100 are clamped
		// by the bar's model.
		setProgressValue((int) progress);
	}

	@Override
	public void updateStatus(String status, int index, String filename) {
		// index and filename are not shown.
		setProgressText(status);
	}
}
