package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

/**
 * Descriptor of the licence screen: Next is offered once the licence is accepted.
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
		return FWToolPortSelectionPanelDscr.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return FWToolWelcomePanelDscr.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		getFWToolWizard().setNextFinishButtonEnabled(panel.isAccepted());
	}
}
