package com.obmenix.microlink.fwtool.panel;

import com.obmenix.microlink.fwtool.FWToolApp;
import com.obmenix.microlink.fwtool.common.AdapterFactory;
import com.obmenix.microlink.fwtool.common.ConnectionInterface;
import com.obmenix.microlink.fwtool.common.Messages;
import com.obmenix.microlink.fwtool.common.UPSConnection;
import com.obmenix.microlink.fwtool.common.USBConnection;
import com.obmenix.microlink.fwtool.common.UtilType;
import com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor;
import com.obmenix.microlink.fwtool.microlinkengine.Usage;

import java.text.MessageFormat;
import java.util.Map;

/**
 * This class is the panel descriptor for the Firmware details panel (used to set up the information about this panel). This
 * panel shows the selected port and the current firmware version or model of the device.
 */
public class FWToolFirmwareDetailsDescriptionPanelDscr extends FWToolWizardPanelDescriptor {

	/**
	 * Other descriptors name this panel by this string. It must match wherever navigation returns
	 * it.
	 */
	public static final String IDENTIFIER = "FIRMWARE_DETAILS_PANEL"; //$NON-NLS-1$


	FWToolFirmwareDetailsDescriptionPanel panel;
	/**
	 * The connection is fetched once, when the descriptor is created. Later checks use instanceof
	 * USBConnection to tell its kind.
	 */
	UPSConnection up = AdapterFactory.getSerialAdapter();

	public FWToolFirmwareDetailsDescriptionPanelDscr() {
		panel = new FWToolFirmwareDetailsDescriptionPanel();
		setPanelDescriptorIdentifier(IDENTIFIER);
		setPanelComponent(panel);
	}

	/**
	 * Overridden method. Returns the next button panel identifier. If a manual update is required it returns the battery pack
	 * check panel when an external battery is connected, otherwise the remove front panel; if no manual update is required it
	 * returns the firmware selection panel.
	 * 
	 * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getNextPanelDescriptor()
	 */
	@Override
	public Object getNextPanelDescriptor() {
		// The welcome text is replaced before the branch returns, so it changes whenever Next is
		// pressed on this path.
		if (up.isManualUpdateRequired) {
			panel.setJWelcomeText(Messages.getString("FWToolUPSCompatibilityPanelDscr.28"));
			if (isExternalBatteryConnected()) {

				// Returned strings must match the identifiers of registered panel descriptors.
				return "CADILLAC_BATTERY_PACK_CHECK";	
			}
			else {
				return "CADILLAC_REMOVE_FRONT_PANEL";

			}
		} else {
			return "FIRMWARE_SELECTION_PANEL";
		}
	}

	/**
	 * Overridden method. Returns the back button panel identifier: the license agreement panel for USB connections, otherwise
	 * the port selection panel (after clearing the authentication flag).
	 * 
	 * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#getBackPanelDescriptor()
	 */
	@Override
	public Object getBackPanelDescriptor() {
		if (up instanceof USBConnection) {
			return "LICENSE_AGREEMENT_PANEL";
		} else {
			// The authentication flag is cleared only on the path back to port selection.
			up.isAuthenticationRequired = false;
			FWToolApp.theLogger.debugMsg("Authentication required:" + up.isAuthenticationRequired); //$NON-NLS-1$
			return "PORT_SELECTION_PANEL";
		}
	}

	/**
	 * Overridden method. Each time the Firmware details panel is loaded, this method reads the current firmware versions from
	 * the device and displays the port and UPS firmware version (or the model for USB devices).
	 * 
	 * @see com.obmenix.microlink.fwtool.gui.FWToolWizardPanelDescriptor#aboutToDisplayPanel()
	 */
	@Override
	public void aboutToDisplayPanel() {
		/*
		 * Over microLink, log all usages and pick up the SKU; otherwise hide the more information button.
		 */
		try {
			// The more information button is shown only for the two microLink transfer mechanisms.
			if (up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_SERIAL || up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
				panel.getMoreInfoButton().setVisible(true);
				FWToolApp.theLogger.debugMsg("UPS Data:");
				FWToolApp.theLogger.debugMsg("----------------------------");
				Map<String, Usage> all = up.getUsages();
				for (String s : all.keySet()) {
					Usage u = all.get(s);
					// The match ignores case. The SKU is trimmed and cut at its first hyphen:
					// "ABC123-XY" becomes "ABC123", and a leading hyphen leaves it empty.
					if ("2:4.9.42".equalsIgnoreCase(u.getFQUN())) {
						FWToolApp.theLogger.debugMsg("matched setting Data");
						up.kSkuStr = String.copyValueOf(up.getData(s)).trim();
						/*
						 * If kSkuStr is blank string or kSkuStr does not contain 'hyphen' then skip this code block Else if
						 * kSkuStr contain 'hyphen' then split the string and take the first part[0] of the kSkuStr and update
						 * kSkuStr.
						 */
						if (up.kSkuStr != "" && up.kSkuStr.contains("-")) {
							String[] skus = up.kSkuStr.split("-");
							up.kSkuStr = skus[0];
						}
					}
					FWToolApp.theLogger.debugMsg(u.getFQUN() + " = " + String.copyValueOf(up.getData(s)));
				}
				FWToolApp.theLogger.debugMsg("----------------------------");
			} else {
				FWToolApp.theLogger.debugMsg(
						"FWToolFirmwareDetailsDescriptionPanelDscr - not communicating via uL -> disabling show more information button.");
				panel.getMoreInfoButton().setVisible(false);
			}
			/*
			 * Over microLink the UPS firmware version is read from the device data; for other USB connections it is read through
			 * getUSBUsage instead.
			 */

			if (up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_SERIAL || up.getFileXferMechanism() == ConnectionInterface.FileXferMechanism.UL_OVER_USB) {
				// new String on a null result throws NullPointerException, which skips every
				// remaining step in this method.
				panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()] = new String(up.getData("2:4.9.3:10[0].2:4A"));
			} else {
				if (up instanceof USBConnection) {
					USBConnection USBDevice = (USBConnection) up;
					panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()] = (String) USBDevice.getUSBUsage("00:00:FF86:79", 0);
				} else {
					FWToolApp.theLogger.debugMsg("Non-mircolink Non-USB");
				}
			}

