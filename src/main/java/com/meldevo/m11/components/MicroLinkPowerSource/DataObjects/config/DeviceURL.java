package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.communication.CommunicationType;
import com.meldevo.m11.ds.powersource.communication.serial.ComPort;
import com.meldevo.m11.ds.powersource.communication.usb.USBId;

import java.util.Vector;

/**
 * Provides the device information for the power source.  To provide
 * the device information to the client, retrieves the Device URL from
 * the information stored in persistent storage.  The object IDs
 * supported include the Device URL, the communication type, a COM port
 * and USB Device ID.
 * Methods:
 *  constructor
 *  public synchronized GetResult getData(ObjectId anObjectId, int aGetType)
 *      throws InvalidObjectIdException, NotInitializedException
 *  public synchronized GetResult getNonCachedData(ObjectId anObjectId)
 *      throws InvalidObjectIdException, CommunicationException,
 *             InvalidValueException
 *  public synchronized DataChange setData(ObjectId anObjectId, Object aValue,
 *                                         SetResult aResult)
 *      throws InvalidObjectIdException, CommunicationException,
 *             InvalidValueException
 *  private boolean verifyValue(String aValue)
 *  private String makeUSBURL(String aDeviceId)
 *  private String makeRS232URL(String aComPort, int aProtocol)
 *
 */
