/*
 * Builds every text screen as a title panel on top and a content panel below it. The text goes on
 * row 0 of the content panel, and subclasses add views on later rows, using the inherited
 * constraints after this constructor has set them.
 */
package com.obmenix.microlink.fwtool.panel;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A wizard panel with a title row above a text. Panels that show more add their views to
 * getContentPanel() below the text.
 */
public class FWToolTextPanel extends FWToolBasePanel {

	private static final long serialVersionUID = 1L;

	private JTextArea jWelcomeText;

	private JPanel mainContentPanel;

	/**
	 * @param aTitleKey
	 *            message key of the title
	 * @param aTextKey
	 *            message key of the text
	 */
	public FWToolTextPanel(String aTitleKey, String aTextKey) {
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		titlePanel.setLayout(new GridBagLayout());
		JTextArea titleText = new JTextArea();
		setTitleText(titleText, aTitleKey);

		mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		mainContentPanel.setLayout(new GridBagLayout());
		jWelcomeText = new JTextArea();
		setDescriptionText(jWelcomeText, aTextKey, false);

		// These settings stay in the shared constraints after the constructor, so subclass views
		// get 10-pixel top and bottom and 30-pixel side insets, end their row and fill
		// horizontally unless they change them.
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);
		// Set after the title is added, so only the text and later views are anchored to the top
		// of their cells.
		constraints.anchor = GridBagConstraints.NORTH;
		addGB(mainContentPanel, jWelcomeText, 0, 0);

		this.setLayout(new BorderLayout());
		this.add(titlePanel, BorderLayout.NORTH);
		// The views keep to the top of the space below the title.
		JPanel centrePanel = new JPanel(new BorderLayout());
		centrePanel.setBackground(kWhiteBackground);
		// In BorderLayout's NORTH the content panel gets only its preferred height, and the spare
		// height goes to the wrapper's empty centre.
		centrePanel.add(mainContentPanel, BorderLayout.NORTH);
		this.add(centrePanel, BorderLayout.CENTER);
	}

	/**
	 * @return the panel below the title, whose row 0 holds the text. Views added on later rows
	 *         take the current constraints.
	 */
	protected JPanel getContentPanel() {
		return mainContentPanel;
	}

	public JTextArea getJWelcomeText() {
		return jWelcomeText;
	}

	/**
	 * Takes display text, not a message key.
	 */
	public void setJWelcomeText(String aText) {
		jWelcomeText.setText(aText);
	}
}
