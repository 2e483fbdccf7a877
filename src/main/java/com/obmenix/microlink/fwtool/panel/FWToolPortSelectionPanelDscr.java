/*
 * Fills the port list each time the screen is shown and hands the choice to the connection when it
 * is left; an automatic choice keeps whatever port the connection already holds.
 */
package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;

import java.util.ArrayList;

/**
 * Descriptor of the port selection screen. On leaving it, the connection learns whether to search
 * every serial port or which one to use.
 */
public class FWToolPortSelectionPanelDscr extends FWToolWizardPanelDescriptor {

	public static final String IDENTIFIER = "PORT_SELECTION_PANEL";

	private final FWToolPortSelectionPanel panel = new FWToolPortSelectionPanel();

	UPSConnection up = AdapterFactory.getSerialAdapter();

	public FWToolPortSelectionPanelDscr() {
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	@Override
	public Object getNextPanelDescriptor() {
		return FWToolUPSCompatibilityPanelDscr.IDENTIFIER;
	}

	@Override
	public Object getBackPanelDescriptor() {
		return FWToolLicenseAgreementPanelDscr.IDENTIFIER;
	}

	@Override
	public void aboutToDisplayPanel() {
		// A search made before (Back from the firmware details) lets go of its port.
		if (up.theSlaveEngine != null) {
			up.theSlaveEngine.stopSlaveEngine();
		}
		// Any exception while listing ports is only logged, and the empty list then leaves
		// automatic search as the only choice.
		try {
			up.verifySerialPort();
			panel.setPorts(up.theSerialPortVerifier.getListData());
		} catch (Exception e) {
			FWToolApp.theLogger.debugMsg(e.getMessage());
			panel.setPorts(new ArrayList<String>());
		}
	}

	@Override
	public void aboutToHidePanel() {
		up.automatic = panel.isAutomatic();
		// The port is set only for a manual choice, so automatic search keeps the previous
		// kSerialPort, which the log line then prints.
		if (!up.automatic) {
			up.setkSerialPort(panel.getSelectedPort());
		}
		FWToolApp.theLogger.debugMsg("Automatic search: " + up.automatic + ", port: " + up.getkSerialPort());
	}
}
