/*
 * Final screen after a failed transfer: it registers its own panel under IDENTIFIER and always
 * answers FINISH for Next, so no screen follows it.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

/**
 * Descriptor of the screen shown when the firmware could not be sent; it ends the walk.
 */
public class FWToolErrorUpgradingPanelDscr extends FWToolWizardPanelDescriptor {

	/**
	 * FWToolUpgradeStatusPanelDscr switches to this key when send returns false.
	 */
	public static final String IDENTIFIER = "ERROR_UPGRADING_PANEL";

	public FWToolErrorUpgradingPanelDscr() {
		super(IDENTIFIER, new FWToolErrorUpgradingPanel());
	}

	@Override
	public Object getNextPanelDescriptor() {
		return FINISH;
	}
}
