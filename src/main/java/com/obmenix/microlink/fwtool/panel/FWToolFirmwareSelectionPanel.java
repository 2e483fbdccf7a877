/*
 * Lays out the firmware choice under the inherited text: a read-only field on row 1 that only
 * setFileName fills, and a browse button on row 2 whose clicks the descriptor handles through
 * getBrowseButton.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JTextField;

/**
 * The choice of the firmware image: a text, the chosen file and a button that opens the file
 * chooser.
 */
public class FWToolFirmwareSelectionPanel extends FWToolTextPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField fileName = new JTextField();

	private final JButton browseButton = new JButton(Messages.getString("FWToolFirmwareSelectionPanel.2"));

	public FWToolFirmwareSelectionPanel() {
		super("FWToolFirmwareSelectionPanel.Title", "FWToolFirmwareSelectionPanel.1");
		fileName.setEditable(false);
		fileName.setFont(getSecondaryFont());
		browseButton.setFont(getSecondaryFont());
		browseButton.setMnemonic(KeyEvent.VK_R);
		// addGB reads the shared constraints at each call, so fill is set before each add: the
		// field stretches across its row and the button keeps its size at the left.
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(getContentPanel(), fileName, 0, 1);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		addGB(getContentPanel(), browseButton, 0, 2);
	}

	public JButton getBrowseButton() {
		return browseButton;
	}

	/**
	 * Takes display text: the chosen file's path, or blank.
	 */
	public void setFileName(String aName) {
		fileName.setText(aName);
	}
}
