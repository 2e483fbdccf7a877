/*
 * Base descriptor for one wizard screen: it pairs an identifier with the component to show and
 * answers, through overridable methods, where Next and Back lead and what to do as the screen is
 * shown or hidden. The wizard links itself in through the package-private setter. The defaults
 * offer neither Next nor Back and do nothing around display.
 */
package com.obmenix.microlink.fwtool.gui;

import java.awt.Component;

import javax.swing.JPanel;

/**
 * One screen of the wizard: its identifier, its panel, the screens that Next and Back lead to,
 * and the calls the wizard makes around showing it. Subclasses override what their screen needs.
 */
public class FWToolWizardPanelDescriptor {

	/**
	 * Returned by getNextPanelDescriptor when Next finishes the wizard.
	 */
	public static final String FINISH = "FINISH";

	/**
	 * Identifier used with an empty JPanel by the no-argument constructor until a subclass sets
	 * its own.
	 */
	private static final String DEFAULT_PANEL_IDENTIFIER = "defaultPanelIdentifier";

	private FWToolWizard fwToolWizard;

	private Component targetPanel;

	private Object panelIdentifier;

	public FWToolWizardPanelDescriptor() {
		this(DEFAULT_PANEL_IDENTIFIER, new JPanel());
	}

	public FWToolWizardPanelDescriptor(Object id, Component panel) {
		panelIdentifier = id;
		targetPanel = panel;
	}

	public final Component getPanelComponent() {
		return targetPanel;
	}

	public final void setPanelComponent(Component panel) {
		targetPanel = panel;
	}

	public final Object getPanelDescriptorIdentifier() {
		return panelIdentifier;
	}

	public final void setPanelDescriptorIdentifier(Object id) {
		panelIdentifier = id;
	}

	final void setFWToolWizard(FWToolWizard w) {
		fwToolWizard = w;
	}

	public final FWToolWizard getFWToolWizard() {
		return fwToolWizard;
	}

	/**
	 * @return the identifier of the screen that Next shows, FINISH, or null when Next is not
	 *         offered.
	 */
	public Object getNextPanelDescriptor() {
		// Null here leaves Next disabled under the controller's button rules.
		return null;
	}

	/**
	 * @return the identifier of the screen that Back shows, or null when Back is not offered.
	 */
	public Object getBackPanelDescriptor() {
		// Null here leaves Back disabled.
		return null;
	}

	/**
	 * Called before the panel is shown.
	 */
	public void aboutToDisplayPanel() {
	}

	/**
	 * Called once the panel is shown.
	 */
	public void displayingPanel() {
	}

	/**
	 * Called before another panel takes this one's place.
	 */
	public void aboutToHidePanel() {
	}
}
