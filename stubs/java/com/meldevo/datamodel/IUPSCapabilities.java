// Stand-in for the M11 host API: the data model IUPSCapabilities.
package com.meldevo.datamodel;

public interface IUPSCapabilities {

	boolean isGreenModeSupported();

	boolean isSiteWiringFaultSupported();

	boolean isSetNumOfBatteryPacksSupported();

	boolean isBypassSupported();

	boolean isFailureBypassSupported();
}
