/*
 * Reads an Integer test code from the device, keeps the last one in a cache, and writes test
 * commands. updateData polls the device through getNonCachedData and reports a DataChange only
 * when the reading differs from the cache. getData answers solely from the cache, so the cached
 * get type throws NotInitializedException until an update or a write has filled it. setData writes
 * the command, then overwrites the cache with it.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.TestState;

import java.util.Vector;

/*
 * Class implements given data object. See {@link com.meldevo.m11.ds.powersource.diagnostics.TestState}
 * for datamodel .<br/>
 * Cached dynamic data object. Update triggered by update requests. <br/>
 * Read and write. The value is an Integer test code: written 0 to 3 (no test, self test,
 * calibration, abort), read 4 to 10 (see TestStateConverter). A write is reported as a change of
 * TestState to the written command, which the self test and calibration state objects act on.
 */
public class Test extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    /**
     * Performs the device reads and writes; the power source passed to the constructor is not
     * kept.
     */
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Null until the first successful update or write; while null, the availability get type
     * reports not available.
     */
    private Integer           theCachedValue;

    private static final String   kDataObjectName = "Test";
    private static final ObjectId kObjectId = TestState.kOid;

    public Test(IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("Test invalid oid exception");
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        // Get type 2 and any type above 3 fall to the default and give an error result rather than
        // an exception.
        switch (aGetType)
        {
            case 0: //cached value
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;
            case 1: //current availability state
                result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
                break;
            case 3: //value formatter
                // A new formatter is built on each request, bound to this data object.
                result.setValue(new TranslatingFormatter(this));
                break;
            default:
                result.setError();
                break;
        }
        return result;
    }

    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("Test invalid oid exception");
            throw new InvalidObjectIdException();
        }
        Object newValue = null;
        try
        {
            // Queries kObjectId, the only ObjectId this object adds as supported.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any)
        {
            // passAlong either throws a value or id exception itself or returns a
            // CommunicationException to throw here.
            throw passAlong(any);
        }
        // A null reply also fails this check and is reported as an invalid value.
        if (!(newValue instanceof Integer))
        {
            DEBUG.Trace("Test invalid type " + newValue);
            throw new InvalidValueException();
        }
        GetResult result = new GetResult();
        result.setValue(newValue);
        return result;
    }

    public Vector updateData() throws InvalidValueException, CommunicationException
    {
        Vector changes = null;
        Integer newValue = null;
        try
        {
            // A communication or value failure propagates and leaves the cache untouched.
            newValue = (Integer)getNonCachedData(kObjectId).getValue();
        }
        catch (InvalidObjectIdException wontHappen)
        {
            //kObjectId supported by this object by definition
        }
        // Example: cache 5 and the device reads 5, so null is returned; the device then reads 6,
        // the cache becomes 6 and one DataChange carrying 6 is returned.
        if (newValue != null && !newValue.equals(theCachedValue))
        {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return changes;
    }

    /**
     * Writes the command and caches it, so the next reading from the device is reported as a
     * change even when it equals the reading before the command.
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("Test invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // A null SetResult is rejected before any write, since success is recorded in it.
        if (null == aResult || !(aValue instanceof Integer))
        {
            DEBUG.Trace("Test invalid value exception");
            throw new InvalidValueException();
        }
        try
        {
            // A failure here leaves before the cache or the result change, so both keep their
            // earlier state.
            theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
        }
        catch (Exception any)
        {
            throw passAlong(any);
        }
        // Example: cache 4, write 1; the cache becomes 1, so a later reading of 4 differs and is
        // reported.
        theCachedValue = (Integer)aValue;
        aResult.setSuccessful(true);
        // The returned change carries the written value, not a device reading.
        return new DataChange(kObjectId, aValue);
    }

    /**
     * Value and id exceptions keep their type; any other failure becomes a CommunicationException.
     */
    private CommunicationException passAlong(Exception any) throws InvalidValueException, InvalidObjectIdException
    {
        // Rethrows a fresh exception of the same type built from the original.
        if (any instanceof InvalidValueException)
        {
            throw new InvalidValueException(any);
        }
        if (any instanceof InvalidObjectIdException)
        {
            throw new InvalidObjectIdException(any);
        }
        // Every other exception is returned for the caller to throw.
        return new CommunicationException(any);
    }
}
