package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.common.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;

/**
 * A base class for all FWToolWizard panels. All FwToolWizard panels extend this class. It contains common and reusable properties and methods.
 */
public class FWToolBasePanel extends JPanel {

	/**
	 * Pos ordinals index the currentFWVersion arrays: UPS 0, COM 1, UBL 2, CBL 3. Reordering or
	 * inserting constants shifts every stored version.
	 */
	private static final long serialVersionUID = -6044414566112912395L;

	public enum Pos {
		UPS, COM, UBL, CBL
	}

    private Font titleFont = null;

    private Font primaryFont = null;

    private Font secondaryFont = null;

    private Font warningFont = null;

    public static final Color kSchneiderGreen = new Color(0, 149, 48);

    public static final Color kWhiteBackground = Color.WHITE;

    public static final Color kBlackColor = Color.BLACK;
    
    /**
     * This is a shared, mutable template. Subclasses set fields on it before each addGB call, and
     * any field not reset carries over to later calls.
     */
    public GridBagConstraints constraints = new GridBagConstraints();
    

    /**
     * Builds the four fonts from message keys. If any lookup or number parse fails, all four fonts
     * are replaced by sansserif defaults, including ones already built.
     */
    public FWToolBasePanel() {
    	
        try {
            String fontType = Messages.getString("FWToolApp.PrimaryFont");
            // Integer.valueOf throws NumberFormatException on a missing or non-numeric value,
            // which sends control to the fallback below.
            int fontSize = Integer.valueOf(Messages.getString("FWToolApp.PrimarySize")); //$NON-NLS-1$
            // The form value is a Font style constant: 0 plain, 1 bold, 2 italic, 3 bold italic.
            // For example, size "14" with form "1" gives a 14-point bold font.
            int fontForm = Integer.valueOf(Messages
                    .getString("FWToolApp.PrimaryForm")); //$NON-NLS-1$
            this.primaryFont = new Font(fontType, fontForm, fontSize);

            fontType = Messages.getString("FWToolApp.SecondaryFont");
            fontSize = Integer.valueOf(Messages.getString("FWToolApp.SecondarySize")); //$NON-NLS-1$
            fontForm = Integer.valueOf(Messages.getString("FWToolApp.SecondaryForm")); //$NON-NLS-1$
            this.secondaryFont = new Font(fontType, fontForm, fontSize);

            fontType = Messages.getString("FWToolApp.WarningFont");
            fontSize = Integer.valueOf(Messages.getString("FWToolApp.WarningSize")); //$NON-NLS-1$
            fontForm = Integer.valueOf(Messages.getString("FWToolApp.WarningForm")); //$NON-NLS-1$
            this.warningFont = new Font(fontType, fontForm, fontSize);

            fontType = Messages.getString("FWToolApp.TitleFont");
            fontSize = Integer.valueOf(Messages.getString("FWToolApp.TitleSize")); //$NON-NLS-1$
            fontForm = Integer.valueOf(Messages.getString("FWToolApp.TitleForm")); //$NON-NLS-1$
            this.titleFont = new Font(fontType, fontForm, fontSize);
        } catch (Exception e) {
            // Fallback sizes and styles used whenever the configured fonts cannot be read.
            this.primaryFont = new Font("sansserif", Font.BOLD, 14); //$NON-NLS-1$
            this.secondaryFont = new Font("sansserif", Font.PLAIN, 12); //$NON-NLS-1$
            this.warningFont = new Font("sansserif", Font.BOLD, 14); //$NON-NLS-1$
            this.titleFont = new Font("sansserif", Font.BOLD, 14); //$NON-NLS-1$
        }

        // The helpers below copy getBackground() into text areas and buttons so they blend with
        // this white panel.
        this.setBackground(kWhiteBackground);
    }

    /**
     * Getter for Title font.
     * 
     * @return title font
     */
    public Font getTitleFont() {
        return titleFont;
    }

    /**
     * Getter for primary font.
     * 
     * @return primary font
     */
    public Font getPrimaryFont() {
        return primaryFont;
    }

    /**
     * Getter for secondary font.
     * 
     * @return secondary font
     */
    public Font getSecondaryFont() {
        return secondaryFont;
    }

    /**
     * Getter for warning font.
     * 
     * @return warning font
     */
    public Font getWarningFont() {
        return warningFont;
    }

    /**
     * Adds a component to a panel using a copy of the current constraints, placed at the given grid position.
     * 
     * @param p
     *            : Panel on which the component is to be added.
     * @param component
     *            : component to be added.
     * @param x
     *            : x axis.
     * @param y
     *            : y axis.
     */
    public void addGB(JPanel p, Component component, int x, int y) {
        // Each component gets its own snapshot, so later edits to the shared constraints do not
        // affect components already added.
        GridBagConstraints c = (GridBagConstraints) constraints.clone();
        c.gridx = x;
        c.gridy = y;
        p.add(component, c);
    }

    /**
     * Method to set a particular text as a title in a JTextArea. The text will be displayed in the title font.
     * 
     * @param aTextArea
     *            JTextArea to be used to set the title text.
     * @param aText
     *            The string to be used as the title.
     */
    public void setTitleText(JTextArea aTextArea, String aText) {
        // The title area is read-only and skipped by keyboard focus.
        aTextArea.setEditable(false);
        aTextArea.setFocusable(false);
        aTextArea.setFont(getTitleFont());
        aTextArea.setBackground(getBackground());
        aTextArea.setLineWrap(true);
        aTextArea.setWrapStyleWord(true);
        // aText is a message key, not display text.
        aTextArea.setText(Messages.getString(aText));
        aTextArea.setForeground(kSchneiderGreen);
    }

    /**
     * Method to set the description text to a JTextArea. The description text will be displayed in font specified as primary
     * font.
     * 
     * @param aTextArea
     *            JTextArea to be used to set the description.
     * @param aText
     *            The string to be used as the description.
     * @param aIsDeviceSpecificMessage
     *            Defines whether the description is device-specific or not.
     */
    public void setDescriptionText(JTextArea aTextArea, String aText, boolean aIsDeviceSpecificMessage) {
        aTextArea.setEditable(false);
        aTextArea.setFocusable(false);
        aTextArea.setFont(getPrimaryFont());
        aTextArea.setBackground(getBackground());
        aTextArea.setLineWrap(true);
        // setDescriptionText sets this alignment on top of the same read-only, wrapped setup that
        // setTitleText uses.
        aTextArea.setAlignmentX(Component.RIGHT_ALIGNMENT);
        aTextArea.setWrapStyleWord(true);

        if (aIsDeviceSpecificMessage) {
            // The key is resolved through the device-specific lookup instead of the plain message
            // lookup.
            aTextArea.setText(Messages.getDeviceSpecificString(aText));
        } else {
            aTextArea.setText(Messages.getString(aText));
        }
    }

    /**
     * Method to set up a radio button.
     * 
     * @param aButton
     *            Button to be set up.
     * @param aTitle
     *            Title for button.
     * @param anActionCommand
     *            Action command for button.
     * @param aSelected
     *            TRUE if button is to be set up as selected.
     */
    public void setRadioButton(JRadioButton aButton, String aTitle, String anActionCommand, boolean aSelected) {
        aButton.setText(Messages.getString(aTitle));
        // The action command is also resolved through Messages. Listeners must therefore compare
        // against the resolved string, not the key.
        aButton.setActionCommand(Messages.getString(anActionCommand));
        aButton.setBackground(getBackground());
        aButton.setSelected(aSelected);
        aButton.setFont(getPrimaryFont());
    }
}
