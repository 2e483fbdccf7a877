/*
 * Describes the screens that show only text: one class, set up by an identifier that also forms
 * its message keys and by fixed Next and Back targets; createAll builds the full set.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

/**
 * Descriptor of a screen that only shows a title and a text: the identifier names its message
 * keys (identifier + ".Title" and identifier + ".1") and the screens it leads to are fixed.
 */
public class FWToolTextPanelDscr extends FWToolWizardPanelDescriptor {

	public static final String UPGRADE_COMPLETE_PANEL = "UPGRADE_COMPLETE_PANEL";
	public static final String NO_FIRMWARE_PANEL = "NO_FIRMWARE_PANEL";
	public static final String FIRMWARE_NOT_SUPPORTED_PANEL = "FIRMWARE_NOT_SUPPORTED_PANEL";
	public static final String CADILLAC_BATTERY_PACK_CHECK = "CADILLAC_BATTERY_PACK_CHECK";
	public static final String CADILLAC_REMOVE_FRONT_PANEL = "CADILLAC_REMOVE_FRONT_PANEL";

	private final Object next;

	private final Object back;

	/**
	 * @param anId
	 *            the screen's identifier
	 * @param aNext
	 *            the screen that Next shows, FINISH, or null
	 * @param aBack
	 *            the screen that Back shows, or null
	 */
	public FWToolTextPanelDscr(String anId, Object aNext, Object aBack) {
		// For example NO_FIRMWARE_PANEL reads "NO_FIRMWARE_PANEL.Title" and "NO_FIRMWARE_PANEL.1".
		super(anId, new FWToolTextPanel(anId + ".Title", anId + ".1"));
		next = aNext;
		back = aBack;
	}

	/**
	 * @return the descriptors of the screens that show a text only.
	 */
	public static FWToolTextPanelDscr[] createAll() {
		// Every call builds new descriptors with new panels. The first three end the walk and have
		// no Back. The last two form a chain: the first leads to the second and the second to
		// firmware selection, and both go Back to the firmware details.
		return new FWToolTextPanelDscr[] {
				new FWToolTextPanelDscr(UPGRADE_COMPLETE_PANEL, FINISH, null),
				new FWToolTextPanelDscr(NO_FIRMWARE_PANEL, FINISH, null),
				new FWToolTextPanelDscr(FIRMWARE_NOT_SUPPORTED_PANEL, FINISH, null),
				new FWToolTextPanelDscr(CADILLAC_BATTERY_PACK_CHECK, CADILLAC_REMOVE_FRONT_PANEL,
						FWToolFirmwareDetailsDescriptionPanelDscr.IDENTIFIER),
				new FWToolTextPanelDscr(CADILLAC_REMOVE_FRONT_PANEL, FWToolFirmwareSelectionPanelDscr.IDENTIFIER,
						FWToolFirmwareDetailsDescriptionPanelDscr.IDENTIFIER) };
	}

	@Override
	public Object getNextPanelDescriptor() {
		return next;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return back;
	}
}