			/*
			 * Keep the UPS firmware version for display.
			 */
			panel.kFirmwareVersion = panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()];

			// A null or empty version falls back to the model string, but only for USB
			// connections. Otherwise the text is left unchanged.
			if (((panel.kFirmwareVersion != null) && (!panel.kFirmwareVersion.isEmpty()))) {
				panel.setKFirmwareVersion(Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.1") + panel.kFirmwareVersion);
				panel.setJWelcomeText(
						MessageFormat.format(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.1"), up.getkSerialPort()));
				panel.getJWelcomeText().append(panel.getKFirmwareVersion());
				FWToolApp.theLogger.debugMsg("Current firmware:" + panel.kFirmwareVersion);
				FWToolApp.theLogger.debugMsg("Communication link connected");

			} else {
				if (up instanceof USBConnection) {
					USBConnection USBDevice = (USBConnection) up;
					String model = USBDevice.getModelString();
					panel.setKFirmwareVersion(Messages.getString("FWToolFirmwareDetailsDescriptionPanelDscr.2") + model);
					panel.setJWelcomeText(
							MessageFormat.format(Messages.getString("FWToolFirmwareDetailsDescriptionPanel.1"), up.getkSerialPort()));
					panel.getJWelcomeText().append(panel.getKFirmwareVersion());
				}
			}

			// Focus moves to Next only when the button is enabled.
			if (getFWToolWizard().getNextFinishButtonEnabled() == true) {
				getFWToolWizard().setNextFinishButtonFocus();
	
			}



			FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.UPS.ordinal()]);

			// COM, UBL and CBL are null-checked, so missing data leaves that entry unchanged.
			char[] tmp = up.getData("2:4.9.3:10[1].2:4A");
			if (tmp != null)
				panel.currentFWVersion[FWToolBasePanel.Pos.COM.ordinal()] = new String(tmp);
			FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.COM.ordinal()]);
			tmp = up.getData("2:4.9.3:10[2].2:4A");
			if (tmp != null)
				panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()] = new String(tmp);
			FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.UBL.ordinal()]);
			tmp = up.getData("2:4.9.3:10[3].2:4A");
			if (tmp != null)
				panel.currentFWVersion[FWToolBasePanel.Pos.CBL.ordinal()] = new String(tmp);
			FWToolApp.theLogger.debugMsg(panel.currentFWVersion[FWToolBasePanel.Pos.CBL.ordinal()]);
			// Runs only if nothing above threw. The connection then receives all four entries
			// together.
			up.setCurrentVersion(panel.currentFWVersion);

		} catch (Exception e) {
			// Every failure logs this single message. Fields already set before the failure keep
			// their new values.
			FWToolApp.theLogger.errorMsg("device not yet detected.stopping slave engine");
		}

	}

	/**
	 * Returns false unless the slave engine has started. Only a value that is exactly two bytes
	 * long is decoded, and any non-zero result means connected.
	 */
	private boolean isExternalBatteryConnected() {
		// If there is no data, the default string stays in place. Its one byte fails the length
		// check, so the result is false.
		String ret_str4 = "0";
		int externalbattery =0;
		if (up.is_uLSlave_started) {
			char[] batterySetting = up.getData("2:4.5.1F");

			if (batterySetting != null) {

				ret_str4 = new String(batterySetting); 
			}
			UtilType.byteArrayToHexString(ret_str4.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1));
			// Each char becomes one byte, so a two-char value passes the length check.
			byte[] bytearray = ret_str4.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			if(bytearray.length==2)
			{
				externalbattery= UtilType.unsignedTwoByteArrayToInt(bytearray);
				FWToolApp.theLogger.debugMsg("Value for External Battery Setting:"+externalbattery);
			}
			if(externalbattery!=0){
				FWToolApp.theLogger.debugMsg("External battery is connected");
				return true;
			}
			else {
				FWToolApp.theLogger.debugMsg("External battery is not connected");
				return false;
			}
		}
		else{
			return false;
		}

	}
}
