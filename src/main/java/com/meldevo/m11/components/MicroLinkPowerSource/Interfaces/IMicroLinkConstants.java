/*
 * Collects shared constants for the MicroLink component: XPath queries that pick fqun entries out
 * of a collection and usage hierarchy, short usage names, second-based limits for settings and
 * live countdowns, property keys, and integer bit flags for UPS status, bypass reasons and general
 * errors. The composite bypass masks are built from the single status bits, so the two groups must
 * stay consistent.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Interfaces;

import com.meldevo.m11.arch.component.ComponentID;

/**
 * Defines constants associated with the MicroLink Link component.
 */
public interface IMicroLinkConstants
{
	// Hierarchy XPath
	public static final String kXPATHSwitchedOutlets = "//collection[@name='SwitchedOutletGroup']/fqun";
	public static final String kXPATHUnswitchedOutlet = "//collection[@name='UnswitchedOutletGroup']/fqun";
	/**
	 * Fill %d with String.format; XPath positional predicates count from 1, so 1 selects the first
	 * matching SwitchedOutletGroup collection.
	 */
	public static final String kXPATHSpecificSwitchedOutlet = "//collection[@name='SwitchedOutletGroup'][%d]/fqun";
	public static final String kXPATHOutletCommand = "//collection[@name='UPSSystem']/usage[@name='OutletCommand_BF']/fqun";
	public static final String kXPATHUserInterfaceCommand="//collection[@name='UserInterfaceSystem']/usage[@name='UserInterfaceCommand_BF']/fqun";
	public static final String kXPATHUserInterfaceSetting="//collection[@name='UserInterfaceSystem']/usage[@name='UserInterfaceSetting_BF']/fqun";
    public static final String kXPATHMinimumReturnRuntime = "//usage[@name='MinimumReturnRuntimeSetting']/fqun";
    /**
     * Selects by the index attribute equal to '0', not by position as kXPATHSpecificSwitchedOutlet
     * does.
     */
    public static final String kXPATHFirstSOGMinimumReturnRuntime = "//collection[@name='SwitchedOutletGroup' and @index='0']/usage[@name='MinimumReturnRuntimeSetting']/fqun";
    public static final String kXPATHMOGMinimumReturnRuntime = "//collection[@name='UnswitchedOutletGroup']/usage[@name='MinimumReturnRuntimeSetting']/fqun";

	// Used to get UPS Status information
	public static final String kXPATHUPSStatus = "//usage[@name='UPSStatus_BF']/fqun";

    public static final String kXPATHLynxUnswitchedOutlet = "//collection[@name='OutputSystem']/fqun";

	// Usages
	public static final String kStayOffCountdownSettingUsage = "B7";
	public static final String kTurnOffCountdownSettingUsage = "B8";
	public static final String kTurnOnCountdownSettingUsage = "B9";
	public static final String kMinimumReturnRuntimeSettingUsage = "30";
 	public static final String kStayOffCountdownUsage = "2E"; // remaining countdown value
	public static final String kTurnOffCountdownUsage = "2D"; // remaining countdown value
    public static final String kTurnOnCountdownUsage = "AD"; // remaining countdown value
    public static final String kOutletStatusUsage = "B6";
	public static final String kOutletNameUsage = "82";
    /**
     * These usage names carry a colon-separated prefix, unlike the plain two-character ones above;
     * the text must match exactly.
     */
    public static final String kLoadShedConfigSetting_BF_Usage = "3:21";
    public static final String kLoadShedRuntimeRemainingSettingUsage = "3:20";
    public static final String kLoadShedTimeOnBatterySettingUsage = "3:1F";
    public static final String kLoadShedThresholdSetting_Pct_Usage = "3:10";
    public static final String kLoadRestartThresholdSetting_EN_Usage = "3:11";
    public static final String kLynxTurnOnCountdownUsage = "2F";

    // Constants
	public static final int kMinPCBETurnOffCountdownSetting = 30; // min off sec for PCBE mode
	public static final int kMaxTurnOffCountdownSetting = 1800; // (30 minutes)
	public static final int kMinStayOffCountdownSetting = 4; // seconds
	public static final int kMaxStayOffCountdownSetting = 300; // seconds
    public static final int kMinTurnOnCountdownSetting = 0; // seconds
    public static final int kMaxTurnOnCountdownSetting = 1800; // seconds

    public static final int kMinMinimumReturnRuntimeSetting = 0; // seconds
	/**
	 * 3600 s is one hour.
	 */
	public static final int kMaxMinimumReturnRuntimeSetting = 3600; // seconds
	/**
	 * Limits for live countdown values, separate from the Setting limits above: a stay-off setting
	 * spans 4 to 300 s, while a remaining stay-off countdown may reach kMaxStayOffCountdown.
	 */
	public static final int kMinPCBETurnOffCountdown = 30; // in seconds
	public static final int kMaxTurnOffCountdown = 1800; // in seconds
	public static final int kMinStayOffCountdown = 0; // in seconds
	/**
	 * 14 * 24 * 3600 evaluates to 1,209,600 seconds, well within int range.
	 */
	public static final int kMaxStayOffCountdown = 14 * 24 * 3600; // in seconds (14 days!)
    public static final int kMinTurnOnCountdown = 0; // in seconds (all on)
    public static final int kMaxTurnOnCountdown = 1800; // in seconds (30 minutes)

