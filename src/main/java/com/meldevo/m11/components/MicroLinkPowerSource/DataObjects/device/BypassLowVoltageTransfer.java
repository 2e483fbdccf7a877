/*
 * Keeps the bypass lower transfer limit in sync with the device. updateData reads it through the
 * device translator, converts and validates it with one LowTransferVoltageVC, and caches the
 * resulting string, emitting a DataChange only when it differs. getData serves that cache, so a
 * type-0 read throws NotInitializedException until updateData has succeeded once. setData writes
 * an integer to the device and re-reads it through updateData so the cache follows the write. Each
 * public entry point rejects any ObjectId other than LowerBypassLimit.kOid with
 * InvalidObjectIdException.
 */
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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.LowTransferVoltageVC;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.bypass.LowerBypassLimit;

import java.util.Vector;

public class BypassLowVoltageTransfer extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject {

    // Delegate - only run time set
    private IDeviceTranslator theDeviceTranslator;
    private IPowerSourceDataSource thePowerSource;
    private IConverter theConverter;
    /**
     * theValidator and theConverter refer to the same LowTransferVoltageVC held in
     * theValidatorConverter.
     */
    private IValidator theValidator;
    private LowTransferVoltageVC theValidatorConverter;

    // Static/Final
    private static final String kDataObjectName = "Bypass Low Voltage Transfer";
    /**
     * The single OID served here; its string form is the key given to the device translator for
     * reads and writes alike.
     */
    private static final ObjectId kObjectId = LowerBypassLimit.kOid;

    // Run time
    private String theCachedValue;

    public BypassLowVoltageTransfer(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource) {
        super();

        thePowerSource = aPowerSource;

        // Put the delegate in place
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);

        // One instance fills the validator, converter and allowed-value roles, so the refresh in
        // getNonCachedData reaches all three.
        theValidatorConverter = new LowTransferVoltageVC(theDeviceTranslator, kObjectId);
        theValidator = theValidatorConverter;
        theConverter = theValidatorConverter;

    }

    /**
     * Reads only the cache, never the device. Type 0 returns the cached string, 1 an availability
     * flag, 2 the allowed values and 3 a NumberFormatter over this object. Any other type produces
     * a result flagged as an error rather than an exception.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("Bypass Low Voltage Transfer invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
            case 0:
                // Until the first successful updateData the cache is null, so this read throws
                // rather than returning null.
                if (null == theCachedValue) {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;
            case 1:
                // This case never throws; it reports kNotAvailable while nothing is cached yet.
                result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
                break;
            case 2:
                result.setValue(theValidatorConverter.getAllowedValues());
                break;

            case 3:
                result.setValue(new NumberFormatter(this));
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }

    /**
     * Goes to the device on every call and does not touch the cache; updateData uses it for each
     * fresh reading.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException,
        InvalidValueException {
        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("Bypass Low Voltage Transfer invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        IUsageData newValue = null;

        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        } catch (Exception any) {
            // Failures from the translator are re-wrapped by type. InvalidValueException and
            // InvalidObjectIdException stay as they are, and any other exception, runtime ones
            // included, becomes CommunicationException.
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }

        // Either a null reply or one with no data present leads to InvalidValueException.
        if (newValue != null && newValue.isDataPresent()) {
            // Make sure our allowed values are up to date
            theValidatorConverter.updateData();
            // Conversion and validation follow the allowed-value refresh, so validateValue checks
            // against the refreshed set, and a rejected value throws before it can reach the
            // cache.
            Object convertedValue = theConverter.convertToComponentFormat(newValue);
            if (theValidator.validateValue(convertedValue)) {
                result.setValue(convertedValue);
                return result;
            } else {
                if (M11Debug.Development) {
                    M11Debug.log("Bypass Low Voltage Transfer validate failed " + newValue);
                }
                throw new InvalidValueException();
            }
        } else {
            if (M11Debug.Development) {
                M11Debug.log("Bypass Low Voltage Transfer not present " + newValue);
            }
            throw new InvalidValueException();
        }
    }

    /**
     * Only a non-null String value paired with a non-null SetResult gets through; anything else
     * throws InvalidValueException without writing.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException,
        CommunicationException, InvalidValueException {
        DataChange aChange = null;

        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("Bypass Low Voltage Transfer invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        if (null != aResult && null != aValue && aValue instanceof String) {
            try {
                // new Integer parses the string, so "200" is sent as 200. A non-numeric string
                // such as "x1" raises NumberFormatException inside this try and so surfaces as
                // CommunicationException.
                theDeviceTranslator.writeToDevice(kObjectId.toString(), new Integer(aValue.toString()));
            } catch (Exception any) {
                if (any instanceof InvalidObjectIdException) {
                    throw new InvalidObjectIdException(any);
                }
                if (any instanceof InvalidValueException) {
                    throw new InvalidValueException(any);
                }
                throw new CommunicationException(any);
            }

            // Re-read the value from the device, retrying up to three times
            for (int i = 0; i < 3; i++) {
                // A failed updateData sleeps 50 ms and tries again. The first success leaves the
                // loop, and three failures simply end it without an exception.
                try {
                    updateData();
                } catch (Exception any) {
                    // wait and try again
                    try {
                        Thread.sleep(50);
                    } catch (Exception aThreadException) {}
                    continue;
                }
                break;
            }

            // The DataChange holds the value cached after the re-read, not aValue.
            aChange = new DataChange(kObjectId, (Object) theCachedValue);
            aResult.setSuccessful(true);
            return aChange;

        } else {
            if (M11Debug.Development) {
                M11Debug.log("Bypass Low Voltage Transfer invalid value exception");
            }
            throw new InvalidValueException();
        }
    }

    /**
     * Returns null if the device reading equals the cache. It returns a Vector with one DataChange
     * if the reading differs or nothing was cached. Starting empty, a reading of "200" caches
     * "200" and yields one change; reading "200" again returns null.
     */
    public Vector updateData() throws InvalidValueException, CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try {
            // kObjectId is the OID added in the constructor, so the InvalidObjectIdException catch
            // below is not expected to fire.
            result = this.getNonCachedData(kObjectId);
            if (result.hasError()) {
                throw new InvalidValueException();
            }
        } catch (InvalidObjectIdException wontHappen) {}

        String newValue = (String) result.getValue();
        // Did it change?
        if (null == theCachedValue || !(theCachedValue.equals(newValue))) {
            if (M11Debug.Development) {
                M11Debug.log(newValue);
            }
            // Updating the cache here is what later getData type-0 reads and setData's returned
            // change depend on.
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return changes;
    }

}
