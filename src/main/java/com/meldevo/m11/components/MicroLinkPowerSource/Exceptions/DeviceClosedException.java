/*
 * Checked exception with an optional message string and no state of its own beyond its serial
 * version id.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.Exceptions;

public class DeviceClosedException extends Exception {
    private static final long serialVersionUID = 305327511515710989L;

    public DeviceClosedException() {
        super();
    }

    public DeviceClosedException(String aMessageString) {
        super(aMessageString);
    }
}
