package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * This component provides information about The reason of the input line
 * failure.
 * 
 */
public class InputLineFailCause extends BaseDataObject implements
        IReadableDataObject, IUpdatableDataObject {

    private IDeviceTranslator theDeviceTranslator;
    /**
     * Holds the one-letter cause code from convertToComponentFormat. It stays null until the first
     * successful updateData, and getData uses that null to report the value as not available.
     */
    private String theCachedValue;
    private final static String kDataObjectName = "InputLineFailCause";
    private final static ObjectId kObjectId = 
        com.meldevo.m11.ds.powersource.input.InputLineFailCause.kOid;

    // the values returned from the MicroLink response
    public static final int kMLSystemInitialization = 0;
    /**
     * Raw cause numbers as the device reports them. Only 1, 2, 3, 4, 9 and 12 get their own letter
     * in convertToComponentFormat; every other number, listed here or not, becomes "O".
     */
    public static final int kMLHighInputVoltage = 1;
    public static final int kMLLowInputVoltage = 2;
    public static final int kMLDistortedInput = 3;
    public static final int kMLRapidChangeOfInputVoltage = 4;
    public static final int kMLHighInputFrequency = 5;
    public static final int kMLLowInputFrequency = 6;
    public static final int kMLFreqAndOrPhaseDifference = 7;
    public static final int kMLAcceptableInput = 8;
    public static final int kMLAutomaticTest = 9;
    public static final int kMLTestEnded = 10;
    public static final int kMLLocalUICommand = 11;
    public static final int kMLProtocolCommand = 12;
    public static final int kMLLowBatteryVoltage = 13;
    public static final int kMLGeneralError = 14;
    public static final int kMLPowerSystemError = 15;
    public static final int kMLBatterySystemError = 16;
    public static final int kMLErrorCleared = 17;
    public static final int kMLAutomaticRestart = 18;
    public static final int kMLDistortedInverterOutput = 19;
    public static final int kMLInverterOutputAcceptable = 20;
    public static final int kMLEPOInterface = 21;
    public static final int kMLInputPhaseDeltaOutOfRange = 22;
    public static final int kMLInputNeutralNotConnected = 23;
    public static final int kMLATSTransfer = 24;

    /**
     * Construct a new instance.
     * 
     * @param aDeviceTranslator
     *            the device translator.
     */
    public InputLineFailCause(IDeviceTranslator aDeviceTranslator) {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * Retrieve cached data by specified oid.
     * 
     * @param anObjectId
     *            - the specified object ID.
     * @param aGetType
     *            - the type of request used for returning the appropriate
     *            value.
     * @throws InvalidObjectIdException
     *             if object ID is not supported by this object.
     * @throws NotInitializedException
     *             if data is requested before initial data retrieval completed.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("InputLineFailCause invalid oid exception");
            }
            throw new InvalidObjectIdException();
        } else {
            GetResult result = new GetResult();
            // Get type 1 reports only whether a value is cached, 3 returns a formatter bound to
            // this object, and 0 returns the cached code itself. Any other type comes back as an
            // error result, not an exception.
            switch (aGetType) {
                case 1: {
                    result.setValue(theCachedValue == null ? kNotAvailable
                            : kAvailable);
                    break;
                }
                case 3: {
                    result.setValue(new TranslatingFormatter(this));
                    break;
                }
                case 0: {
                    // Asking for the value before any successful update throws instead of
                    // returning a null value.
                    if (theCachedValue == null) {
                        throw new NotInitializedException();
                    } else {
                        result.setValue(theCachedValue);
                    }
                    break;
                }
                default: {
                    result.setError();
                    break;
                }
            }
            return result;
        }
    }

    /**
     * Retrieve fresh value of data by specified oid. Updated value overwrites
     * the previous cached data.
     * 
     * @param anObjectId
     *            the specified object ID.
     * @return GetResult object that encapsulates requested data.
     * @throws InvalidObjectIdException
     *             if object ID is not supported by this object.
     * @throws CommunicationException
     *             in case of failure during communication with device.
     * @throws InvalidValueException
     *             if no data available.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
            InvalidValueException {
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("InputLineFailCause invalid oid exception");
            }
            throw new InvalidObjectIdException();
        } else {
            // This method never writes theCachedValue. Only updateData stores what it returns.
            GetResult result = new GetResult();
            IUsageData newValue = null;
            try {
                // Any exception from the query is rewrapped. InvalidValueException and
                // InvalidObjectIdException keep their type, and everything else, including runtime
                // exceptions, becomes a CommunicationException.
                newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
            } catch (Exception any) {
                if (any instanceof InvalidValueException) {
                    throw new InvalidValueException(any);
                } else if (any instanceof InvalidObjectIdException) {
                    throw new InvalidObjectIdException(any);
                } else {
                    throw new CommunicationException(any);
                }
            }
            // A null or empty reading is rejected here, so convertToComponentFormat's own fallback
            // for such readings is never reached from this path.
            if (newValue != null && newValue.isDataPresent()) {
                String convertedValue = convertToComponentFormat(newValue);
                result.setValue(convertedValue);
                return result;
            } else {
                if (M11Debug.Development) {
                    M11Debug.log("InputLineFailCause not present " + newValue);
                }
                throw new InvalidValueException();
            }
        }
    }

    /**
     * Retrieves updated object's data from data source, performs check of
     * changes with previously cached data, and updates cache with new data.
     * Returns the collection of changes in form of <code>DataChange</code>
     * elements. Exceptions thrown: CommunicationException - if, during update,
     * the data source fails to send notification or communicate with hardware
     * layer. InvalidValueException - if data is invalid or not available
     * 
     * @return collection of changes in form of <code>DataChange</code> elements
     * @throws InvalidValueException
     *             - if data is invalid or not available.
     * @throws CommunicationException
     *             - of database update failed.
     */
    public Vector updateData() throws InvalidValueException,
            CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try {
            // This is the only place the cache is refreshed. Any InvalidValueException or
            // CommunicationException propagates and leaves the old cached code unchanged.
            result = getNonCachedData(kObjectId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException e) {
            // won't happen
        }
        String newValue = (String)result.getValue();
        // The first successful read always counts as a change because the cache starts null. After
        // that, a change is reported only when the letter differs, so two different raw causes
        // that both map to "O" produce no change.
        if (theCachedValue == null || !theCachedValue.equals(newValue)) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        // Null, not an empty Vector, means nothing changed. A change is reported as a single
        // DataChange.
        return changes;
    }

    /**
     * Given the value from the UPS that represents the reason for the power
     * failure, convert it to the corresponding code value that represents the
     * failure type.
     * 
     * @param aValue
     *            the value from the UPS
     * @return the code indicating the reason.
     */
    private String convertToComponentFormat(IUsageData aValue) {

        // Status starts at 0, so a reading with no usable number is treated like system
        // initialization and yields "O".
        int status = 0;
        String result = "O"; // assume other

        if (aValue != null && aValue.isDataPresent()) {
            // The Integer form wins when both are present. A Long is narrowed with intValue, which
            // keeps only the low 32 bits, so 4294967297 becomes 1 and maps to "H".
            if (aValue.toInteger() != null)
                status = aValue.toInteger().intValue();
            else if (aValue.toLong() != null)
                status = aValue.toLong().intValue();
        }

        switch (status) {
            // These explicit cases give the same result as the default. They only record that
            // these causes map to "O" deliberately.
            case kMLSystemInitialization:
            case kMLPowerSystemError:
            case kMLBatterySystemError:
            case kMLEPOInterface:
                // these are generic error codes
                result = "O";
                break;
            case kMLHighInputVoltage:
                result = "H";
                break;
            case kMLLowInputVoltage:
                result = "L";
                break;
            case kMLDistortedInput:
                result = "T";
                break;
            case kMLRapidChangeOfInputVoltage:
                result = "R";
                break;
            case kMLAutomaticTest:
                result = "S";
                break;
            case kMLProtocolCommand:
                result = "K";
                break;
            default:
                result = "O";
                break;
        }
        return result;

    }
}
