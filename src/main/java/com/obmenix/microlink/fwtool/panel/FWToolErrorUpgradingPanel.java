/*
 * Builds a fixed error screen: a green title across the top and, below it, an error icon beside
 * wrapped message text. The constructor builds everything once through getContentPanel, using
 * GridBagLayout inside a BorderLayout. The text area can be read or replaced afterwards. Placement
 * relies on the inherited shared constraints object, which is changed between addGB calls.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ImageLoader;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class FWToolErrorUpgradingPanel extends FWToolBasePanel {
	private static final long serialVersionUID = 1L;
	private JTextArea jWelcomeText;
	private JPanel picturePanel;
	private JLabel label;
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public FWToolErrorUpgradingPanel() {
		getContentPanel(this);
	}

	private void getContentPanel(JPanel mainPanel) {
		JPanel mainContentPanel = new JPanel();
		mainContentPanel.setBackground(kWhiteBackground);
		JPanel titlePanel = new JPanel();
		titlePanel.setBackground(kWhiteBackground);
		JTextArea titleText = new JTextArea();
	    setTitleText(titleText, "FWToolErrorUpgradingPanel.Title");
		jWelcomeText = new JTextArea();
		jWelcomeText.setEditable(false);
		jWelcomeText.setFocusable(false);
		jWelcomeText.setFont(getPrimaryFont());
		jWelcomeText.setBackground(getBackground());
		jWelcomeText.setLineWrap(true);
		jWelcomeText.setWrapStyleWord(true);
		jWelcomeText.setAlignmentX(Component.RIGHT_ALIGNMENT);
		jWelcomeText.setText(Messages.getString("FWToolErrorUpgradingPanel.1"));

		picturePanel = new JPanel();
		picturePanel.setPreferredSize(new Dimension(100,100));
		picturePanel.setBorder(BorderFactory.createEmptyBorder());
		picturePanel.setBackground(kWhiteBackground);

		Icon icon = ImageLoader.getErrorIcon();
		label = new JLabel();
		label.setIcon(icon);
		label.setVisible(true);
		picturePanel.add(label);


		mainContentPanel.setLayout(new GridBagLayout());
		titlePanel.setLayout(new GridBagLayout());

		// The constraints object keeps its values across addGB calls, so each block below resets
		// the fields it depends on. Here, REMAINDER plus weightx 1.0 makes the title fill the
		// whole row.
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 30, 10, 30);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.gridheight = 1;
		constraints.gridwidth = GridBagConstraints.REMAINDER;
		addGB(titlePanel, titleText, 0, 0);
	

		// gridwidth goes back to 1 so the REMAINDER set for the title does not carry over. The
		// 110-pixel top inset pushes the icon down.
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(110, 30, 10, 0);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, picturePanel, 0, 1);

		// The text goes in column 1, row 0, spanning four rows. weighty 1 gives it the spare
		// vertical space beside the icon in row 1.
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.gridheight = 4;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(10, 30, 20, 30);
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		addGB(mainContentPanel, jWelcomeText, 1, 0);


		// The title panel sits at the top and the content panel fills the rest.
		this.setLayout(new BorderLayout());
		this.add(titlePanel, BorderLayout.NORTH);
		this.add(mainContentPanel, BorderLayout.CENTER);

	}

	/**
	 * Getter for jWelcomeText.
	 * 
	 * @return JTextArea jWelcomeText
	 */
	public JTextArea getJWelcomeText() {
		return jWelcomeText;
	}

	/**
	 * Setter for jWelcomeText.
	 * 
	 * @param WelcomeText
	 */
	public void setJWelcomeText(String WelcomeText) {
		// Unlike the constructor, this does no Messages lookup. The caller passes final display
		// text.
		this.jWelcomeText.setText(WelcomeText);
	}

}
