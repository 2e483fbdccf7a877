/*
 * Maps object id strings to reads and writes on one USB UPS. reset enumerates attached devices and
 * loads theOIDTable, whose records give each id's device path, type, converter and validator. Each
 * queryDevice, writeToDevice or queryRange call first takes theLock and opens the device at
 * theDeviceURL through lockDevice. It then does its one operation and, in a finally block, closes
 * the device and releases the lock through unlockDevice. setDeviceAddress must be called first;
 * otherwise opening fails and the caller gets DeviceClosedException.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.components.USBPowerSource.DataObjects.config.DeviceURL;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IValueValidator;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.HashMap;
import java.util.Vector;

public class USBDeviceTranslator implements IDeviceTranslator
{
    private IConfiguration        theConfiguration;
    private IPermanentStorage     thePermanentStorage;
    private ComponentID           theComponentID;
    /**
     * Created when enumerateDevices first needs it and dropped by reset; openDevice looks devices
     * up in it by USB id.
     */
    private ApcUsb                theApcUsb;
    /**
     * The device opened for the current locked operation; openDevice replaces it on every open.
     */
    private UsbUps                theUps;
    /**
     * Keeps openDevice and closeDevice from opening or closing twice.
     */
    private boolean               theDeviceIsOpened;
    private Mutex                 theLock;
    /**
     * Maps object id strings to USBRecord entries; replaced on every reset.
     */
    private HashMap               theOIDTable;

    private Vector                theUsbUpsDevices;
    /**
     * Set by setDeviceAddress; openDevice requires it to be non-null and extracts the USB id from
     * it.
     */
    private String                theDeviceURL;

    /**
     * Ends by calling reset, so devices are enumerated and the OID table loaded during
     * construction.
     */
    public USBDeviceTranslator(IConfiguration aConfiguration)
    {
        theDeviceIsOpened = false;
        theLock = new Mutex();
        theOIDTable = new HashMap();
        theDeviceURL = null;

        theConfiguration = aConfiguration;
        thePermanentStorage = theConfiguration.getPermanentStorage();
        theComponentID = theConfiguration.getComponentId();
        reset();
    }

    public void setDeviceAddress(String aDeviceAddr)
    {
        theDeviceURL = aDeviceAddr;
    }

    /**
     * Dropping theApcUsb makes enumerateDevices create and enumerate a fresh one, so devices
     * attached or removed since the last call are seen; the OID table is then reloaded.
     */
    public void reset()
    {
        if (theApcUsb != null)
        {
            theApcUsb.resetPowerDeviceList();
            theApcUsb = null;
        }
        theUsbUpsDevices = enumerateDevices();
        if(OEMDebug.OEM)
        	OEMDebug.log("There are(is) " + theUsbUpsDevices.size() + " usb ups devices connected");

        theOIDTable = OIDTableLoader.loadTable(this);
    }

    /**
     * Enumerate USB configuration
     *
     * @return Vector of all connected USB Devices
     */
    public Vector enumerateDevices()
    {
        // Enumeration runs only when no ApcUsb exists; later calls return that same enumeration
        // until the next reset.
        if (theApcUsb == null)
        {
            theApcUsb = new ApcUsb();
            theApcUsb.enumPowerDevices();
        }
        return theApcUsb.getAllDevices();
    }

    /**
     * Open USB device
     *
     * @throws DeviceOpenException
     */
    public void openDevice() throws DeviceOpenException
    {
        if (!theDeviceIsOpened)
        {
            if (theDeviceURL == null)
            {
                throw new DeviceOpenException("Device URL reference is null");
            }
            try
            {
                // Any failure resolving the URL becomes DeviceOpenException; a null result is
                // handled separately below.
                theUps = theApcUsb.getPowerDevice((DeviceURL.getUSBId(theDeviceURL)));
            }
            catch (Exception ex)
            {
                if (M11Debug.Development)
                {
                    M11Debug.log("openDevice: " + theDeviceURL + " not found\n " + ex.toString());
                }
                throw new DeviceOpenException(theDeviceURL + " not found");
            }
            if (theUps == null)
            {
                if (M11Debug.Development)
                {
                    M11Debug.log("openDevice: UPS reference is null");
                }
                throw new DeviceOpenException("UPS reference is null");
            }
            if (theUps.openPowerDevice() == false)
            {
                if (M11Debug.Development)
                {
                    M11Debug.log("openDevice: unable to open power device " + theDeviceURL);
                }
                throw new DeviceOpenException("unable to open power device");
            }
            // Marked open only after openPowerDevice succeeded, so a failed open leaves the flag
            // false.
            theDeviceIsOpened = true;
        }
    }

    /**
     * Close USB device
     */
    private void closeDevice()
    {
        // The flag is cleared even when nothing was open, so closeDevice can be called at any
        // time.
        if (theDeviceIsOpened)
        {
            theUps.closePowerDevice();
        }
        theDeviceIsOpened = false;
    }

    /**
     * Forcefully closes the device and releases the lock, for use when an exception could prevent the lockDevice
     * caller from unlocking.
     */
    public void forceDeviceClosed()
    {
        // Acquires the lock first, so the close and release done by unlockDevice are paired with
        // an acquisition made here.
        theLock.lock();
        unlockDevice();
    }

    public boolean isDeviceOpen()
    {
        return theDeviceIsOpened;
    }

    /**
     * Waits one second.
     *
     * @return true if the wait completed, false if it was interrupted
     */
    public boolean pingDevice()
    {
        boolean ret_flag = true;
        try
        {
            Thread.sleep(1000);
        }
        catch (InterruptedException ix)
        {
            ret_flag = false;
        }
        return ret_flag;
    }

    /**
     * Lock Device so that only one component can open device at a time, then open it. If opening fails the lock is
     * released again.
     */
    public void lockDevice() throws DeviceClosedException, InterruptException
    {
        theLock.lock();
        try
        {
            openDevice();
        }
        catch (DeviceOpenException dox)
        {
            // Released here because callers only unlock after lockDevice returns normally; without
            // this a failed open would leave the lock held.
            theLock.unlock();
            throw new DeviceClosedException(dox.getMessage());
        }
    }

    /**
     * Release device.
     */
    public void unlockDevice()
    {
        // Closing before releasing means the next holder always opens the device afresh, possibly
        // at a different URL.
        closeDevice();
        theLock.unlock();
    }

    /**
     * Get Allowed Value of OID from TABLE
     *
     * @param anOID
     *            ID of DataObject.
     * @return Vector value.
     * @exception InvalidObjectIdException
     */

    public Vector getAllowedValues(String anOID) throws InvalidObjectIdException
    {
        Object[] value_array;
        Vector value_vector = null;

        // No lock is taken, because this reads only the table and not the device.
        USBRecord theUSBRecord = (USBRecord) theOIDTable.get(anOID);

        if (theUSBRecord == null)
        {
            if(OEMDebug.OEM)
            	OEMDebug.log(anOID.toString() + " -invalid object id");
            if (M11Debug.Development)
            {
                M11Debug.log("DeviceTranslator.getAllowedValues-invalid object id" + anOID.toString());
            }
            throw new InvalidObjectIdException();
        }
        Object validator = theUSBRecord.getValidator();
        // Only value-list validators supply allowed values; a record with another validator or
        // none gives null, not an empty Vector.
        if (validator != null && validator instanceof IValueValidator)
        {
            value_array = ((IValueValidator) validator).getAllowedValues();

            // Copies the validator's array into the Vector in the same order.
            value_vector = new Vector(value_array.length);
            for (int i = 0; i < value_array.length; i++)
            {
                value_vector.addElement(value_array[i]);
            }
        }
        return value_vector;
    }

    /**
     * Access USB UPS Device by OID
     *
     * @param anOID
     *            ID of DataObject.
     * @return value.
     * @exception DeviceClosedException
     * @exception DeviceLockException
     * @exception InvalidValueException
     * @exception InvalidObjectIdException
     * @exception CommunicationException
     */
    public Object queryDevice(String anOID) throws DeviceClosedException, DeviceLockException, InvalidValueException,
            InvalidObjectIdException, CommunicationException
    {
        Object data = null;
        Object formatted_data = null;

        // lock device then open device
        try
        {
            // A DeviceClosedException from lockDevice propagates unchanged; lockDevice has already
            // released the lock in that case.
            lockDevice();
        }
        catch (InterruptException e0)
        {
            if(OEMDebug.OEM)
            	OEMDebug.log(anOID.toString() + " - lockDevice interrupted");
            if (M11Debug.Development)
            {
                M11Debug.log("DeviceTranslator.queryDevice(" + anOID.toString() + ") - lockDevice interrupted");
            }
            throw new DeviceLockException(e0.getMessage());
        }
        try
        {
            USBRecord theUSBRecord = (USBRecord) theOIDTable.get(anOID);

            if (theUSBRecord == null)
            {
                if(OEMDebug.OEM)
                	OEMDebug.log(anOID.toString() + " - invalid object oid");
                if (M11Debug.Development)
                {
                    M11Debug.log("DeviceTranslator.queryDevice(" + anOID.toString() + ") - invalid object oid");
                }
                throw new InvalidObjectIdException();
            }
            // query USB UPS Device by OID path and type.
            data = theUps.get(theUSBRecord.getPath(), theUSBRecord.getType());
            // A null reply from the device is reported as a communication failure.
            if (data == null){
            	throw new CommunicationException();
            }

            // formats data from Device Format to the component format for this data object.
            IConverter converter = (IConverter) theUSBRecord.getConverter();
            if (converter != null)
            {
                formatted_data = converter.convertToComponentFormat(data);
            }
            else
            {
                formatted_data = data;
            }
            // validate data in component format.
            IValidator validator = (IValidator) theUSBRecord.getValidator();
            // Validation runs on the converted value, so validators check component format.
            if (validator != null)
            {
                if (!validator.validateValue(formatted_data))
                {
                    if(OEMDebug.OEM)
                    	OEMDebug.log(anOID.toString() + "- validation failed. Raw Data: "
                    			+ data.toString() + " Formatted data: "
                    			+ formatted_data.toString());
                    if (M11Debug.Development)
                    {
                        M11Debug.log("DeviceTranslator.queryDevice(" + anOID.toString() + ") - validation failed");
                    }
                    if (M11Debug.Development)
                    {
                        M11Debug.log("Raw Data: " + data.toString() + " Formatted data: " + formatted_data.toString());
                    }
                    throw new InvalidValueException();
                }
            }
        }
        finally
        {
            // Runs on every exit, including the exceptions above, so the device is closed and the
            // lock freed.
            unlockDevice();
        }
        return formatted_data;
    }

    /**
     * Write Value to the USB UPS Device by OID
     *
     * @param anOID
     *            ID of DataObject.
     * @param aWriteValue
     *            Value of DataObject.
     * @exception DeviceClosedException
     * @exception DeviceLockException
     * @exception InvalidValueException
     * @exception InvalidObjectIdException
     * @exception CommunicationException
     */
    public void writeToDevice(String anOID, Object aWriteValue) throws DeviceClosedException, DeviceLockException,
            InvalidValueException, InvalidObjectIdException, CommunicationException
    {
        // lock device then open device
        try
        {
            lockDevice();
        }
        catch (InterruptException e0)
        {
            if(OEMDebug.OEM)
            	OEMDebug.log(anOID.toString() + " - lockDevice interrupted");
            if (M11Debug.Development)
            {
                M11Debug.log("DeviceTranslator.writeToDevice(" + anOID.toString() + ") - lockDevice interrupted");
            }
            throw new DeviceLockException(e0.getMessage());
        }
        try
        {
            USBRecord theUSBRecord = (USBRecord) theOIDTable.get(anOID);

            if (theUSBRecord == null)
            {
                if(OEMDebug.OEM)
                	OEMDebug.log(anOID.toString() + " - invalid object oid");
                if (M11Debug.Development)
                {
                    M11Debug.log("DeviceTranslator.writeToDevice(" + anOID.toString() + ") - invalid object oid");
                }
                throw new InvalidObjectIdException();
            }

            // Here validation comes before conversion: the caller's value is checked in component
            // format, then converted for the device.
            IValidator validator = (IValidator) theUSBRecord.getValidator();
            if (validator != null)
            {
                if (!validator.validateValue(aWriteValue))
                {
                    if(OEMDebug.OEM)
                    	OEMDebug.log(anOID.toString() + "- validation failed :" + aWriteValue.toString());
                    if (M11Debug.Development)
                    {
                        M11Debug.log("DeviceTranslator.writeToDevice(" + anOID.toString() + ") - validation failed");
                    }
                    throw new InvalidValueException();
                }
            }
            // formats data from the component format to the Device Format for this data object.
            IConverter converter = (IConverter) theUSBRecord.getConverter();
            if (converter != null)
            {
                Object temp = aWriteValue;
                aWriteValue = converter.convertToDeviceFormat(temp);
            }
            // write data to USB UPS device
            boolean set_flg = theUps.set(theUSBRecord.getPath(), aWriteValue.toString(), theUSBRecord.getType());
            // The value is sent as its toString form with the record's path and type; a rejected
            // write is reported as CommunicationException.
            if (set_flg == false){
            	if(OEMDebug.OEM)
            		OEMDebug.log(anOID.toString() + " - set false CommunicationException");
                throw new CommunicationException();
            }
        }
        finally
        {
            unlockDevice();
        }
    }

    /**
     * Get minimum and maximum values of an object
     *
     * @return value.
     * @exception DeviceClosedException
     * @exception DeviceLockException
     * @exception InvalidObjectIdException
     */
    public Object queryRange(String anOID) throws DeviceClosedException, DeviceLockException, InvalidObjectIdException
    {
        Object data = null;

        // Lock device then open device
        try
        {
            lockDevice();
        }
        catch (InterruptException e0)
        {
            if (M11Debug.Development)
            {
                M11Debug.log("DeviceTranslator.queryRange(" + anOID.toString() + ") - lockDevice interrupted");
            }
            throw new DeviceLockException(e0.getMessage());
        }
        try
        {
            USBRecord theUSBRecord = (USBRecord) theOIDTable.get(anOID);

            if (theUSBRecord == null)
            {
                if (M11Debug.Development)
                {
                    M11Debug.log("DeviceTranslator.queryRange(" + anOID.toString() + ") - invalid object oid");
                }
                throw new InvalidObjectIdException();
            }
            // getRange index 0 is taken as the minimum and index 1 as the maximum, and both must
            // be Integers. For example, replies 5 and 10 give {5, 10}, while a null or non-Integer
            // at either step leaves data null.
            Integer[] min_max_pair = new Integer[2];
            Object temp_data = theUps.getRange(theUSBRecord.getPath(), 0);

            if (temp_data != null && temp_data instanceof Integer)
            {
                min_max_pair[0] = (Integer) temp_data;
                temp_data = theUps.getRange(theUSBRecord.getPath(), 1);
                if (temp_data != null && temp_data instanceof Integer)
                {
                    min_max_pair[1] = (Integer) temp_data;
                    data = min_max_pair;
                }
            }
        }
        finally
        {
            unlockDevice();
        }
        return data;
    }

    /**
     * Releases the device list when the translator is garbage-collected, as reset does before
     * re-enumerating.
     */
    @Override
    protected void finalize()
    {
        if (theApcUsb != null)
        {
            theApcUsb.resetPowerDeviceList();
            theApcUsb = null;
        }
    }

}
