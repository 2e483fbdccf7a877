/*
 * Supplies the wizard's opening screen by handing FWToolTextPanel a title key and a text key.
 */
package com.obmenix.microlink.fwtool.panel;

/**
 * The first screen: what the wizard does.
 */
public class FWToolWelcomePanel extends FWToolTextPanel {

	private static final long serialVersionUID = 1L;

	public FWToolWelcomePanel() {
		super("FWToolWelcomePanel.Title", "FWToolWelcomePanel.1");
	}
}
