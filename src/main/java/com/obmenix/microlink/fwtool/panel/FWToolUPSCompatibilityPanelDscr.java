/*
 * Runs the wizard step that checks whether the connected UPS can be updated and then moves the
 * wizard to the next panel. aboutToDisplayPanel registers the panel as a progress listener on the
 * adapter and locks navigation, and aboutToHidePanel removes that listener. displayingPanel starts
 * a background thread that connects in one of two ways. In manual mode it starts the slave engine
 * on the chosen serial port; otherwise it calls connect(). It then reads the adapter's
 * authentication, usage and file-transfer-source state and picks the port selection, introduction,
 * firmware selection, firmware details or firmware-not-supported panel. Progress rises in fixed
 * steps, with short sleeps between them.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.DeviceNotSupportedException;
import com.obmenix.microlink.fwtool.common.FWToolGenericDialog;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.text.MessageFormat;
import java.util.ArrayList;

/**
 * Descriptor for the UPS compatibility status panel.
 */

public class FWToolUPSCompatibilityPanelDscr extends
        FWToolWizardPanelDescriptor {

    /**
     * Key this descriptor is registered under; the thread below moves between panels with similar
     * string keys such as "PORT_SELECTION_PANEL".
     */
    public static final String IDENTIFIER = "UPS_COMPATIBILITY_PANEL"; //$NON-NLS-1$
    FWToolUPSCompatibilityPanel panel;
    /**
     * Private and never assigned after initialisation, so each display starts the bar at 0; being
     * static, it is shared by all instances.
     */
    private static int progressValue = 0;
    /**
     * Static and overwritten on every display with the starting progress text.
     */
    private static String progressString;
    /**
     * Adapter obtained when the descriptor is built; every decision in the thread reads its flags
     * (automatic, isSpecialRow, is_uLSlave_started, isAuthenticationRequired,
     * isAuthenticationSuccessful) and its usage values.
     */
    UPSConnection up = AdapterFactory.getSerialAdapter();

    /**
     * Builds the panel and registers it under IDENTIFIER so the wizard can show it.
     */
    public FWToolUPSCompatibilityPanelDscr() {
        panel = new FWToolUPSCompatibilityPanel();
        setPanelDescriptorIdentifier(IDENTIFIER);
        setPanelComponent(panel);
    }

    /**
     * No fixed next panel: the background thread in displayingPanel chooses the destination itself
     * through setCurrentPanel.
     */
    @Override
    public Object getNextPanelDescriptor() {
        return null;
    }

    /**
     * Same as above: Back has no target, and the button is disabled while the check runs.
     */
    @Override
    public Object getBackPanelDescriptor() {
        return null;
    }

    /**
     * The listener must be added before displayingPanel starts the connection, so that the
     * adapter's progress events reach the bar; with Next and Back off, the user can only cancel.
     */
    @Override
    public void aboutToDisplayPanel() {
        up.addProgressListener(panel);
        panel.setProgressValue(progressValue);
        progressString = Messages.getString("FWToolUPSCompatibilityPanelDscr.1");//$NON-NLS-N$
        panel.setProgressText(progressString);
        getFWToolWizard().setNextFinishButtonEnabled(false);
        getFWToolWizard().setBackButtonEnabled(false);
        getFWToolWizard().setCancelButtonEnabled(true);
    }

    /**
     * The checks run on a new thread, so the sleeps, the port probe and the connection attempt
     * never block the caller. Each exit path either calls setCurrentPanel or returns with the
     * panel left as it is.
     */
    @Override
    public void displayingPanel() {
        Thread t;
        t = new Thread() {
            @Override
            public void run() {
                try {
                    panel.setProgressValue(progressValue);
                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.0"));//$NON-NLS-N$
                    // Manual mode uses the serial port the user picked; automatic mode takes the
                    // branch that calls connect().
                    if(!(up.automatic)){
                    	ArrayList<String> s = new ArrayList<String>();
                    	s.add(up.getkSerialPort());
                    	panel.setProgressValue(progressValue);
                    	// The slave engine gets a one-element list holding only the selected port
                    	// name.
                    	up.initSlaveEngine(s);  // uL over serial
                    	panel.setProgressValue(40);
                    	// An upgrade-required or special-row unit skips every check below; the
                    	// final block then sends it to firmware selection.
                    	if((up.isFirmwareUpgradeRequired()) || (up.isSpecialRow))
                    	{
                    		panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.10"));
                            panel.setProgressValue(50);
                            Thread.sleep(500);
                    	}
                    	    else
                    	    {
									// The slave did not start, so the port is opened briefly to
									// tell a port held elsewhere from a device that stays silent.
									if (!up.is_uLSlave_started) {
										// Probe the serial port to tell a busy port from a silent device
										SerialPort thePort = null;
										try {
											CommPortIdentifier port = CommPortIdentifier
													.getPortIdentifier(up.getkSerialPort());
											// Waits up to 4000 ms for ownership. If the open
											// succeeds, the port is free, so the silence came from
											// the device; the finally block closes it again so the
											// probe never keeps the port.
											thePort = (SerialPort) port.open("uLink Slave", 4000);
										} catch (NoSuchPortException e) {
											FWToolApp.theLogger.debugMsg("No such port (" + up.getkSerialPort()
													+ ") available: " + e.getLocalizedMessage());
										} catch (PortInUseException e) {
											new FWToolGenericDialog(
													Messages
															.getString("FWToolUPSCompatibilityPanelDscr.5"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
											getFWToolWizard().setCurrentPanel(
													"PORT_SELECTION_PANEL");
											return;
										} finally {
											if (thePort != null)
												thePort.close();
										}
										// When authentication is required but any one of the three
										// usages cannot be read, a dedicated dialog is shown
										// instead of the generic one.
										if (up.isAuthenticationRequired && ((up.getUsage("2:4.8.9") == null) ||
												(up.getUsage("2:4.8.5") == null) ||
												(up.getUsage("2:4.8.6") == null))) {
											new FWToolGenericDialog(
													Messages
															.getString("FWToolUPSCompatibilityPanelDscr.30"), null, 1, getFWToolWizard().getDialog(), false, 0);
											getFWToolWizard().setCurrentPanel(
													"PORT_SELECTION_PANEL");
											return;
										}
										// These are the same texts and full bar that the automatic
										// path shows when connect() returns false.
										panel.setProgressValue(100);
										panel.setJWelcomeText(Messages
												.getString("FWToolUPSCompatibilityPanelDscr.27")); //$NON-NLS-N$
										panel.setProgressText(Messages
												.getString("FWToolUPSCompatibilityPanelDscr.3")); //$NON-NLS-N$
										Thread.sleep(500);
										new FWToolGenericDialog(
												Messages
														.getString("FWToolUPSCompatibilityPanelDscr.7"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
										getFWToolWizard().setCurrentPanel(
												"PORT_SELECTION_PANEL");
										// The engine is stopped after navigation so a partly
										// started engine does not keep the port.
										if (up.theSlaveEngine != null)
											up.theSlaveEngine
													.stopSlaveEngine();
										return;
									}
									panel.setJWelcomeText(Messages
											.getString("FWToolUPSCompatibilityPanelDscr.10")); //$NON-NLS-N$
									panel.setProgressValue(50);
									Thread.sleep(500);
									panel
											.setProgressText(Messages
													.getString("FWToolUPSCompatibilityPanelDscr.2")); //$NON-NLS-N$
									// Only reads the result flags held by the adapter; no
									// authentication is performed here.
									if (up.isAuthenticationRequired) {
										panel.setProgressValue(60);
										Thread.sleep(500);
										// A failed authentication stops the engine and returns to
										// port selection; the dialog uses type 0 here, where the
										// other dialogs use 1.
										if (!up.isAuthenticationSuccessful) {
											FWToolApp
													.theLogger
													.debugMsg(
															"Authentication Failed"); //$NON-NLS-N$
											panel.setProgressValue(100);
											panel
													.setProgressText(Messages
															.getString("FWToolUPSCompatibilityPanelDscr.16")); //$NON-NLS-N$
											Thread.sleep(500);
											new FWToolGenericDialog(
													Messages
															.getString("FWToolUPSCompatibilityPanelDscr.17"), null, 0, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
											if (up.theSlaveEngine != null)
												up.theSlaveEngine
														.stopSlaveEngine();
											getFWToolWizard().setCurrentPanel(
													"PORT_SELECTION_PANEL"); // Cancel
											// operation
											return;
										}
										panel.setProgressValue(70);
										Thread.sleep(500);
										FWToolApp
												.theLogger
												.debugMsg(
														"Authentication Successful"); //$NON-NLS-N$
									}
									// Fixed 2 s pause before the transfer-source usage is read.
									Thread.sleep(2000);
									// The transfer-source check runs only when this usage can be
									// read; when it is null, control goes straight to the final
									// routing.
									if ((up
											.getUsage("2:4.8.3:D1")) != null) {
										// Any mechanism other than the two USB ones counts as
										// serial: it needs prompt level 2 and the bit with value 4
										// in the source setting.
										if (up.getFileXferMechanism() != ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES
												&& up.getFileXferMechanism() != ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
											up
													.setAccessControlPromptRequired(2);
											// Example: setting 6 gives 6 & 4 = 4 and passes;
											// setting 3 gives 3 & 4 = 0, so a dialog chosen by
											// name prefix is shown and the wizard returns to the
											// introduction panel.
											if ((up.getFileTransferSourceSetting() & 4) != 4) {
												// The prefix is matched case-insensitively: "SMC"
												// gets one message, "SMT", "SRT" or "SMX" a second,
												// and any other prefix a third.
												if (up.getUpsNamePrefix()
														.equalsIgnoreCase("SMC")) { //$NON-NLS-N$
													new FWToolGenericDialog(
															Messages.getString("FWToolUPSCompatibilityPanelDscr.31"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
												}
												else if (up.getUpsNamePrefix()
														.equalsIgnoreCase("SMT")
														|| up.getUpsNamePrefix()
																.equalsIgnoreCase("SRT")
														|| up.getUpsNamePrefix()
																.equalsIgnoreCase("SMX")) {
													new FWToolGenericDialog(
															Messages.getString("FWToolUPSCompatibilityPanelDscr.32"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
												}
												else {
													new FWToolGenericDialog(
															Messages.getString("FWToolUPSCompatibilityPanelDscr.33"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
												}
												// Cancel operation
												getFWToolWizard().setCurrentPanel(
														"INTRODUCTION_PANEL");
												return;
											}

										} else { // USB
											// USB mechanisms use prompt level 1 and the bit with
											// value 2 instead; the prefix is logged to help trace
											// the dialog that is chosen.
											FWToolApp
													.theLogger
													.debugMsg(
															"Unit SKU name:" + up.getUpsNamePrefix()); //$NON-NLS-N$

											up
													.setAccessControlPromptRequired(1);
											// Example: setting 4 gives 4 & 2 = 0 and is rejected;
											// setting 2 or 6 passes.
											if ((up.getFileTransferSourceSetting() & 2) != 2) {
												if (up.getUpsNamePrefix()
														.equalsIgnoreCase("SMC")) { //$NON-NLS-N$
													new FWToolGenericDialog(
															Messages.getString("FWToolUPSCompatibilityPanelDscr.34"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
												} else if (up.getUpsNamePrefix()
														.equalsIgnoreCase("SMT")
														|| up.getUpsNamePrefix()
																.equalsIgnoreCase("SRT")
														|| up.getUpsNamePrefix()
																.equalsIgnoreCase("SMX")) {
													new FWToolGenericDialog(
															Messages.getString("FWToolUPSCompatibilityPanelDscr.35"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
												} else {
													new FWToolGenericDialog(
															Messages.getString("FWToolUPSCompatibilityPanelDscr.36"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
												}
												// Cancel operation
												getFWToolWizard().setCurrentPanel(
														"INTRODUCTION_PANEL");
												return;
											}
										}
									}
								}
                    }
                    else
                    {
                    // In automatic mode with USB usage updates, no connection or checks run at
                    // all; the progress text gets "USB" inserted and the wizard jumps straight to
                    // firmware details.
                    if((up.getFileXferMechanism()==ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES)){
                    	panel.setProgressValue(50);
                        panel.setProgressText(MessageFormat.format(Messages.getString("UPSConnection.3"), //$NON-NLS-N$
                                new Object[] { "USB" }));
                        Thread.sleep(500);
                        getFWToolWizard().setCurrentPanel("FIRMWARE_DETAILS_PANEL");
                        return;
                    }
                    else{
                    	boolean connection;
		                try {
		                    // Any exception from connect() is treated as a port problem, and the
		                    // wizard returns to port selection with Next and Back kept disabled.
		                    connection = up.connect();
		                } catch(Exception e) {
		                    new FWToolGenericDialog(Messages.getString("FWToolPortSelectionPanel.3"), null, 1, getFWToolWizard().getDialog(), false, 0);
		                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
		                    getFWToolWizard().setNextFinishButtonEnabled(false);
		                    getFWToolWizard().setBackButtonEnabled(false);
		                    return;
		                } 
		                // A false result repeats the serial probe path: first the three-usage
		                // authentication check, then the generic dialog, stopping the engine and
		                // returning to port selection.
		                if (!connection) {
		                    panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.3")); //$NON-NLS-N$
		                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.27")); //$NON-NLS-N@$
		                    panel.setProgressValue(100);
		                    Thread.sleep(500);
		                    if (up.isAuthenticationRequired && ((up.getUsage("2:4.8.9") == null) ||
							(up.getUsage("2:4.8.5") == null) ||
							(up.getUsage("2:4.8.6") == null)))
		                    { new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.30"), null,
		                    	1, getFWToolWizard().getDialog(), false, 0);
		                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
		                    return;}
		                    new FWToolGenericDialog(Messages.getString("FWToolUPSCompatibilityPanelDscr.4"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
		                    if (up.theSlaveEngine != null)
                            	up.theSlaveEngine.stopSlaveEngine();
		                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
		                    return;
		                }
		                panel.setProgressValue(40);
                        Thread.sleep(500);

                	// As in manual mode, upgrade-required or special-row units skip the checks and
                	// are routed by the final block.
                	if((up.isFirmwareUpgradeRequired()) || (up.isSpecialRow))
                	{
                		panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.10"));
                        panel.setProgressValue(60);
                        Thread.sleep(500);
                	}
                     else
                     {
                    	 // The welcome text depends on whether the slave started; when it did not,
                    	 // nothing below runs, and the final block finds neither condition true,
                    	 // so the thread ends without navigating.
                    	 if ((up.is_uLSlave_started)&&(!up.isSpecialRow))
							panel.setJWelcomeText(Messages
									.getString("FWToolUPSCompatibilityPanelDscr.10")); //$NON-NLS-N$
						else {
							panel.setJWelcomeText(Messages
									.getString("FWToolUPSCompatibilityPanelDscr.26"));
							Thread.sleep(1000);							
	                        panel.setProgressValue(60);
	                        panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.3")); //$NON-NLS-N$
	                        Thread.sleep(500);
						}
						// The authentication and transfer-source checks below mirror the manual
						// branch line for line; a change to one copy needs the same change in the
						// other.
						if (up.is_uLSlave_started) {
							panel.setProgressValue(60);
							Thread.sleep(500);
							panel
									.setProgressText(Messages
											.getString("FWToolUPSCompatibilityPanelDscr.2")); //$NON-NLS-N$
							if (up.isAuthenticationRequired) {
								if (!up.isAuthenticationSuccessful) {
									FWToolApp
											.theLogger
											.debugMsg(
													"Authentication Failed"); //$NON-NLS-N$
									panel.setProgressValue(100);
									panel
											.setProgressText(Messages
													.getString("FWToolUPSCompatibilityPanelDscr.16")); //$NON-NLS-N$
									Thread.sleep(500);
									new FWToolGenericDialog(
											Messages
													.getString("FWToolUPSCompatibilityPanelDscr.17"), null, 0, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
									if (up.theSlaveEngine != null)
										up.theSlaveEngine
												.stopSlaveEngine();
									getFWToolWizard().setCurrentPanel(
											"PORT_SELECTION_PANEL"); // Cancel
									// operation
									return;
								}
								panel.setProgressValue(70);
								Thread.sleep(500);
								FWToolApp
										.theLogger
										.debugMsg(
												"Authentication Successful"); //$NON-NLS-N$
							}
							if ((up
									.getUsage("2:4.8.3:D1")) != null) {
								if (up.getFileXferMechanism() != ConnectionInterface.FileXferMechanism.USB_UPDATE_USAGES
										&& up.getFileXferMechanism() != ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
									up
											.setAccessControlPromptRequired(2);
									if ((up.getFileTransferSourceSetting() & 4) != 4) {
										if (up.getUpsNamePrefix()
												.equalsIgnoreCase("SMC")) { //$NON-NLS-N$
											new FWToolGenericDialog(
													Messages.getString("FWToolUPSCompatibilityPanelDscr.31"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
										}
										else if (up.getUpsNamePrefix()
												.equalsIgnoreCase("SMT")
												|| up.getUpsNamePrefix()
														.equalsIgnoreCase("SRT")
												|| up.getUpsNamePrefix()
														.equalsIgnoreCase("SMX")) {
											new FWToolGenericDialog(
													Messages.getString("FWToolUPSCompatibilityPanelDscr.32"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
										}
										else {
											new FWToolGenericDialog(
													Messages.getString("FWToolUPSCompatibilityPanelDscr.33"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
										}
										// Cancel operation
										getFWToolWizard().setCurrentPanel(
												"INTRODUCTION_PANEL");
										return;
									}

								} else { // USB
									FWToolApp
											.theLogger
											.debugMsg(
													"Unit SKU name:" + up.getUpsNamePrefix()); //$NON-NLS-N$

									up
											.setAccessControlPromptRequired(1);
									if ((up.getFileTransferSourceSetting() & 2) != 2) {
										if (up.getUpsNamePrefix()
												.equalsIgnoreCase("SMC")) { //$NON-NLS-N$
											new FWToolGenericDialog(
													Messages.getString("FWToolUPSCompatibilityPanelDscr.34"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
										} else if (up.getUpsNamePrefix()
												.equalsIgnoreCase("SMT")
												|| up.getUpsNamePrefix()
														.equalsIgnoreCase("SRT")
												|| up.getUpsNamePrefix()
														.equalsIgnoreCase("SMX")) {
											new FWToolGenericDialog(
													Messages.getString("FWToolUPSCompatibilityPanelDscr.35"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
										} else {
											new FWToolGenericDialog(
													Messages.getString("FWToolUPSCompatibilityPanelDscr.36"), null, 1, getFWToolWizard().getDialog(), false, 0); //$NON-NLS-N$
										}
										// Cancel operation
										getFWToolWizard().setCurrentPanel(
												"INTRODUCTION_PANEL");
										return;
									}
								}
							}
						}
                     }
						
		                
                    }
                    }


                // This block is reached only when no check above returned early. Upgrade-required
                // or special-row units go to firmware selection, and started slaves get a
                // compatibility check.
                if ((up.isFirmwareUpgradeRequired()) ||(up.isSpecialRow))
                { 
                    panel.setProgressValue(100);
                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.28")); //$NON-NLS-N@$
                    Thread.sleep(500);
                    getFWToolWizard().setCurrentPanel("FIRMWARE_SELECTION_PANEL");                        
                } else if (up.is_uLSlave_started &&(!up.isSpecialRow)) {
                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.29")); //$NON-NLS-N@$
                    panel.setProgressValue(80);
                    panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.8")); //$NON-NLS-N@$
                    Thread.sleep(500);
                    try{
                    	// An incompatible unit makes the thread return silently with the bar at 80
                    	// and no panel change.
                    	if(!up.isCompatible())
                    		return;
                    }
                    catch(DeviceNotSupportedException ex)
                    {
                    	 // A DeviceNotSupportedException is the only path to the
                    	 // firmware-not-supported panel.
                    	 panel.setProgressValue(100);
         	            Thread.sleep(500);
         	            getFWToolWizard().setCurrentPanel("FIRMWARE_NOT_SUPPORTED_PANEL"); 
         	            return;
                    }
                    panel.setProgressValue(90);
                    Thread.sleep(500);
                    panel.setProgressValue(100);
                    panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.28")); //$NON-NLS-N@$
                    Thread.sleep(500);
                    getFWToolWizard().setCurrentPanel("FIRMWARE_DETAILS_PANEL");
                }
                }
                
                catch (InterruptedException interruptedException) {
                    // An interrupt during any sleep resets the bar, returns to port selection,
                    // stops the engine if one exists, and leaves Cancel enabled.
                    panel.setProgressValue(0);
                    panel.setProgressText(Messages.getString("FWToolUPSCompatibilityPanelDscr.9")); //$NON-NLS-N$
                    getFWToolWizard().setCurrentPanel("PORT_SELECTION_PANEL");
                    if (up.theSlaveEngine != null)
                        up.theSlaveEngine.stopSlaveEngine();
                    getFWToolWizard().setCancelButtonEnabled(true);
                }
            }
        };
        t.start();
    }

    @Override
    public void aboutToHidePanel() {
        // Pairs with the registration in aboutToDisplayPanel, so the panel stops receiving
        // progress events once it is hidden.
        up.removeProgressListener(panel);
    }
    
    /**
     * Reports an external battery only when the slave is started and usage "2:4.5.1F" yields
     * exactly two characters whose unsigned value is not zero; every other case returns false.
     */
    private boolean isExternalBatteryConnected() {
        byte[] bytearray;
        // Default "0" is a single character, so null data later fails the two-byte length check
        // and gives false.
        String ret_str4 = "0";
        int externalbattery=0;
        if (up.is_uLSlave_started) {
            char[] batterySetting = up.getData("2:4.5.1F"); //$NON-NLS-N$
            if(batterySetting != null){
                ret_str4 = new String(batterySetting);                
            }
            UtilType.byteArrayToHexString(ret_str4.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
            // Each char becomes one byte. Any length other than two leaves externalbattery at 0.
            bytearray = ret_str4.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            if( bytearray.length == 2 ){
				// Each character fits one ISO-8859-1 byte, so the two bytes are read as one
				// unsigned 16-bit value; for example, two zero characters give 0, which means not
				// connected.
				externalbattery = UtilType.unsignedTwoByteArrayToInt(bytearray);
                FWToolApp.theLogger.debugMsg("Value for External Battery Setting:" + externalbattery);
			}
            // Any nonzero value counts as connected; the value itself is only logged.
            if(externalbattery!=0)
            {
            	FWToolApp.theLogger.debugMsg("External battery is connected");
            	return true;
			}
            else
            {
            	FWToolApp.theLogger.debugMsg("External battery is not connected");
				return false;				
			}
        }
		return false;        
    }
}
