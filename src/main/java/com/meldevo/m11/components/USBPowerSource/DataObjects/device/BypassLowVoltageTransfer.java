package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.bypass.LowerBypassLimit;

import java.util.Vector;

/**
 * Object for reading the bypass lower limit allowed voltage
 */
public class BypassLowVoltageTransfer extends BaseDataObject
        implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject {

    /**
     * The PowerSource device object.
     */
    private IDeviceTranslator theDeviceTranslator;

    private IPowerSourceDataSource thePowerSource;

    private final static String kDataObjectName = "Bypass Low Voltage Transfer";

    private final static ObjectId kObjectId = LowerBypassLimit.kOid;

    private String theCachedValue;

    public BypassLowVoltageTransfer(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource) {
        thePowerSource = aPowerSource;
        theDeviceTranslator = aDeviceTranslator;

        setDataObjectName(kDataObjectName);
        setDynamic(true);

        addSupportedOid(kObjectId);
    }

    /**
     * Get method returns the requested data, or requested information
     * about the data based on an ObjectId.
     *
     * @param anObjectId The requested OID
     * @param aGetType The get modifier for model access
     * @return The result of the data get
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception NotInitializedException Thrown to notify the caller that the
     * 												data for the requested OID has not been initialized,
     * 												or does not exist.
     */

    public GetResult getData(ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException {
        // Every entry point checks the OID first, so the device is only ever asked about the one
        // OID this object registered.
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("Bypass Low Voltage Transfer invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        // Get types: 0 is the raw cached value, 1 availability, 2 allowed values, 3 the formatter;
        // any other type returns an error result instead of throwing.
        switch (aGetType) {
            case 0: // raw value
                // Raw reads come only from the cache; before the first successful updateData this
                // throws rather than returning null.
                if (null == theCachedValue)
                    throw new NotInitializedException();
                result.setValue(theCachedValue);
                break;

            case 1: // availability status
                result.setValue(null == theCachedValue ?
                        kNotAvailable : kAvailable);
                break;

            case 2: // allowed values
                // Allowed values are not cached and are asked of the translator on every call.
                result.setValue(theDeviceTranslator.getAllowedValues(kObjectId.toString()));
                break;

            case 3: // formatter
                result.setValue(new NumberFormatter(this));
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }

    /**
     * getNonCachedData method returns OID data from the PowerSource device object.
     *
     * @param anObjectId The requested OID (LowerBypassLimit.kOid)
     * @return The OID data
     * @exception InvalidObjectIdException Thrown to notify the caller that the
     * 												requested ObjectId is not supported.
     * @exception CommunicationException Thrown to notify the caller that
     * 												a communications	error occurred with the PowerSource
     * 												device object for the requested OID
     * @exception InvalidValueException Thrown to notify the caller that
     *  											the value of the OID is not recognized,
     * 												or invalid
     */

    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("Bypass Low Voltage Transfer invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;
        try {
            // Whatever the translator throws is rewrapped into one of the three declared types;
            // anything that is not a value or OID error becomes a CommunicationException.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) {
            //  reformat exceptions.
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any);
            if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException(any);
            else
                throw new CommunicationException(any);
        }

        // Only a String reply is accepted, because updateData casts the value to String; null or
        // any other type is an invalid value.
        if (newValue instanceof String) {
            result.setValue(newValue);
        } else {
            DEBUG.Trace("Bypass Low Voltage Transfer invalid type " + newValue);
            throw new InvalidValueException();
        }
        return result;
    }

    /**
     * Set method sets data in an external data object based on an
     * ObjectId, and then returns a DataChange object.
     *
     * @param anObjectId The object Id to be set on the data object.
     * @param aValue The value to be set on the data object.
     * @param aResult The SetResult, used for sending attribute values, and allowed
     * 											  values change info.
     * @return DataChange The data change object for the data set
     * 												(see DataChange class)
     * @exception InvalidObjectIdException Thrown to notify the caller that the object
     * 												id is not supported by the data object.
     * @exception CommunicationException Thrown to notify the caller that
     * 												a communications	error occurred with the PowerSource
     * 												device object for the requested OID
     * @exception InvalidValueException Thrown to notify the caller that
     *  											the value of the OID is not recognized,
     * 												or invalid
     */

    public DataChange setData(ObjectId anObjectId, final Object aValue, SetResult aResult)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        DataChange aChange = null;

        if (!supportsOid(anObjectId)) {
            DEBUG.Trace("Bypass Low Voltage Transfer invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Test the value that is being sent in
        if (null == aResult || null == aValue || !(aValue instanceof String)) {
            DEBUG.Trace("Bypass Low Voltage Transfer invalid value exception");
            throw new InvalidValueException();
        }
        // Write to the PowerSource Real Data Source
        try {
            theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
        }
        catch (Exception any) {
            // Translate exceptions
            // Either oid or value exception
            if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException(any);
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any);
            throw new CommunicationException(any);
        }   //  catch

        // Re-read after the write so the cache and the returned change show what the device now
        // reports. Up to three attempts, 50 ms apart; failures are swallowed, so if all three fail
        // the change carries the previous cached value and the set is still marked successful.
        for (int i = 0; i < 3; ++i) {
            try {
                updateData();
                break;
            }
            catch (Exception any) {
                try {
                    Thread.sleep(50);
                }
                catch (Exception e) {
                }
            }
        }

        aChange = new DataChange(kObjectId, theCachedValue);

        aResult.setSuccessful(true);

        return aChange;
    }   //  setData

    public Vector updateData()
            throws InvalidValueException, CommunicationException {
        GetResult read_result = null;
        Vector changes = null;

        try {
            // Called with kObjectId, which the constructor registered, so the OID check inside
            // passes.
            read_result = getNonCachedData(kObjectId);

            if (read_result.hasError()) {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen) {

        }

        String newValue = (String) read_result.getValue();


        // A change is reported only when the reading differs from the cache; an equal reading
        // returns null, not an empty Vector.
        if (null == theCachedValue || !theCachedValue.equals(newValue)) {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    } // updateData
}
