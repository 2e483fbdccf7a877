/*
 * Reaches one USB UPS by object id string. enumerateDevices lists devices and setDeviceAddress
 * picks one; the open, ping, lock and unlock calls govern access. The query, write and range calls
 * declare DeviceClosedException and DeviceLockException, so every caller must handle both.
 */
package com.meldevo.m11.components.USBPowerSource.Interfaces;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.components.USBPowerSource.DeviceClosedException;
import com.meldevo.m11.components.USBPowerSource.DeviceLockException;
import com.meldevo.m11.components.USBPowerSource.DeviceOpenException;
import com.meldevo.m11.components.USBPowerSource.InterruptException;

import java.util.Vector;

/**
 * Reads and writes the values of one USB UPS by object id string, through the OID table.
 */
public interface IDeviceTranslator
{
    public void setDeviceAddress(String aDeviceAddr);

    public void reset();

    public Vector enumerateDevices();

    public void openDevice() throws DeviceOpenException;

    public void forceDeviceClosed();

    public boolean isDeviceOpen();

    public boolean pingDevice();

    public void lockDevice() throws DeviceClosedException, InterruptException;

    public void unlockDevice();

    /**
     * Declares only InvalidObjectIdException, unlike queryDevice and writeToDevice.
     */
    public Vector getAllowedValues(String anOID) throws InvalidObjectIdException;

    public Object queryDevice(String anOID) throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException;

    public void writeToDevice(String anOID, Object aWriteValue) throws DeviceClosedException, DeviceLockException,
            InvalidValueException, InvalidObjectIdException, CommunicationException;

    /**
     * Returns Integer[2], minimum then maximum, or null when the device gives no range.
     */
    public Object queryRange(String anOID) throws DeviceClosedException, DeviceLockException, InvalidObjectIdException;
}
