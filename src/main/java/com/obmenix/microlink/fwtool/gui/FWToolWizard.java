package com.obmenix.microlink.fwtool.gui;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.panel.FWToolBasePanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class FWToolWizard extends WindowAdapter implements PropertyChangeListener {

	/**
	 * Standard Wizard return code for a wizard that finished normally.
	 */
	public static final int FINISH_RETURN_CODE = 0;

	/**
	 * Standard Wizard return code for a wizard that was canceled.
	 */
	public static final int CANCEL_RETURN_CODE = 1;

	/**
	 * Used by close when setCurrentPanel receives a null id; the process then exits with status 2.
	 */
	public static final int ERROR_RETURN_CODE = 2;

	/**
	 * Minimum size for the wizard window.
	 */
	public static final Dimension MIN_WINDOW_SIZE = new Dimension(680, 515);

	/**
	 * Action command for the Next button.
	 */
	public static final String NEXT_BUTTON_ACTION_COMMAND = "NextButtonActionCommand";

	/**
	 * Action command for the Back button.
	 */
	public static final String BACK_BUTTON_ACTION_COMMAND = "BackButtonActionCommand";

	/**
	 * Action command for the Cancel button.
	 */
	public static final String CANCEL_BUTTON_ACTION_COMMAND = "CancelButtonActionCommand";

	static String BACK_TEXT = Messages.getString("FWToolWizard.3");
	
	static String NEXT_TEXT = Messages.getString("FWToolWizard.4");

	static String FINISH_TEXT = Messages.getString("FWToolWizard.5");

	static String CANCEL_TEXT = Messages.getString("FWToolWizard.6");

	// the wizard model (which contains the panel models)
	private FWToolWizardModel fwToolWizardModel;

	private FWToolWizardController fwToolWizardController;

	private JFrame fwToolWizardDialog;

	private JPanel wizardCardPanel;

	private CardLayout wizardCardLayout;

	private JButton backButton;

	private JButton nextButton;

	private JButton cancelButton;

	private int returnCode;
	
	UPSConnection up = AdapterFactory.getSerialAdapter();

	
	static final int kDistanceBetweenButtons = 25;
	
	//
	// Icon File Locations.
	//

	static final String kBackButtonIconUrl = "resources/back.GIF";

	/**
	 * These paths are resolved by FWToolApp.class.getResource, so they are relative to FWToolApp's
	 * package.
	 */
	static final String kNextButtonIconUrl = "resources/next.GIF";

	static final String kCancelButtonIconUrl = "resources/cancel.GIF";

	public FWToolWizard() {
		// With no owner given, the wizard uses a new frame of its own as its window.
		this(new JFrame());
	}

	public FWToolWizard(JFrame owner) {
		fwToolWizardModel = new FWToolWizardModel();
		fwToolWizardDialog = owner;
		initComponents();
		// Applied once the components exist. With resizing off, the user cannot change the frame
		// size.
		fwToolWizardDialog.setMinimumSize(MIN_WINDOW_SIZE);
		fwToolWizardDialog.setResizable(false);
	}

	/**
	 * Returns the frame of this wizard.
	 * 
	 * @return The wizard frame.
	 */
	public JFrame getDialog() {
		return fwToolWizardDialog;
	}

	/**
	 * Convenience method that returns the parent(owner) of the dialog.
	 */
	public Component getOwner() {
		return fwToolWizardDialog.getOwner();
	}

	/**
	 * Convenience method to set the dialog title.
	 */
	public void setTitle(String title) {
		fwToolWizardDialog.setTitle(title);
	}

	/**
	 * Convenience method to get the dialog title.
	 */
	public String getTitle() {
		return fwToolWizardDialog.getTitle();
	}

	/**
	 * Shows the wizard window.
	 */
	public void showModalDialog() {
		fwToolWizardDialog.setVisible(true);
	}

	/**
	 * Returns the model for this dialog.
	 * 
	 * @return The panel model.
	 */
	public FWToolWizardModel getModel() {
		return fwToolWizardModel;
	}

	/**
	 * This method facilitates the registration of panel descriptors into the
	 * wizard navigation model.
	 * <p>
	 * Each panel is represented by a panel descriptor which provides details
	 * regarding the panel.
	 * <p>
	 * In order for the wizard dialog to create the panel, it needs a component
	 * to display, which is obtained from the panel descriptor.
	 * <p>
	 * 
	 * @param panelid
	 *            The ID of the panel to be registered.
	 * @param panelDescriptor
	 *            The panel descriptor.
	 */
	public void registerWizardPanel(Object panelid,
			FWToolWizardPanelDescriptor panelDescriptor) {
		// add the panel component to the dialog here
		wizardCardPanel.add(panelDescriptor.getPanelComponent(), panelid);

		// add this dialog as a listener to any panel wanting to advance to
		// the next panel
		panelDescriptor.setFWToolWizard(this);

		// register panel with model
		fwToolWizardModel.registerPanel(panelid, panelDescriptor);
	}

	/**
	 * This sets up the 'current' panel in the wizard dialog.
	 * <p>
	 * Prior to displaying the new panel, the currently visible panel is cleaned
	 * up via a call to its aboutToHidePanel() method. After the update, the
	 * panel has its aboutToDisplayPanel() method called. After that it is
	 * displayed.
	 * <p>
	 * During the call to aboutToHidePanel() and aboutToDisplayPanel(), both
	 * panels (current and new) exist in the model.
	 * 
	 * @param panelid
	 *            The ID of the panel descriptor to be displayed.
	 */
	public void setCurrentPanel(Object panelid) {
		// A null id ends the application with ERROR_RETURN_CODE instead of showing a panel.
		if (panelid == null) {
			close(ERROR_RETURN_CODE);
		} else {
			// about to hide the panel, if there was one
			FWToolWizardPanelDescriptor oldPanelDescriptor = fwToolWizardModel
					.getCurrentPanelDescriptor();

			if (oldPanelDescriptor != null) {
				oldPanelDescriptor.aboutToHidePanel();
			}

			// about to display the new panel
			fwToolWizardModel.setCurrentPanel(panelid);
			// aboutToDisplayPanel runs before the card is shown, displayingPanel after it.
			fwToolWizardModel.getCurrentPanelDescriptor().aboutToDisplayPanel();

			// now show the panel
			wizardCardLayout.show(wizardCardPanel, panelid
					.toString());
			fwToolWizardModel.getCurrentPanelDescriptor().displayingPanel();
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent pcEvent) {
		if (pcEvent.getPropertyName().equals(
				"currentPanelDescriptorProperty")) {
			fwToolWizardController.resetButtonsToPanelRules();
		} else if (pcEvent.getPropertyName().equals(
				"nextButtonTextProperty")) {
			String str = pcEvent.getNewValue().toString(); 
			nextButton.setText(str);
			// Mnemonics follow the English button text. Any other text, a translated one for
			// example, keeps the previous mnemonic.
			if(str != null && (str.equalsIgnoreCase("FINISH")))
			{
				nextButton.setMnemonic(KeyEvent.VK_F);
			}
			else if(str != null && (str.equalsIgnoreCase("Browse") || str.equalsIgnoreCase("Retry")))
			{
				nextButton.setMnemonic(KeyEvent.VK_R);
			}
			else if(str != null && (str.equalsIgnoreCase("Next")))
			{
				nextButton.setMnemonic(KeyEvent.VK_N);
			}
		} else if (pcEvent.getPropertyName().equals(
				"backButtonTextProperty")) {
			backButton.setText(pcEvent.getNewValue().toString());
		} else if (pcEvent.getPropertyName().equals(
				"cancelButtonTextProperty")) {
			cancelButton.setText(pcEvent.getNewValue().toString());
		} else if (pcEvent.getPropertyName().equals(
				"nextButtonEnabledProperty")) {

			// The new value must be a non-null Boolean; unboxing null throws NullPointerException.
			nextButton.setEnabled((Boolean) pcEvent.getNewValue());
		} else if (pcEvent.getPropertyName().equals(
				"backButtonEnabledProperty")) {
			backButton.setEnabled((Boolean) pcEvent.getNewValue());
		} else if (pcEvent.getPropertyName().equals(
				"cancelButtonEnabledProperty")) {
			cancelButton.setEnabled((Boolean) pcEvent.getNewValue());
		}
	}

	// FWToolWizard UI-Independent Convenience Methods.

	/**
	 * Returns the final result value of this dialog.
	 * 
	 * @return The result value.
	 */
	public int getReturnCode() {
		return returnCode;
	}

	/**
	 * Indicates whether or not the 'Back' button is enabled.
	 * 
	 * @return true if the button is enabled
	 */
	public boolean getBackButtonEnabled() {
		return fwToolWizardModel.getBackButtonEnabled();
	}

	/**
	 * Enables/disables the 'Back' button
	 * 
	 * @param isEnabled
	 *            Whether or not the button is enabled.
	 */
	public void setBackButtonEnabled(boolean isEnabled) {
		fwToolWizardModel.setBackButtonEnabled(isEnabled);
	}

	/**
	 * Updates the 'Next'/'Finish' button text.
	 * 
	 * @param newValue
	 *            The new button text.
	 */
	public void setNextFinishButtonText(String newValue) {
		fwToolWizardModel.setNextFinishButtonText(newValue);
	}

	/**
	 * Returns the 'Next'/'Finish' button text.
	 * 
	 * @return The current 'Next'/'Finish' button text.
	 */
	public String getNextFinishButtonText() {
		return (String) fwToolWizardModel.getNextFinishButtonText();
	}

	/**
	 * Indicates whether or not the 'Next' button is enabled.
	 * 
	 * @return true if the button is enabled
	 */
	public boolean getNextFinishButtonEnabled() {
		return fwToolWizardModel.getNextFinishButtonEnabled();
	}

	/**
	 * Enables/disables the 'Next'/'Finish' button
	 * 
	 * @param isEnabled
	 *            Whether or not the button is enabled.
	 */
	public void setNextFinishButtonEnabled(boolean isEnabled) {
		fwToolWizardModel.setNextFinishButtonEnabled(isEnabled);
	}

	public void setNextFinishButtonFocus() {
		nextButton.requestFocus();
	}

	/**
	 * Indicates whether or not the 'Cancel' button is enabled.
	 * 
	 * @return true if the button is enabled
	 */
	public boolean getCancelButtonEnabled() {
		return fwToolWizardModel.getCancelButtonEnabled();
	}

	/**
	 * Enables/disables the 'Cancel' button
	 * 
	 * @param newValue
	 *            Whether or not the button is enabled.
	 */
	public void setCancelButtonEnabled(boolean newValue) {
		fwToolWizardModel.setCancelButtonEnabled(newValue);
	}

	/**
	 * Releases the device connection and exits the application with the given code.
	 */
	void close(int code) {
		// Only if the slave engine was started
		if (up.is_uLSlave_started) 
		{
			// Stop ulslave engine if any 
			if(up.kMicrolinkId != 5008)
			{
			// The engine is stopped before the USB device is closed.
			up.theSlaveEngine.stopSlaveEngine();
			if(up instanceof USBConnection)
			{
				((USBConnection)up).closeUSBDevice();
			}
			}
			if((up instanceof USBConnection) && (up.getDeviceType() == ConnectionInterface.DeviceType.UPS))
			{
				if(((USBConnection)up).doesUsbSupportFileTranfer())
				{
					((USBConnection)up).resetUSBDevice();
				}
			}
		}

		// This code becomes the process exit status: 0 finish, 1 cancel, 2 error.
		returnCode = code;

		if(returnCode == FINISH_RETURN_CODE)
		{
			FWToolApp.theLogger.debugMsg("Finish button was clicked");
		}
		else if(returnCode == CANCEL_RETURN_CODE)
		{
			FWToolApp.theLogger.debugMsg("Cancel button was clicked");
		}
		else
		{
			FWToolApp.theLogger.debugMsg("Some Error caused application to crash");
		}
		// Cleanup and log closing follow the last log message and precede dispose and exit;
		// System.exit does not return.
		FWToolApp.cleanup();
		FWToolApp.theLogger.closeLog();
		
		fwToolWizardDialog.dispose();
		System.exit(returnCode);
	}

	/**
	 * This method initializes this instance of FWToolWizard. This method
	 * contains the "GUI builder" code.
	 */
	private void initComponents() {

		// This is a global UIManager setting, so it applies to every button in the application,
		// not only the wizard's.
		UIManager.put("Button.defaultButtonFollowsFocus", Boolean.TRUE);
		
		// The controller is created right after this; it must exist before any model change
		// reaches propertyChange, which calls it.
		fwToolWizardModel.addPropertyChangeListener(this);

		fwToolWizardController = new FWToolWizardController(this);

		fwToolWizardDialog.getContentPane().setLayout(new BorderLayout());

		fwToolWizardDialog.addWindowListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setBackground(FWToolBasePanel.kSchneiderGreen);
		buttonPanel.setBorder(BorderFactory.createLineBorder(
				FWToolBasePanel.kBlackColor));

		// load the images for the buttons
		Icon backButtonIcon = null;

		Icon nextButtonIcon = null;

		Icon cancelButtonIcon = null;

		// getResource returns null for a missing file and ImageIcon then throws. Icons not yet
		// loaded stay null, and their buttons show no image.
		try {
			backButtonIcon = new ImageIcon(FWToolApp.class
					.getResource(kBackButtonIconUrl));
			nextButtonIcon = new ImageIcon(FWToolApp.class
					.getResource(kNextButtonIconUrl));
			cancelButtonIcon = new ImageIcon(FWToolApp.class
					.getResource(kCancelButtonIconUrl));
		} catch (Exception e) {
			FWToolApp.theLogger.errorMsg("Unable to load wizard icons and images");
		}

		// create the card panel
		wizardCardPanel = new JPanel();
		wizardCardPanel.setBackground(FWToolBasePanel.kSchneiderGreen);

		wizardCardLayout = new CardLayout();
		wizardCardPanel.setLayout(wizardCardLayout);

		// create the buttons
		backButton = new JButton(backButtonIcon);
		backButton.setMnemonic(KeyEvent.VK_B);

		nextButton = new JButton(nextButtonIcon);

		nextButton.setMnemonic(KeyEvent.VK_N);

		nextButton.setHorizontalTextPosition(SwingConstants.LEFT);

		cancelButton = new JButton();
		cancelButton.setMnemonic(KeyEvent.VK_C);

		// set the button's action commands
		backButton.setActionCommand(BACK_BUTTON_ACTION_COMMAND);
		nextButton.setActionCommand(NEXT_BUTTON_ACTION_COMMAND);
		cancelButton.setActionCommand(CANCEL_BUTTON_ACTION_COMMAND);

		// add the action listener
		backButton.addActionListener(fwToolWizardController);
		nextButton.addActionListener(fwToolWizardController);
		cancelButton.addActionListener(fwToolWizardController);

		String fontType = Messages.getString("FWToolApp.ButtonFont");
		// Both values must be integers in the message bundle; otherwise Integer.valueOf throws
		// NumberFormatException out of the constructor.
		int fontSize = Integer.valueOf(Messages.getString("FWToolApp.ButtonSize"));
		int fontForm = Integer.valueOf(Messages.getString("FWToolApp.ButtonForm"));
		// Font takes name, style, size, so ButtonForm is the style (e.g. Font.BOLD = 1) and
		// ButtonSize the point size.
		Font font = new Font(fontType,fontForm,fontSize);
		backButton.setFont(font);
		nextButton.setFont(font);
		cancelButton.setFont(font);
		
		buttonPanel.setLayout(new BorderLayout());
		
		// 0 is BoxLayout.X_AXIS, laying out Back, Next, Cancel left to right.
		Box buttonBox = new Box(0);
		
		// Padding in pixels: 15 top, 10 left, 5 bottom, 20 right.
		buttonBox.setBorder(new EmptyBorder(new Insets(15, 10, 5,20)));
		
		buttonBox.add(backButton);
		
		buttonBox.add(Box.createHorizontalStrut(kDistanceBetweenButtons));
		
		buttonBox.add(nextButton);

		buttonBox.add(Box.createHorizontalStrut(kDistanceBetweenButtons));

		buttonBox.add(cancelButton);
		
		buttonPanel.add(buttonBox, BorderLayout.EAST);
		
		fwToolWizardDialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		fwToolWizardDialog.getContentPane().add(wizardCardPanel,
				BorderLayout.CENTER);

	}

	@Override
	public void windowClosing(WindowEvent e)
	{
		// On the status panel the window cannot be closed; the user is only warned.
		if("UPGRADE_STATUS_PANEL".equals(fwToolWizardModel.getCurrentPanelDescriptor().getPanelDescriptorIdentifier()))
		{
			Object[] buttons = {"OK"};
			JOptionPane.showOptionDialog(null,
					Messages.getString("FWToolWizard.8"), 
					Messages.getString("FWToolApp.AppTitle"),
					JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE,
					null,
					buttons,
					buttons[0]);
			// JFrame applies its default close operation after its listeners run, so setting it
			// here decides the outcome of this same close request.
			getDialog().setDefaultCloseOperation
						(WindowConstants.DO_NOTHING_ON_CLOSE);
		}
		else
		{
			FWToolGenericDialog fd = new FWToolGenericDialog(Messages.getString("FWToolWizard.7"),
					null, -1,
					getDialog(),true,JOptionPane.YES_NO_OPTION);
			if(fd.getReturnValue()==JOptionPane.YES_OPTION)
			{	
				FWToolApp.theLogger.debugMsg("Window was closed");
				getDialog().setDefaultCloseOperation
						(WindowConstants.DISPOSE_ON_CLOSE);
				// close() shuts down the device, cleans up and exits with the cancel code.
				close(CANCEL_RETURN_CODE);
			}
			else
			{
				getDialog().setDefaultCloseOperation
							(WindowConstants.DO_NOTHING_ON_CLOSE);
			}
		}
	}
}
