// Stand-in for the M11 host API: the data model ISwitchedOutletGroup.
package com.meldevo.datamodel;

import java.util.ArrayList;
import java.util.Locale;

/** One switched outlet group (SOG) or the main outlet group (MOG) of a UPS. */
public interface ISwitchedOutletGroup {

	/** UNKNOWN, the MOG, then the SOGs; a SOG's value is its slot plus one. */
	enum OutletGroup {
		UNKNOWN(-1), MOG(0), SOG0(1), SOG1(2), SOG2(3), SOG3(4), SOG4(5), SOG5(6), SOG6(7), SOG7(8);

		private final int theValue;

		OutletGroup(int aValue) {
			theValue = aValue;
		}

		public int getValue() {
			return theValue;
		}
	}

	enum OutletGroupCommand {
		NO_ACTION, ON_IMMEDIATELY, ON_DELAY, OFF_IMMEDIATELY, OFF_DELAY, REBOOT_IMMEDIATELY, REBOOT_DELAY,
		SHUTDOWN_IMMEDIATELY, SHUTDOWN_DELAY, CANCEL_COMMAND
	}

	/** The bits of an outlet status bit field; STATE_NOT_SET is the empty field. */
	enum OutletStatusBF_bit {
		STATE_NOT_SET(0), STATE_ON(1), STATE_OFF(2), PENDING_ON_DELAY(32), PENDING_ON_AC_PRESENCE(64),
		PENDING_ON_MIN_RUNTIME(128), PENDING_OFF_DELAY(512), PROCESS_REBOOT(4), PROCESS_SHUTDOWN(8), PROCESS_SLEEP(16);

		private final int theBitFieldValue;

		OutletStatusBF_bit(int aBitFieldValue) {
			theBitFieldValue = aBitFieldValue;
		}

		public int getuLBitFieldValue() {
			return theBitFieldValue;
		}

		public static boolean isStatusbitSet(int aStatus, OutletStatusBF_bit aBit) {
			return aBit.theBitFieldValue != 0 && (aStatus & aBit.theBitFieldValue) == aBit.theBitFieldValue;
		}

		public static ArrayList<OutletStatusBF_bit> getEnumConstArray(int aStatus) {
			ArrayList<OutletStatusBF_bit> bits = new ArrayList<OutletStatusBF_bit>();
			for (OutletStatusBF_bit bit : values()) {
				if (isStatusbitSet(aStatus, bit)) {
					bits.add(bit);
				}
			}
			return bits;
		}
	}

	String[] getDescribedOutletStatus();

	int getMaxMinimumReturnRuntimeSetting();

	int getMaxStayOffCountdown();

	int getMaxStayOffCountdownSetting();

	int getMaxTurnOffCountdown();

	int getMaxTurnOffCountdownSetting();

	int getMaxTurnOnCountdown();

	int getMaxTurnOnCountdownSetting();

	int getMinimumReturnRuntimeSetting();

	int getMinMinimumReturnRuntimeSetting();

	int getMinStayOffCountdown();

	int getMinStayOffCountdownSetting();

	int getMinTurnOffCountdown();

	int getMinTurnOffCountdownSetting();

	int getMinTurnOnCountdown();

	int getMinTurnOnCountdownSetting();

	OutletGroup getOutletGroup();

	ArrayList<OutletStatusBF_bit> getOutletStatusAsEnumArrayList();

	boolean isLoadShedding_supported();

	boolean isTargetOutlet();

	void setMinimumReturnRuntimeSetting(int minimumReturnRuntimeSetting);

	void setTargetOutlet(boolean isTargetOutlet);

	void setTurnOffCountdown(int turnOffCountdown);

	void setTurnOnCountdown(int turnOnCountdown);

	int getLoadRestartThreshold();

	int getLoadShedRunTimeRemainingSetting();

	int getLoadShedThreshold_Pct();

	int getLoadShedTimeOnBatterySetting();

	int getMaxLoadRestartThreshold_Pct();

	int getMaxLoadShedRunTimeRemaining();

	int getMaxLoadShedThreshold_Pct();

	int getMaxLoadShedTimeOnBattery();

	int getMinLoadRestartThreshold_Pct();

	int getMinLoadShedRunTimeRemaining();

	int getMinLoadShedThreshold_Pct();

	int getMinLoadShedTimeOnBattery();

	boolean isLoadRestartThreshold_supported();

	boolean isLoadShedThreshold_Pct_supported();

	boolean isLoadShed_ManRestartRequired_enabled();

	boolean isLoadShed_UseOffDelay_enabled();

	boolean isLoadThreshold_enabled();

	boolean isLoadThreshold_supported();

	boolean isManRestartRequired_supported();

	boolean isOutletNameSupported();

	boolean isRunTimeRemaining_enabled();

	boolean isRunTimeRemaining_supported();

	boolean isTimeOnBattery_enabled();

	boolean isTimeOnBattery_supported();

	boolean isUseOffDelay_supported();

	void setLoadRestartThreshold(int aLoadRestartThreshold);

	void setLoadShedConfigSetting_BF(int bitfieldValue);

	void setLoadShedRunTimeRemainingSetting(int aLoadShedRunTimeRemainingSetting);

	void setLoadShedThreshold_Pct(int aLoadShedThresholdPct);

	void setLoadShedTimeOnBatterySetting(int aLoadShedTimeOnBatterySetting);

	void setLoadShed_ManRestartRequired_enabled(boolean aIsManRestartRequiredEnabled);

	void setLoadShed_UseOffDelay_enabled(boolean aIsUseOffDelayEnabled);

	void setLoadThreshold_enabled(boolean aIsLoadThresholdEnabled);

	void setRunTimeRemaining_enabled(boolean aIsRunTimeRemainingEnabled);

	void setTimeOnBattery_enabled(boolean aIsTimeOnBatteryEnabled);

	int getOutletGroupIndex();

	String getOutletLabel();

	String getOutletName();

	int getOutletStatus();

	int getTurnOnCountdownSetting();

	int getTurnOffCountdownSetting();

	void setTurnOnCountdownSetting(int aSetting);

	void setTurnOffCountdownSetting(int aSetting);

	void setStayOffCountdown(int aCountdown);

	void setStayOffCountdownSetting(int aSetting);

	boolean isMainOutlet();

	boolean ispcbeOutlet();

	void setPCBEOutlet(boolean isPCBEOutlet);

	void setLocale(Locale aLocale);
}