public class DeviceURL extends BaseDataObject
                       implements IReadableDataObject, IWritableDataObject {
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Null until first loaded or set. The communication type, COM port and USB ID are all parsed
     * from this one URL string.
     */
    private String theCachedValue;
    /**
     * Allowed values for the COM port Object ID. It is filled only when getData loads the cache,
     * and setData does not change it.
     */
    private Vector theComPortAllowedValues;

    /** name of the data object */
    private static final String kDataObjectName = "DeviceURL";
    /** Object ID for this data object */
    private static final ObjectId kObjectId =
                        com.meldevo.m11.ds.powersource.device.DeviceURL.kOid;
    /** Object ID for the communication type */
    private static final ObjectId kComTypeId = CommunicationType.kOid;
    /** Object ID for the COM port */
    private static final ObjectId kComPortId = ComPort.kOid;
    /** Key to the configuration setting for this component */
    private static final String kConfigurationKey = kDataObjectName;
    private static final String kDefaultValue = "";

    /**
     * Constructs the object.  Adds the object Ids that are supported to
     * the list of supported Object IDs.
     * @param aConfiguration provides the permanent storage and component ID
     */
    public DeviceURL(IConfiguration aConfiguration) {
        // set up the object
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = aConfiguration.getComponentId();
        theComPortAllowedValues = new Vector();
        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
        addSupportedOid(kComTypeId);
        addSupportedOid(kComPortId);
        // Four Object IDs share one stored URL. Only the Device URL is stored; the others are
        // derived from it.
        addSupportedOid(USBId.kOid);
    }

    /**
     * Gets data from this data object based on the Object ID and the type.
     *
     * @param anObjectId the Object ID of the data to return
     * @param aGetType the type of data access desired.
     * @return a GetResult containing the desired data.
     * @throws InvalidObjectIdException when an invalid Object ID is passed as
     *  a parameter, or when the Object ID is valid but not supported.
     * @throws NotInitializedException when some other data object has not yet been
     *  initialized and thus the data object being accessed here depends on
     *  that uninitialized data for its processing.
     */
    public synchronized GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
            case 0: // cached value
                if (theCachedValue == null) {
                    try {
                        result = getNonCachedData(kObjectId);
                        theCachedValue = (String)result.getValue();
                        // For an RS232 URL the COM port is recorded; for any other URL it is the
                        // USB ID, which is empty unless the URL is USB.
                        if (isRS232(theCachedValue)) {
                            theComPortAllowedValues.addElement(
                                                getCOMPort(theCachedValue));
                        } else {
                            theComPortAllowedValues.addElement(
                                                getUSBId(theCachedValue));
                        }
                    } catch (Exception wontHappen) {
                        // ignore the exception
                    }
                }

                // A request for the Device URL itself gets the cached URL. The other Object IDs are
                // recomputed from the cached URL on every call.
                if (!anObjectId.equals(kObjectId)) {
                    if (anObjectId.equals(kComTypeId)) {
                        int tmp = 0; // unknown
                        // USB is tested first. A URL of neither type, or a null cache, gives 0.
                        if (isUSB(theCachedValue)) {
                            tmp = 3; // USB
                        } else if (isRS232(theCachedValue)) {
                            tmp = 1; // RS232
                        }
                        result.setValue(new Integer(tmp));
                    } else if (anObjectId.equals(kComPortId) &&
                               isRS232(theCachedValue)) {
                        result.setValue(getCOMPort(theCachedValue));
                    } else if (anObjectId.equals(USBId.kOid) &&
                               isUSB(theCachedValue)) {
                        result.setValue(getUSBId(theCachedValue));
                    } else {
                        if (M11Debug.Development) {
                            M11Debug.log(kDataObjectName +
                                         " invalid oid exception");
                        }
                        // Also reached for a supported COM port or USB ID Object ID whose type
                        // does not match the cached URL, e.g. asking for the COM port while the
                        // URL starts with USB.
                        throw new InvalidObjectIdException();
                    }
                } else {
                    result.setValue(theCachedValue);
                }
                // getValue is declared to throw CommunicationException. Catching it keeps debug
                // logging from failing the read.
                try {
                    if (M11Debug.Development) {
                        M11Debug.log(kDataObjectName + " " +
                                     anObjectId.toString() + " " +
                                     result.getValue().toString());
                    }
                } catch (CommunicationException e) {
                    // logging only, ignore
                }
                break;
            case 1: // availability of the cached value
                result.setValue(null == theCachedValue ?
                                    kNotAvailable :
                                    kAvailable);
                break;
            case 2: // allowed values
                // Only the COM port has an allowed-values list. Every other Object ID gets an
                // error result.
                if (anObjectId.equals(kComPortId)) {
                    result.setValue(theComPortAllowedValues);
                } else {
                    result.setError();
                }
                break;
            case 3: // formatter
                result.setValue(new SimpleFormatter(this));
                break;
            default:
                result.setError();
                break;
        }
        return result;
    }

    /**
     * Gets the data from the data object without referencing the cache.
     *
     * @param anObjectId the Object ID of the data to return
     * @return a GetResult with the desired data.
     * @throws InvalidObjectIdException when the Object ID is not the
     *  Device URL Object ID.
     * @throws CommunicationException declared by the interface.
     * @throws InvalidValueException declared by the interface; an invalid
     *  stored value is replaced by the default value instead.
     */
    @Override
    public synchronized GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
                   InvalidValueException {
        // Only the Device URL Object ID is read here, and null is rejected explicitly. The derived
        // Object IDs are computed in getData.
        if (null == anObjectId || !anObjectId.equals(kObjectId)) {
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        String new_value = kDefaultValue;
        try {
            new_value = (String)thePermanentStorage.readData(theComponentId,
                                                             kConfigurationKey);
            // A stored URL of unknown type, or an RS232 URL without a COM port, is replaced by the
            // default.
            if (!verifyValue(new_value))
                new_value = kDefaultValue;
        } catch (StorageEntryException useDefault) {
            // okay, use the default value
        }

        result.setValue(new_value);
        return result;
    }

    /**
     * Sets the data in this data object based on the value.
     *
     * @param anObjectId the Object ID of the data to set
     * @param aValue the value to set
     * @param aResult information about the result of the change is stored
     *  in this structure
     * @throws InvalidObjectIdException when an invalid Object ID is passed as
     *  a parameter, or when the Object ID is valid but not supported.
     * @throws CommunicationException declared by the interface.
     * @throws InvalidValueException when the value or the result structure
     *  is missing, or the value is not acceptable.
     */
    public synchronized DataChange setData(ObjectId anObjectId, Object aValue,
                                           SetResult aResult)
            throws InvalidObjectIdException, CommunicationException,
                   InvalidValueException {
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // These null checks come before the branches below, which all cast aValue.
        if (null == aResult || null == aValue) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " value parameter exception");
            }
            throw new InvalidValueException();
        }

        // First determine the new value for the device URL string
        String newValue = "";
        DataChange aDataChange = null;

        // Setting the Device URL replaces the whole string. Setting the USB ID or COM port
        // rebuilds the URL around the new part and keeps the current type.
        if (anObjectId.equals(kObjectId)) {
            if (!(aValue instanceof String)) {
                if (M11Debug.Development) {
                    M11Debug.log(kDataObjectName + " value exception");
                }
                throw new InvalidValueException();
            }
            newValue = (String)aValue;
        } else if (anObjectId.equals(USBId.kOid) &&
                   isUSB(theCachedValue)) {
            if (!(aValue instanceof String)) {
                if (M11Debug.Development) {
                    M11Debug.log(kDataObjectName + " value exception");
                }
                throw new InvalidValueException();
            }
            newValue = makeUSBURL((String)aValue);
        } else if (anObjectId.equals(kComPortId) &&
                   isRS232(theCachedValue)) {
            if (!(aValue instanceof String)) {
                if (M11Debug.Development) {
                    M11Debug.log(kDataObjectName + " value exception");
                }
                throw new InvalidValueException();
            }
            newValue = makeRS232URL((String)aValue,
                                    getRS232Signaling(theCachedValue));
        } else {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " oid exception");
            }
            // Also reached when the cache is null or of the other type, so a USB ID or COM port
            // cannot be set before the URL has that type.
            throw new InvalidObjectIdException();
        }

        if (!verifyValue(newValue)) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " Verification failed");
            }
            throw new InvalidValueException();
        }

        try {
            // Written only when the URL changed. The DataChange carries the Object ID that was
            // set, which may be the COM port or USB ID rather than the Device URL.
            if (null == theCachedValue || !newValue.equals(theCachedValue)) {
                thePermanentStorage.writeData(theComponentId, kConfigurationKey,
                                              newValue);
                theCachedValue = newValue;
                aDataChange = new DataChange(anObjectId, theCachedValue);
            }
            aResult.setSuccessful(true);
        } catch (StorageEntryException e) {
            if (M11Debug.Development) {
                M11Debug.log(kDataObjectName + " Storage Entry Exception");
            }
            aResult.setSuccessful(false);
        }
        return aDataChange;
    }

    /**
     * Determines whether the value can be used by the power source.
     *
     * @param aValue the string to test
     * @return true if the value is acceptable, else false
     */
    private boolean verifyValue(String aValue) {
        // Any USB URL is accepted whatever follows the type. An RS232 URL needs a non-empty COM
        // port. Any other type, including a string without a colon or null, is rejected.
        boolean result = true;
        if (!isUSB(aValue)) {
            if (isRS232(aValue)) {
                if (getCOMPort(aValue).equals("")) {
                    result = false;
                }
            } else {
                // add additional communication types on this line
                result = false;
            }
        }
        return result;
    }

    /**
     * Given a USB Device ID, generates a device URL for this device.  The
     * device URL is of the form: "USB://localhost:aDeviceId"
     * @param aDeviceId a String containing the USB Device ID
     * @return a String containing the USB resource URL.
     */
    private String makeUSBURL(String aDeviceId) {
        return "USB://localhost:" + aDeviceId;
    }

    /**
     * Given a COM port reference, generates a device URL for this device.  The
     * device URL is of the form: "RS232://localhost:aComPort:smart"
     * @param aComPort a String containing the COM port number
     * @param aProtocol the type of protocol allowed. smart/simple signaling
     * @return a string containing the RS232 resource URL.
     */
    private String makeRS232URL(String aComPort, int aProtocol) {
        String result = "RS232://localhost:" + aComPort;
        // 4 and 1 match the codes returned by getRS232Signaling. Any other value, such as 0, gives
        // a URL with no suffix.
        if (aProtocol == 4) { // simple signaling
            result += ":simple";
        } else if (aProtocol == 1) { // smart signaling
            result += ":smart";
        }
        return result;
    }

    /**
     * A static method that can be called by other methods to automatically
     * determine if the device is or is not a USB connected device.
     * @param aDeviceURL the device URL to test
     * @return true when the device URL string is of the type USB://
     */
    public static boolean isUSB(String aDeviceURL) {
        String kUSBmatch = "USB";
        return (0 == getCommType(aDeviceURL).compareToIgnoreCase(kUSBmatch));
    }

    /**
     * A static method that can be called by other methods to automatically
     * determine if the device is or is not a RS232 connected device.
     *
     * @param aDeviceURL the device URL to test
     * @return true when the device URL string is of the type RS232://
     */
    public static boolean isRS232(String aDeviceURL) {
        String kRS232match = "RS232";
        return (0 == getCommType(aDeviceURL).compareToIgnoreCase(kRS232match));
    }

    public static String getCommType(String aDeviceURL) {
        String result = "";
        try {
            result = aDeviceURL.substring(0,aDeviceURL.indexOf(':'));
        } catch (Exception e) {
            // no URL or no colon: no communication type
        }
        return result;
    }

    /**
     * A static method that can be called by other methods to automatically
     * determine the USB Device ID.
     * @param aDeviceURL the device URL to test
     * @return the USB Device ID
     */
    public static String getUSBId(String aDeviceURL) {
        String result = "";
        if (isUSB(aDeviceURL)) {
            int firstColon = 3;
            int secondColon = aDeviceURL.indexOf(':', firstColon + 1);
            if (-1 != secondColon) {
                result = aDeviceURL.substring(secondColon + 1);
            }
        }
        return result;
    }

    /**
     * A static method that can be called by other methods to automatically
     * determine the COM port.
     * @param aDeviceURL the String to test
     * @return the COM port
     */
    public static String getCOMPort(String aDeviceURL) {
        String result = "";
        if (isRS232(aDeviceURL)) {
            int firstColon = 5;
            int secondColon = aDeviceURL.indexOf(':', firstColon + 1);
            if (-1 != secondColon) {
                // look to see if there is anything after the COM port
                result = aDeviceURL.substring(secondColon + 1);
                int thirdColon = result.indexOf(':');
                if (-1 != thirdColon) {
                    result = result.substring(0,thirdColon);
                }
            }
        }
        return result;
    }

    /**
     * Returns 1 for a "smart" suffix and 4 for "simple", ignoring case. Anything else gives 0,
     * including non-RS232 URLs and URLs with no suffix.
     */
    public static int getRS232Signaling(String aDeviceURL) {
        String protocol = "";
        int tmp = 0; // unknown
        if (isRS232(aDeviceURL)) {
            int firstColon = 5;
            int secondColon = aDeviceURL.indexOf(':', firstColon + 1);
            if (-1 != secondColon) {
                // look to see if there is anything after the COM port
                protocol = aDeviceURL.substring(secondColon + 1);
                int thirdColon = protocol.indexOf(':');
                if (-1 != thirdColon) {
                    protocol = protocol.substring(thirdColon + 1);
                } else {
                    protocol = "";
                }
            }
        }

        if (0 == protocol.compareToIgnoreCase("smart")) {
            tmp = 1; // smart signaling
        } else if (0 == protocol.compareToIgnoreCase("simple")) {
            tmp = 4; // simple signaling
        }
        return tmp;
    }
}
