/*
 * Offers a choice between automatic search and one listed port. The combo box is enabled only
 * while the manual button is selected, setPorts refills the list, and the descriptor reads
 * isAutomatic and getSelectedPort when the screen is left.
 */
package com.obmenix.microlink.fwtool.panel;

import java.awt.GridBagConstraints;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

/**
 * The choice of where to look for the UPS: on every serial port, or on the one chosen.
 */
public class FWToolPortSelectionPanel extends FWToolTextPanel {

	private static final long serialVersionUID = 1L;

	private final JRadioButton automaticButton = new JRadioButton();

	private final JRadioButton manualButton = new JRadioButton();

	private final JComboBox<String> portList = new JComboBox<String>();

	public FWToolPortSelectionPanel() {
		super("FWToolPortSelectionPanel.Title", "FWToolPortSelectionPanel.1");
		setRadioButton(automaticButton, "FWToolPortSelectionPanel.2", "FWToolPortSelectionPanel.2", true);
		setRadioButton(manualButton, "FWToolPortSelectionPanel.4", "FWToolPortSelectionPanel.4", false);
		ButtonGroup group = new ButtonGroup();
		group.add(automaticButton);
		group.add(manualButton);
		portList.setFont(getPrimaryFont());
		// These listeners keep the list usable only with the manual choice; the list starts
		// disabled.
		manualButton.addActionListener(e -> portList.setEnabled(true));
		automaticButton.addActionListener(e -> portList.setEnabled(false));
		portList.setEnabled(false);
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.WEST;
		addGB(getContentPanel(), automaticButton, 0, 1);
		addGB(getContentPanel(), manualButton, 0, 2);
		addGB(getContentPanel(), portList, 0, 3);
	}

	/**
	 * Lists the serial ports; the choice of one is offered only when there is one.
	 */
	public void setPorts(List<String> ports) {
		// Old entries are removed first, so repeated displays do not pile up ports.
		portList.removeAllItems();
		for (String p : ports) {
			portList.addItem(p);
		}
		manualButton.setEnabled(!ports.isEmpty());
		if (ports.isEmpty()) {
			// Unlike setSelected, doClick fires the action listeners, so the list is disabled too,
			// and the manual button, now unselectable, cannot stay selected.
			automaticButton.doClick();
		}
	}

	public boolean isAutomatic() {
		return automaticButton.isSelected();
	}

	public String getSelectedPort() {
		// Null when the list is empty.
		return (String) portList.getSelectedItem();
	}
}