    public static final int kMinLoadShedTimeOnBattery = 0;
    /**
     * 65535 equals 0xFFFF, the largest unsigned 16-bit value; the same bound is used for run time
     * remaining below.
     */
    public static final int kMaxLoadShedTimeOnBattery = 65535;
    public static final int kMinLoadShedRunTimeRemaining = 0;
    public static final int kMaxLoadShedRunTimeRemaining = 65535;
    public static final int kMinLoadShedThreshold_Pct = 0;
    public static final int kMaxLoadShedThreshold_Pct = 100;

    public static final int kMinLoadRestartThreshold_Pct = 0;
    public static final int kMaxLoadRestartThreshold_Pct = 100;

    /**
     * Lynx variant that raises the stay-off setting minimum from 4 s in
     * kMinStayOffCountdownSetting to 8 s.
     */
    public static final int kLynxMinStayOffCountdownSetting = 8;

    public static final int kMaximumOSShutdownDelaySeconds = 3600;

	// Top level constants
	public static final String kTargetOutletsKey = "TargetOutlets";
	public static final String kPCBEOutletKey = "PCBEOutlets";
	/**
	 * The constant's name and its key text "ShutdownType" differ; lookups match on the text, so it
	 * must stay unchanged.
	 */
	public static final String kManualTurnOnKey = "ShutdownType";
	public static final String kShowOutletCfgTooltips = "OutletCfgTooltips";
	public static final String kOutletGroupsConfiguredKey = "OutletGroupsConfigured";
    public static final ComponentID kPicardComponentID = new ComponentID("PicardComponent");


    /**
     * Created with new Integer, so these are distinct objects: compare with equals or intValue,
     * never ==, to match the values 1 and 2.
     */
    public static final Integer kManualTurnOnValue = new Integer(1);
	public static final Integer kShutdownValue = new Integer(2);

	public static final String kLynxTurnOffSettingKey = "TurnOff";
	public static final String kLynxTurnOnSettingKey = "TurnOn";
	public static final String kLynxStayOffSettingKey = "StayOff";

	public static final String kLynxStayOffCountdownKey = "StayOffCountdown";

	public static final String kSOGLabelKey = "SwitchedOutletGroupLabel";
	public static final String kMOGLabelKey = "MainOutletGroupLabel";

	/**
	 * Each status flag is a single bit, so a status word is tested against them with &; no flag is
	 * defined for 0x0080 or 0x0100.
	 */
	public static final int kUPSStatusStatusChange = 1;
	public static final int kUPSStatusStateOnline = 2;
	public static final int kUPSStatusStateOnBattery = 4;
	public static final int kUPSStatusStateBypass = 8;
	public static final int kUPSStatusOutputOff = 0x0010;
	public static final int kUPSStatusFault = 0x0020;
	public static final int kUPSStatusInputBad = 0x0040;
	public static final int kUPSStatusPendingOutputOff = 0x0200;
	public static final int kUPSStatusCommanded = 0x0400;
	public static final int kUPSStatusMaintenance = 0x0800;
	public static final int kUPSStatusInquiring = 0x1000;
	public static final int kUPSStatusHighEfficiency = 0x2000;
	public static final int kUPSStatusInformationAlert = 0x4000;
	public static final int kUPSStatusFaultState = 0x8000;

	/**
	 * Each bypass mask ORs kUPSStatusStateBypass (0x0008) with one cause bit: 0x0400 commanded,
	 * 0x0020 fault, 0x0800 maintenance, 0x8000 fault state; for example 0x0400 | 0x0008 = 0x0408.
	 */
	public static final int kBypassCommandedBitmask = 0x0408;
	public static final int kBypassInternalFaultBitmask = 0x0028;
	public static final int kBypassMaintenanceBitmask = 0x0808;
	public static final int kFailureBypassBitmask = 0x8008;
	/**
	 * Same value as kBypassMaintenanceBitmask, 0x0808.
	 */
	public static final int kDefaultBypassReason = 0x0808;

	/**
	 * Single-bit error flags from 0x01 through 0x10 that can be combined with | and tested with &.
	 */
	public static final int kGeneralErrorSiteWiring = 0x01;
	public static final int kGeneralErrorEEPROM = 0x02;
	public static final int kGeneralErrorADConverter = 0x04;
	public static final int kGeneralErrorLogicPowerSupply = 0x08;
	public static final int kGeneralErrorInternalCommunication = 0x10;
}
