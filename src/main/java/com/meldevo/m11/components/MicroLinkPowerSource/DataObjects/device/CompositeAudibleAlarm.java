package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.CompositeAudibleAlarmFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.configuration.AlarmDelay;

import java.util.Vector;

/**
 * Exposes the audible alarm setting as "0" (enabled) or "N" (disabled), taken from two bits of the
 * alarm delay bitfield. Both supported OIDs return the same cached value. Every device read and
 * write uses the alarm delay OID.
 */
public class CompositeAudibleAlarm extends BaseDataObject implements IReadableDataObject, IWritableDataObject,
        IUpdatableDataObject {
    private IDeviceTranslator theDeviceTranslator;
    private String theCachedValue = null;
    private String theCachedBatteryValue = null;
    private Vector<String> theMicrolinkValues = new Vector<String>(2);

    private static final String kDataObjectName = "CompositeAudibleAlarm";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.CompositeAudibleAlarm.kOid;
    private static final ObjectId kAlarmDelayId = AlarmDelay.kOid;
    /**
     * Bit 0 means enabled and bit 1 means disabled. Writes set one of these bits and clear the
     * other.
     */
    private static final int kEnabledBitmask = 0x0001; // 0000 0000 0000 0001
    private static final int kDisabledBitmask = 0x0002;// 0000 0000 0000 0010
    private static final int kStandardMenuBitmask = 0x0004;// 0000 0000 0000 0100
    private static final int kAdvancedMenuBitmask = 0x0008;// 0000 0000 0000 1000
    /**
     * These two strings are the only values setData accepts and the only values reads produce. The
     * same Vector is returned as the allowed-values list.
     */
    private static final String kEnabledM11Value = "0"; // String used for the user interface
    private static final String kDisabledM11Value = "N";// String used for the user interface

    public CompositeAudibleAlarm(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
        theMicrolinkValues.add(kEnabledM11Value);
        theMicrolinkValues.add(kDisabledM11Value);
        // Both OIDs pass supportsOid, so getData and setData accept either one.
        addSupportedOid(kAlarmDelayId);
    }

    /**
     * Implements interface method for Component To retrieve data.
     */
    public GetResult getData(ObjectId oid, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        if (!(supportsOid(oid))) {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm invalid oid exception for ");
            }
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        switch (aGetType) {
        // Get types: 0 returns the value, 1 availability, 2 allowed values and 3 a formatter;
        // other types give an error result. Type 0 throws until the first successful update.
        case 0:
            if (null == theCachedValue) {
                throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
        case 1:
            result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
            break;
        case 2:
            result.setValue(theMicrolinkValues);
            break;
        case 3:
            result.setValue(new CompositeAudibleAlarmFormatter(this, "LowBatteryTemplate"));
            break;
        default:
            result.setError();
            break;
        }
        return result;
    }

    /**
     * Implements interface method for updater object to get the most recent value from the device.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws com.meldevo.m11.arch.InvalidObjectIdException,
            com.meldevo.m11.arch.CommunicationException, com.meldevo.m11.arch.InvalidValueException {
        if (!(supportsOid(anObjectId))) {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // Create a GetResult object to return read results
        GetResult result = new GetResult();

        // Read the value into a temporary value in order to verify it.
        IUsageData newValue = null;
        try {
            newValue = theDeviceTranslator.queryDevice(kAlarmDelayId.toString());
        } catch (Exception any) {
            // propagate the error message up the line
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any.getMessage(), any);
            }
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any.getMessage(), any);
            }
            throw new CommunicationException(any.getMessage(), any);
        }

        // A null reply, or one without data, is rejected as an invalid value.
        if ((null == newValue) || (!(newValue.isDataPresent()))) {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm not present " + newValue);
            }
            throw new InvalidValueException();
        }

        // Validate the value just read
        if ((newValue.toInteger().intValue() & kEnabledBitmask) == kEnabledBitmask) {
            result.setValue(kEnabledM11Value);
        } else if ((newValue.toInteger().intValue() & kDisabledBitmask) == kDisabledBitmask) {
            result.setValue(kDisabledM11Value);
        } else {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm validate failed " + newValue);
            }
            throw new InvalidValueException();
        }

        return result;
    }

    /**
     * Implementation of the IWritableDataObject interface. This data object will write a value to the devices.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
            throws com.meldevo.m11.arch.InvalidObjectIdException, com.meldevo.m11.arch.CommunicationException,
            com.meldevo.m11.arch.InvalidValueException {
        DataChange aChange = null;
        if (!(supportsOid(anObjectId))) {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        // Ensure that the object reference is not null and the object is the correct type.
        //
        // We will write aValue to the device since it is a String and String is a valid
        // return type for this data object as specified in getNonCachedData(...).
        if ((null == aResult) || (null == aValue) || (!(aValue instanceof String))) {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm invalid value exception");
            }
            throw new InvalidValueException();
        }

        // Convert the user interface value to the alarm bitfield
        Object convertedValue = convertToMicroLink(aValue);

        if (!(convertedValue instanceof java.lang.Integer)) {
            throw new InvalidValueException("convertToDeviceFormat did not return a Integer");
        }

        // Write the data
        try {
            theDeviceTranslator.writeToDevice(kAlarmDelayId.toString(), (Integer) convertedValue);
        } catch (Exception any) {
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            } else if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            }
            throw new CommunicationException(any);
        }

        // Verify the write to the device
        if (!isUPSDataCurrent(kObjectId, aValue) && M11Debug.Development) {
            // This check only logs. A mismatch does not stop the update or change the success
            // flag.
            M11Debug.log("Expected value not yet written to UPS: " + aValue.toString());
        }

        // Force update of the data to reflect reality, retrying up to three times
        for (int i = 0; i < 3; i++) {
            // Makes up to three update attempts, pausing 50 ms after each failure. If all fail,
            // the error is dropped and the returned change carries the old cached value, which may
            // still be null.
            try {
                updateData();
            } catch (Exception e) {
                try {
                    Thread.sleep(50);
                } catch (Exception ignore) {
                }
                continue;
            }
            break;
        }

        // Return a data change event
        aChange = new DataChange(anObjectId, theCachedValue);
        // Set the success flag in the SetResult object
        aResult.setSuccessful(true);

        // Success is reported whenever the write did not throw, even if the re-read did not
        // confirm the new value.
        return aChange;
    }

    /**
     * Helper method to convert the display-friendly value to the M11 value. This involves setting the appropriate bit
     * in the bitmask according to the status desired by the user.
     */
    private Object convertToMicroLink(Object aValue) throws InvalidValueException, InvalidObjectIdException,
            CommunicationException {

        // Read-modify-write: the current bitfield is read from the device, one of bits 0 and 1 is
        // set and the other cleared, and all other low bits are kept.
        Integer bitmaskToSelectAudibleEnabledBit = new Integer(kEnabledBitmask);
        Integer bitmaskToSelectAudibleDisabledBit = new Integer(kDisabledBitmask);
        // These 16-bit masks also clear every bit above bit 15, so only the low 16 bits of the
        // device value survive a write.
        Integer bitmaskToDeselectAudibleEnabledBit = new Integer(0xFFFE); // 1111 1111 1111 1110
        Integer bitmaskToDeselectAudibleDisabledBit = new Integer(0xFFFD);// 1111 1111 1111 1101

        Integer convertedBitfield = null;

        // Validate the input
        if ((aValue == null) || (!(aValue instanceof String))) {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm not present " + aValue);
            }
            throw new InvalidValueException();
        }

        IUsageData userInterfaceSetting_BF = null;
        try {
            userInterfaceSetting_BF = theDeviceTranslator.queryDevice(kAlarmDelayId.toString());
        } catch (Exception any) {
            // propagate the error message up the line
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any.getMessage(), any);
            }
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any.getMessage(), any);
            }
            throw new CommunicationException(any.getMessage(), any);
        }

        // Update the current bitfield according to the requested value
        String m11String = (String) aValue;
        if (m11String.equals(kEnabledM11Value)) {
            // Example: with device value 0x000A and "0" requested, 0x000A | 0x0001 = 0x000B, then
            // 0x000B & 0xFFFD = 0x0009.
            convertedBitfield = new Integer(
                    userInterfaceSetting_BF.toInteger().intValue() | bitmaskToSelectAudibleEnabledBit.intValue());// Selects
                                                                                                                 // Audible
                                                                                                                 // Enabled
                                                                                                                 // bit.
            convertedBitfield = new Integer(convertedBitfield.intValue() & bitmaskToDeselectAudibleDisabledBit.intValue());// Deselects
                                                                                                                          // Audible
                                                                                                                          // Disabled
                                                                                                                          // bit.
        } else if (m11String.equals(kDisabledM11Value)) {
            // Example: with device value 0x0009 and "N" requested, 0x0009 | 0x0002 = 0x000B, then
            // 0x000B & 0xFFFE = 0x000A.
            convertedBitfield = new Integer(
                    userInterfaceSetting_BF.toInteger().intValue() | bitmaskToSelectAudibleDisabledBit.intValue());// Selects
                                                                                                                   // Audible
                                                                                                                   // Disabled
                                                                                                                   // bit.
            convertedBitfield = new Integer(convertedBitfield.intValue() & bitmaskToDeselectAudibleEnabledBit.intValue());// Deselects
                                                                                                                          // Audible
                                                                                                                          // Enabled
                                                                                                                          // bit.
        } else {
            if (M11Debug.Development) {
                M11Debug.log("CompositeAudibleAlarm validate audible alarm failed " + aValue);
            }
            // Any other string is rejected before anything is written to the device.
            throw new InvalidValueException();
        }
        return convertedBitfield;
    }

    /**
     * Implements interface method for updater object to advance the state of this data object, if a change in data has
     * taken place.
     */
    public Vector updateData() throws InvalidValueException, com.meldevo.m11.arch.CommunicationException {
        GetResult result = null;
        Vector changes = null;

        try {
            // Request the most recent valid data
            result = getNonCachedData(kAlarmDelayId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException wontHappen) {
            // Eat this error since we know the error will never occur since the OID of this
            // data object is defined in the class
        }

        // Validate and extract the new value
        String newValue = (String) result.getValue();

        if (M11Debug.Development) {
            M11Debug.log(">> " + newValue);
        }

        // See if the new value is different from the cached one
        if (null == theCachedValue || !theCachedValue.equals(newValue)) {
            // Assign new value to the cache
            theCachedValue = newValue;

            // Create a change vector to notify subscribers
            changes = new Vector();
            changes.addElement(new DataChange(kAlarmDelayId, theCachedValue));
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        // Null when the setting is unchanged. Otherwise the change is published under the alarm
        // delay OID and the composite OID, which read the same value.
        return changes;
    }
}
