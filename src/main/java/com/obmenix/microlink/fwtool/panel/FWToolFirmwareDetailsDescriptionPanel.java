/*
 * Text panel with a button under the text. The button collects one line per Pos value from the
 * public currentFWVersion array, which other code fills, and shows them in an information dialog
 * owned by this panel's window.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.GridBagConstraints;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Shows the port of the UPS and its firmware version. Its button shows every firmware version
 * read from the UPS.
 */
public class FWToolFirmwareDetailsDescriptionPanel extends FWToolTextPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * The firmware versions read from the UPS, indexed by Pos.
	 */
	public String[] currentFWVersion = new String[Pos.values().length];

	/**
	 * The UPS firmware version.
	 */
	public String kFirmwareVersion;

	private final JButton moreInfoButton = new JButton(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.2"));

	public FWToolFirmwareDetailsDescriptionPanel() {
		super("FWToolFirmwareDetailsDescriptionPanel.Title", "FWToolUPSCompatibilityPanelDscr.28");
		moreInfoButton.setFont(getSecondaryFont());
		moreInfoButton.addActionListener(e -> showVersions());
		// The shared constraints are changed before the add, so the button keeps its own width on
		// row 1 at the left instead of taking the inherited horizontal fill.
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		addGB(getContentPanel(), moreInfoButton, 0, 1);
	}

	private void showVersions() {
		StringBuilder sb = new StringBuilder(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.3"));
		for (Pos p : Pos.values()) {
			// Lines follow Pos ordinal order and a null entry prints as empty: entries {"1.2",
			// null} give the heading, then "<first name>: 1.2" and "<second name>: ".
			sb.append('\n').append(p).append(": ").append(currentFWVersion[p.ordinal()] == null ? "" : currentFWVersion[p.ordinal()]);
		}
		new FWToolGenericDialog(sb.toString(), null, JOptionPane.INFORMATION_MESSAGE,
				(javax.swing.JFrame) SwingUtilities.getWindowAncestor(this), false, 0);
	}

	public JButton getMoreInfoButton() {
		return moreInfoButton;
	}

	public String getKFirmwareVersion() {
		return kFirmwareVersion;
	}

	public void setKFirmwareVersion(String aVersion) {
		kFirmwareVersion = aVersion;
	}
}
