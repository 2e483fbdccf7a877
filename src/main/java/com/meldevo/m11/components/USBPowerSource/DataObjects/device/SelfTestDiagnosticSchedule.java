/*
 * Exposes one device setting, held as a string under the AutomaticBatteryTest object id, as a
 * cached data object that can be read, refreshed from the device and written. updateData pulls the
 * current string through getNonCachedData, which asks the device translator, and stores it in
 * theCachedValue. getData answers only from that cache and from the translator's allowed-value
 * list, so it never reads the device value itself. setData writes through the translator and then
 * calls updateData, so the cache follows what the device reports after the write.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.configuration.AutomaticBatteryTest;

import java.util.Vector;

public class SelfTestDiagnosticSchedule 
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    // Constructors
    public SelfTestDiagnosticSchedule(IDeviceTranslator aDeviceTranslator)
    {
        // Every read, write and allowed-value lookup goes through this translator, with
        // kObjectId.toString() as the key.
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }    
    
    // IReadableDataObject
    public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
    {
        // Only the single object id registered in the constructor is accepted; any other id is
        // rejected before the cache or the device is touched.
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("SelfTestDiagnosticSchedule invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
                
        // aGetType picks the answer: 0 the cached string, 1 an availability flag, 2 the allowed
        // values, 3 a TranslatingFormatter bound to this object; any other number gives a result
        // marked as an error instead of an exception.
        switch (aGetType)
        {
            case 0:
                // Reading the value before any refresh has succeeded throws
                // NotInitializedException, while type 1 reports the same state as not available.
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:
                result.setValue((null == theCachedValue ? kNotAvailable : kAvailable));
                break;
                
            case 2:
                // The allowed values are asked of the translator on each call and are not kept
                // here.
                result.setValue(theDeviceTranslator.getAllowedValues(kObjectId.toString()));
                break;
                
            case 3:
                result.setValue(new TranslatingFormatter(this));
                break;
                
            default:
                result.setError();
                break;
        }
        
        return result;        
    }
    
    // IUpdatableDataObject
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("SelfTestDiagnosticSchedule invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object newValue = null;
                            
        try
        {
            // Failures are rethrown wrapped: invalid value and invalid object id keep their type,
            // and anything else, runtime exceptions included, becomes a CommunicationException.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any)
        {
            if (any instanceof InvalidValueException)
            {
                throw new InvalidValueException(any);
            }
            if (any instanceof InvalidObjectIdException)
            {
                throw new InvalidObjectIdException(any);
            }
            throw new CommunicationException(any);
        }
        
        // A null reply also fails this check, so a missing device value surfaces as
        // InvalidValueException and is never cached.
        if (!(newValue instanceof String))
        {
            DEBUG.Trace("SelfTestDiagnosticSchedule invalid type " + newValue);
            throw new InvalidValueException();
        }
        result.setValue(newValue);
        return result;
    }
    
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        DataChange aChange = null;

        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("SelfTestDiagnosticSchedule invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // A null SetResult counts as an invalid request and nothing is written; otherwise the
        // value must be a non-null String before it reaches the device.
        if (null != aResult)
        {
            if ((null == aValue) || !(aValue instanceof String))
            {
                DEBUG.Trace("SelfTestDiagnosticSchedule invalid value exception");
                throw new InvalidValueException();
            }
            
            try
            {
                theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
            }
            catch (Exception any)
            {
                if (any instanceof InvalidObjectIdException)
                {
                    throw new InvalidObjectIdException(any);
                }
                if (any instanceof InvalidValueException)
                {
                    throw new InvalidValueException(any);
                }
                throw new CommunicationException(any);
            }

            // Refresh the cached value, retrying a few times
            for (int attempt = 0; attempt < 3; attempt++)
            {
                // Each failed refresh is followed by a 50 ms sleep, and the loop stops at the
                // first success, so a write is followed by at most three device reads. If all
                // three fail, the exception is dropped and theCachedValue keeps its earlier
                // contents.
                try
                {
                    updateData();
                    break;
                }
                catch (Exception any)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (Exception ignore) {}
                }    
            }

            // The change and the successful flag are produced whenever the write did not throw,
            // and carry the cache contents as left by the refresh attempts.
            aChange = new DataChange(kObjectId, theCachedValue);
            aResult.setSuccessful(true);
        }
        else
        {
            DEBUG.Trace("SelfTestDiagnosticSchedule invalid value exception");
            throw new InvalidValueException();
        }
        return aChange;
    }
    
    public Vector updateData()
    throws InvalidValueException, CommunicationException
    {
        GetResult result = null;
        Vector changes = null;
        
        try
        {
            result = getNonCachedData(kObjectId);
            if (result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {}
        
        // Returns null when the device string equals the cache and a one-element Vector when it
        // differs: cache "A" and device "B" stores "B" and reports one change, and a second call
        // with the device still at "B" returns null.
        String newValue = (String)result.getValue();
        if ((null == theCachedValue) || !theCachedValue.equals(newValue))
        {            
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return changes;
    }
    
    // Attributes
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Null until the first successful updateData; after that it is replaced only by a differing
     * device string.
     */
    private String theCachedValue;
    
    // Constants
    private final static String kDataObjectName = "SelfTestDiagnosticSchedule";
    private static final ObjectId kObjectId = AutomaticBatteryTest.kOid;  
}
