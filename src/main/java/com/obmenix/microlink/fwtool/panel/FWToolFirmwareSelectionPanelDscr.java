/*
 * Runs the firmware choice. The browse button opens a chooser filtered by ImageFilter; choose
 * checks the picked file twice and keeps it only if both checks pass; browse then enables Next
 * exactly when a file is kept. getNextPanelDescriptor returns null until a file is kept. Leaving
 * the screen copies the kept file, or null, into the connection's firmwareFile.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.VerifyFileCompatibility;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.io.File;
import java.text.MessageFormat;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * Descriptor of the firmware selection screen. The file chooser lists the images that ImageFilter
 * passes; the file chosen is checked, and only a good one becomes the connection's firmwareFile
 * and lets Next go on to the transfer.
 */
public class FWToolFirmwareSelectionPanelDscr extends FWToolWizardPanelDescriptor {

	public static final String IDENTIFIER = "FIRMWARE_SELECTION_PANEL";

	private final FWToolFirmwareSelectionPanel panel = new FWToolFirmwareSelectionPanel();

	private final JFileChooser chooser = new JFileChooser();

	/**
	 * Connection taken from AdapterFactory when the descriptor is built; its firmwareFile field is
	 * where the choice ends up.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();

	/**
	 * The image chosen and found good, or null.
	 */
	private File theFile;

	public FWToolFirmwareSelectionPanelDscr() {
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
		chooser.setFileFilter(new ImageFilter());
		panel.getBrowseButton().addActionListener(e -> browse());
	}

	@Override
	public Object getNextPanelDescriptor() {
		return theFile == null ? null : FWToolUpgradeStatusPanelDscr.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return FWToolFirmwareDetailsDescriptionPanelDscr.IDENTIFIER;
	}

	private void browse() {
		// A cancelled dialog leaves the earlier choice in place, but the Next state is recomputed
		// either way.
		if (chooser.showOpenDialog(getFWToolWizard().getDialog()) == JFileChooser.APPROVE_OPTION) {
			choose(chooser.getSelectedFile());
		}
		getFWToolWizard().setNextFinishButtonEnabled(theFile != null);
	}

	@Override
	public void aboutToHidePanel() {
		// ImageFilter's checks set firmwareFile on each image that the chooser lists.
		up.firmwareFile = theFile;
	}

	/**
	 * Checks the file; a file that fails is refused with its reason.
	 */
	private void choose(File aFile) {
		// Cleared first, so a refused second pick also drops an earlier accepted file and leaves
		// Next disabled.
		theFile = null;
		panel.setFileName("");
		try {
			// Checked here first for the reason: isFileCompatible replaces that of an unreadable or
			// empty file with a hidden message.
			new VerifyFileCompatibility(aFile, true);
			// If either check throws, the next two lines are skipped, so theFile is set only after
			// both checks pass.
			up.isFileCompatible(aFile, true);
			theFile = aFile;
			panel.setFileName(aFile.getPath());
			FWToolApp.theLogger.debugMsg("Firmware file: " + aFile);
		} catch (Exception e) {
			FWToolApp.theLogger.debugMsg("Firmware file refused: " + e.getMessage());
			// The file name fills argument {0} of the message pattern and the reason fills {1}.
			new FWToolGenericDialog(MessageFormat.format(Messages.getString("FWToolFirmwareSelectionPanelDscr.1"),
					aFile.getName(), e.getMessage()), null, JOptionPane.ERROR_MESSAGE, getFWToolWizard().getDialog(), false, 0);
		}
	}
}
