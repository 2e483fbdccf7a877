/*
 * Holds the wizard's state in plain maps and broadcasts each change through one
 * PropertyChangeSupport, so views listen here rather than being called directly. Screens are
 * registered by identifier and later chosen by that identifier. Button texts and enabled flags
 * live in maps keyed by the same property names that are fired, so a listener can tell the button
 * from the event's property name.
 */
package com.obmenix.microlink.fwtool.gui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * The wizard's state: the registered screens, the current one, and the text and enabled state of
 * its buttons. Each change is sent to the listeners as a property change.
 */
public class FWToolWizardModel {

	public static final String CURRENT_PANEL_DESCRIPTOR_PROPERTY = "currentPanelDescriptorProperty";

	public static final String BACK_BUTTON_TEXT_PROPERTY = "backButtonTextProperty";

	public static final String BACK_BUTTON_ENABLED_PROPERTY = "backButtonEnabledProperty";

	public static final String NEXT_FINISH_BUTTON_TEXT_PROPERTY = "nextButtonTextProperty";

	public static final String NEXT_FINISH_BUTTON_ENABLED_PROPERTY = "nextButtonEnabledProperty";

	public static final String CANCEL_BUTTON_TEXT_PROPERTY = "cancelButtonTextProperty";

	public static final String CANCEL_BUTTON_ENABLED_PROPERTY = "cancelButtonEnabledProperty";

	/**
	 * Null until the first successful setCurrentPanel; the controller uses it without a null
	 * check, so a screen must be chosen before any button is handled.
	 */
	private FWToolWizardPanelDescriptor currentPanel;

	/**
	 * Registering a second descriptor under the same identifier replaces the first.
	 */
	private final Map<Object, FWToolWizardPanelDescriptor> panels = new HashMap<Object, FWToolWizardPanelDescriptor>();

	/**
	 * Starts empty, so a text getter returns null until its setter has run.
	 */
	private final Map<String, Object> buttonTexts = new HashMap<String, Object>();

	private final Map<String, Boolean> buttonsEnabled = new HashMap<String, Boolean>();

	private final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

	/**
	 * All three buttons start enabled; the texts have no default.
	 */
	public FWToolWizardModel() {
		buttonsEnabled.put(BACK_BUTTON_ENABLED_PROPERTY, Boolean.TRUE);
		buttonsEnabled.put(NEXT_FINISH_BUTTON_ENABLED_PROPERTY, Boolean.TRUE);
		buttonsEnabled.put(CANCEL_BUTTON_ENABLED_PROPERTY, Boolean.TRUE);
	}

	public FWToolWizardPanelDescriptor getCurrentPanelDescriptor() {
		return currentPanel;
	}

	void registerPanel(Object id, FWToolWizardPanelDescriptor descriptor) {
		panels.put(id, descriptor);
	}

	/**
	 * Makes the registered screen with this identifier the current one.
	 * 
	 * @return false when no screen has this identifier; the current screen then stays.
	 */
	boolean setCurrentPanel(Object id) {
		FWToolWizardPanelDescriptor next = panels.get(id);
		if (next == null) {
			return false;
		}
		FWToolWizardPanelDescriptor old = currentPanel;
		currentPanel = next;
		// Compared by reference: choosing the screen already current fires no event.
		if (old != next) {
			propertyChangeSupport.firePropertyChange(CURRENT_PANEL_DESCRIPTOR_PROPERTY, old, next);
		}
		return true;
	}

	void setBackButtonText(Object newText) {
		setButtonText(BACK_BUTTON_TEXT_PROPERTY, newText);
	}

	Object getNextFinishButtonText() {
		return buttonTexts.get(NEXT_FINISH_BUTTON_TEXT_PROPERTY);
	}

	void setNextFinishButtonText(Object newText) {
		setButtonText(NEXT_FINISH_BUTTON_TEXT_PROPERTY, newText);
	}

	void setCancelButtonText(Object newText) {
		setButtonText(CANCEL_BUTTON_TEXT_PROPERTY, newText);
	}

	Boolean getBackButtonEnabled() {
		return buttonsEnabled.get(BACK_BUTTON_ENABLED_PROPERTY);
	}

	void setBackButtonEnabled(Boolean newValue) {
		setButtonEnabled(BACK_BUTTON_ENABLED_PROPERTY, newValue);
	}

	Boolean getNextFinishButtonEnabled() {
		return buttonsEnabled.get(NEXT_FINISH_BUTTON_ENABLED_PROPERTY);
	}

	void setNextFinishButtonEnabled(Boolean newValue) {
		setButtonEnabled(NEXT_FINISH_BUTTON_ENABLED_PROPERTY, newValue);
	}

	Boolean getCancelButtonEnabled() {
		return buttonsEnabled.get(CANCEL_BUTTON_ENABLED_PROPERTY);
	}

	void setCancelButtonEnabled(Boolean newValue) {
		setButtonEnabled(CANCEL_BUTTON_ENABLED_PROPERTY, newValue);
	}

	public void addPropertyChangeListener(PropertyChangeListener p) {
		propertyChangeSupport.addPropertyChangeListener(p);
	}

	private void setButtonText(String property, Object newText) {
		// put returns the previous text, null the first time, which becomes the event's old value;
		// PropertyChangeSupport sends nothing when old and new are equal and not null, so setting
		// the same text twice notifies once.
		Object oldText = buttonTexts.put(property, newText);
		propertyChangeSupport.firePropertyChange(property, oldText, newText);
	}

	private void setButtonEnabled(String property, Boolean newValue) {
		// Same rule as for texts: Boolean.TRUE replacing Boolean.TRUE fires nothing, so resetting
		// a button to its present state sends no event.
		Boolean oldValue = buttonsEnabled.put(property, newValue);
		propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
	}
}
