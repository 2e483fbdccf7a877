/*
 * Lets each connection report what it is and how a firmware file gets to it; USBConnection, for
 * example, answers UL_OVER_USB or USB_UPDATE_USAGES.
 */
package com.obmenix.microlink.fwtool.common;

/**
 * What a connection to a device tells about itself.
 */
public interface ConnectionInterface {

	enum DeviceType {
		UPS
	}

	/**
	 * How a firmware file reaches the device.
	 */
	enum FileXferMechanism {
		UNKNOWN, UL_OVER_SERIAL, UL_OVER_USB, USB_UPDATE_USAGES
	}

	DeviceType getDeviceType();

	FileXferMechanism getFileXferMechanism();
}
