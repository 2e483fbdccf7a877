/*
 * Licence text with accept and decline radio buttons on rows 1 and 2. A ButtonGroup keeps at most
 * one of them selected, isAccepted reads the accept button, and the descriptor learns of clicks
 * through addChoiceListener.
 */
package com.obmenix.microlink.fwtool.panel;

import java.awt.GridBagConstraints;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JRadioButton;

/**
 * The licence agreement, with a choice to accept or decline it.
 */
public class FWToolLicenseAgreementPanel extends FWToolTextPanel {

	private static final long serialVersionUID = 1L;

	private final JRadioButton acceptButton = new JRadioButton();

	private final JRadioButton declineButton = new JRadioButton();

	public FWToolLicenseAgreementPanel() {
		super("FWToolLicenseAgreementPanel.Title", "FWToolLicenseAgreementPanel.1");
		setRadioButton(acceptButton, "FWToolLicenseAgreementPanel.2", "FWToolLicenseAgreementPanel.2", false);
		setRadioButton(declineButton, "FWToolLicenseAgreementPanel.3", "FWToolLicenseAgreementPanel.3", true);
		ButtonGroup group = new ButtonGroup();
		group.add(acceptButton);
		group.add(declineButton);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		addGB(getContentPanel(), acceptButton, 0, 1);
		addGB(getContentPanel(), declineButton, 0, 2);
	}

	public boolean isAccepted() {
		return acceptButton.isSelected();
	}

	/**
	 * The same listener goes on both buttons, so it runs on either click and can read isAccepted
	 * afterwards.
	 */
	public void addChoiceListener(ActionListener l) {
		acceptButton.addActionListener(l);
		declineButton.addActionListener(l);
	}
}
