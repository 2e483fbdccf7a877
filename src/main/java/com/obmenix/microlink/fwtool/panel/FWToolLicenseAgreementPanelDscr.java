/*
 * Gates Next on the licence choice: the choice listener and each display both set the wizard's
 * Next button from isAccepted, and Next picks the following screen from the adapter's type.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

/**
 * Descriptor of the licence screen: Next is offered once the licence is accepted, and leads to the
 * port selection, or over USB to the UPS check.
 */
public class FWToolLicenseAgreementPanelDscr extends FWToolWizardPanelDescriptor {

	public static final String IDENTIFIER = "LICENSE_AGREEMENT_PANEL";

	private final FWToolLicenseAgreementPanel panel = new FWToolLicenseAgreementPanel();

	public FWToolLicenseAgreementPanelDscr() {
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
		panel.addChoiceListener(e -> getFWToolWizard().setNextFinishButtonEnabled(panel.isAccepted()));
	}

	@Override
	public Object getNextPanelDescriptor() {
		// Over USB there is no port to choose: the UPS check follows.
		if (AdapterFactory.getSerialAdapter() instanceof USBConnection) {
			// Reached when the adapter is a USBConnection at the moment Next is asked; the type is
			// tested anew on each call.
			return FWToolUPSCompatibilityPanelDscr.IDENTIFIER;
		}
		return FWToolPortSelectionPanelDscr.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return FWToolWelcomePanelDscr.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		// Next belongs to the wizard, so coming back to this screen must reapply the accepted
		// state that another screen may have changed.
		getFWToolWizard().setNextFinishButtonEnabled(panel.isAccepted());
	}
}
