/*
 * Routes the wizard's button presses to screen changes or to closing the wizard, reading the
 * current screen's descriptor from the wizard's model each time. Next and Back ask that descriptor
 * for the identifier to move to. resetButtonsToPanelRules writes the matching button text and
 * enabled state back into the model, and the model's property changes are what update the buttons.
 */
package com.obmenix.microlink.fwtool.gui;

import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

/**
 * Turns the wizard's Back, Next and Cancel buttons into moves between screens, and sets the
 * buttons from what the current screen offers.
 */
public class FWToolWizardController implements ActionListener {

	private final FWToolWizard fwToolWizard;

	public FWToolWizardController(FWToolWizard w) {
		fwToolWizard = w;
	}

	@Override
	public void actionPerformed(ActionEvent evt) {
		// Commands other than the three wizard constants are ignored.
		if (evt.getActionCommand().equals(FWToolWizard.CANCEL_BUTTON_ACTION_COMMAND)) {
			cancelButtonPressed();
		} else if (evt.getActionCommand().equals(FWToolWizard.BACK_BUTTON_ACTION_COMMAND)) {
			backButtonPressed();
		} else if (evt.getActionCommand().equals(FWToolWizard.NEXT_BUTTON_ACTION_COMMAND)) {
			nextButtonPressed();
		}
	}

	/**
	 * Asks the user, and ends the wizard with the cancel code on yes.
	 */
	private void cancelButtonPressed() {
		FWToolGenericDialog fd = new FWToolGenericDialog(Messages.getString("FWToolWizard.7"), null, -1,
				fwToolWizard.getDialog(), true, JOptionPane.YES_NO_OPTION);
		// Any answer but yes, including closing the dialog, leaves the wizard open.
		if (fd.getReturnValue() == JOptionPane.YES_OPTION) {
			fwToolWizard.close(FWToolWizard.CANCEL_RETURN_CODE);
		}
	}

	private void nextButtonPressed() {
		Object next = fwToolWizard.getModel().getCurrentPanelDescriptor().getNextPanelDescriptor();
		// FINISH is tested first, so it closes the wizard with the finish code instead of being
		// passed on as a screen identifier.
		if (FWToolWizardPanelDescriptor.FINISH.equals(next)) {
			fwToolWizard.close(FWToolWizard.FINISH_RETURN_CODE);
		} else {
			fwToolWizard.setCurrentPanel(next);
		}
	}

	private void backButtonPressed() {
		fwToolWizard.setCurrentPanel(fwToolWizard.getModel().getCurrentPanelDescriptor().getBackPanelDescriptor());
	}

	/**
	 * Back is offered when the screen names one; Next when it names one, and reads Finish when it
	 * finishes the wizard; Cancel always.
	 */
	public void resetButtonsToPanelRules() {
		FWToolWizardModel model = fwToolWizard.getModel();
		FWToolWizardPanelDescriptor descriptor = model.getCurrentPanelDescriptor();

		model.setCancelButtonText(FWToolWizard.CANCEL_TEXT);
		model.setCancelButtonEnabled(Boolean.TRUE);

		model.setBackButtonText(FWToolWizard.BACK_TEXT);
		// A null back identifier disables Back, which is what the base panel descriptor returns.
		model.setBackButtonEnabled(descriptor.getBackPanelDescriptor() != null);

		Object next = descriptor.getNextPanelDescriptor();
		model.setNextFinishButtonEnabled(next != null);
		// Any non-null next value enables the button; only FINISH changes its text, so a screen
		// that names another screen shows Next.
		model.setNextFinishButtonText(FWToolWizardPanelDescriptor.FINISH.equals(next) ? FWToolWizard.FINISH_TEXT
				: FWToolWizard.NEXT_TEXT);
	}
}
