/*
 * Keeps the bypass upper transfer limit in sync with the device. updateData reads it through the
 * device translator, converts and validates it with one HighTransferVoltageVC, and caches the
 * resulting string, reporting a DataChange only when it differs from the cache. getData answers
 * from that cache, so updateData must succeed once before a type-0 read stops throwing
 * NotInitializedException. setData writes an integer to the device, then re-reads it through
 * updateData so the cache follows the write. Every public entry point rejects any ObjectId other
 * than UpperBypassLimit.kOid with InvalidObjectIdException.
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
import com.meldevo.m11.components.MicroLinkPowerSource.utils.HighTransferVoltageVC;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.bypass.UpperBypassLimit;

import java.util.Vector;

public class BypassHighVoltageTransfer extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject {

    // Delegate - only run time set
    private IDeviceTranslator theDeviceTranslator;
    private IPowerSourceDataSource thePowerSource;
    private IConverter theConverter;
    /**
     * theValidator and theConverter hold the same HighTransferVoltageVC as theValidatorConverter,
     * so they are three views of one object.
     */
    private IValidator theValidator;
    private HighTransferVoltageVC theValidatorConverter;

    // Static/Final
    private static final String kDataObjectName = "Bypass High Voltage Transfer";
    /**
     * The single OID this object serves; its string form is also the key passed to the device
     * translator for both reads and writes.
     */
    private static final ObjectId kObjectId = UpperBypassLimit.kOid;

    // Run time
    private String theCachedValue;

    public BypassHighVoltageTransfer(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource) {
        super();

        thePowerSource = aPowerSource;

        // Put the delegate in place
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);

        // One instance acts as validator, converter and allowed-value source, so refreshing it in
        // getNonCachedData updates all three roles at once.
        theValidatorConverter = new HighTransferVoltageVC(theDeviceTranslator, kObjectId);
        theValidator = theValidatorConverter;
        theConverter = theValidatorConverter;

    }

    /**
     * Never contacts the device. Type 0 returns the cached string, 1 an availability flag, 2 the
     * allowed values and 3 a NumberFormatter over this object; any other type comes back as a
     * result marked as an error rather than an exception.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException {
        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("Bypass High Voltage Transfer invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch (aGetType) {
            case 0:
                // The cache stays null until the first successful updateData, so a value read
                // before then throws instead of returning null.
                if (null == theCachedValue) {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;
            case 1:
                // Unlike type 0, this case never throws and reports kNotAvailable while the cache
                // is empty.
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
     * Always goes to the device and leaves the cache alone; updateData relies on it for each fresh
     * reading.
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException,
        InvalidValueException {
        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("Bypass High Voltage Transfer invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        IUsageData newValue = null;

        try {
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        } catch (Exception any) {
            // Translator failures are re-wrapped by type: InvalidValueException and
            // InvalidObjectIdException keep their kind, and anything else, such as a runtime
            // exception, surfaces as CommunicationException.
            if (any instanceof InvalidValueException) {
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException) {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }

        // A null reply and a reply with no data present both end in InvalidValueException.
        if (newValue != null && newValue.isDataPresent()) {
            // Make sure our allowed values are up to date
            theValidatorConverter.updateData();

            // Conversion and validation run after the allowed-value refresh, so validateValue
            // checks against the refreshed set, and a rejected value throws instead of reaching
            // the cache.
            Object convertedValue = theConverter.convertToComponentFormat(newValue);
            if (theValidator.validateValue(convertedValue)) {
                result.setValue(convertedValue);
                return result;
            } else {
                if (M11Debug.Development) {
                    M11Debug.log("Bypass High Voltage Transfer validate failed " + newValue);
                }
                throw new InvalidValueException();
            }
        } else {
            if (M11Debug.Development) {
                M11Debug.log("Bypass High Voltage Transfer not present " + newValue);
            }
            throw new InvalidValueException();
        }
    }

    /**
     * Accepts only a non-null String value together with a non-null SetResult; anything else
     * throws InvalidValueException before the device is touched.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException,
        CommunicationException, InvalidValueException {
        DataChange aChange = null;

        if (!this.supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("Bypass High Voltage Transfer invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        if (null != aResult && null != aValue && aValue instanceof String) {
            try {
                // The string is parsed with new Integer, so "230" is written as 230. A non-numeric
                // string such as "abc" throws NumberFormatException inside this try and so leaves
                // as CommunicationException.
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
                // Each failed updateData waits 50 ms before the next attempt. The first success
                // breaks out, and after three failures the loop ends without rethrowing.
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

            // The DataChange carries the value cached after the re-read rather than aValue itself.
            aChange = new DataChange(kObjectId, (Object) theCachedValue);
            aResult.setSuccessful(true);
            return aChange;

        } else {
            if (M11Debug.Development) {
                M11Debug.log("Bypass High Voltage Transfer invalid value exception");
            }
            throw new InvalidValueException();
        }
    }

    /**
     * Returns null when the device value equals the cache. It returns a Vector holding one
     * DataChange when the value differs or the cache was empty. With an empty cache, a read of
     * "240" caches "240" and yields one change; a second read of "240" then returns null.
     */
    public Vector updateData() throws InvalidValueException, CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try {
            // kObjectId is the OID registered in the constructor, so the InvalidObjectIdException
            // catch below is not expected to run.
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
            // Replacing the cache here is what lets later getData type-0 reads succeed and gives
            // setData the re-read value.
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return changes;
    }
}
