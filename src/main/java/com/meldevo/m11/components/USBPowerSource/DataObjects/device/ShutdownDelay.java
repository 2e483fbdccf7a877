/*
 * Keeps the device's shutdown delay as a cached string, limited to the values the device
 * translator lists as allowed, with any zero spelling treated as disallowed. updateData reads
 * through getNonCachedData, and setData writes through the translator and then refreshes. When the
 * device reports a disallowed value, getNonCachedData writes the first allowed value back via
 * setData, sends an InvalidShutdownDelay event to the power source and returns the replacement.
 * That write re-enters getNonCachedData through updateData, and theReplacing is the shared flag
 * that stops the nested read from replacing again.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.EventFormatter;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.IndependentPowerSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.config.InvalidShutdownDelay;

import java.util.Vector;

public class ShutdownDelay 
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    // Constructors
    public ShutdownDelay(
        IDeviceTranslator aDeviceTranslator,
        IndependentPowerSource aPowerSource)
    {
        // The power source is used only to send the InvalidShutdownDelay event after a
        // replacement.
        theDeviceTranslator = aDeviceTranslator;
        thePowerSource = aPowerSource;
        theAvailableValues = new Vector();
        theDisallowedValues = new Vector();
        // If the allowed-value lookup throws, theAvailableValues stays empty, and every device
        // value then fails validateValue.
        try
        {
            theAvailableValues = theDeviceTranslator.getAllowedValues(kObjectId.toString());
        }
        catch (Exception ignore) {}
        // A zero delay is never offered and is treated as disallowed
        theAvailableValues.remove(new String("0"));
        // Vector.remove matches by equals, so these new String instances remove equal entries:
        // allowed ["000","030","060"] becomes ["030","060"].
        theAvailableValues.remove(new String("00"));
        theAvailableValues.remove(new String("000"));
        // The zero spellings are kept here so isDisallowedValue can tell a zero from an unknown
        // reply.
        theDisallowedValues.add(new String("0"));
        theDisallowedValues.add(new String("00"));
        theDisallowedValues.add(new String("000"));
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }    
    
    // IReadableDataObject
    public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("ShutdownDelay invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
                
        // Type 0 gives the cached string, 1 its availability, 2 a copy of the filtered allowed
        // list, 3 a NumberFormatter; other types return an error result.
        switch (aGetType)
        {
            case 0:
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
                // Vector.clone returns a new Vector, so callers cannot add or remove entries in
                // the list this object validates against.
                result.setValue(theAvailableValues.clone());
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
    
    // IUpdatableDataObject
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("ShutdownDelay invalid oid exception");
            throw new InvalidObjectIdException();
        }        

        GetResult result = new GetResult();
        String newValue = null;
        
        try
        {
            // A null reply makes toString throw inside the try, so it is reported as a
            // CommunicationException like any other failure that is not an invalid value or
            // invalid object id.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString()).toString();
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
        // A reply counts as valid only if it appears in the filtered allowed list, so a zero
        // spelling always lands in this branch.
        if (!validateValue(newValue))
        {
            // Replace a disallowed device value with the first allowed one and report it
            if (!theReplacing && isDisallowedValue(newValue) && theAvailableValues.size() > 1)
            {
                SetResult set_result = new SetResult();
                // The raw zero is cached first, so the nested refresh inside setData compares the
                // replacement against it, stores it and reports the change.
                theCachedValue = newValue;
                // Since the constructor removed the zero spellings, the first entry is normally
                // chosen: a device reply of "000" with allowed ["030","060"] writes "030".
                for (int i = 0; i < theAvailableValues.size(); i++)
                {
                    String next_value = theAvailableValues.elementAt(i).toString();
                    if (!isDisallowedValue(next_value))
                    {
                        newValue = next_value;
                        break;
                    }
                }
                // Set before setData and cleared in finally, so an exception from the write cannot
                // leave replacement switched off for later reads.
                theReplacing = true;
                try
                {
                    // setData refreshes through updateData, which calls this method again. That
                    // nested read does not attempt the replacement a second time.
                    setData(com.meldevo.m11.ds.powersource.configuration.ShutdownDelay.kOid, newValue, set_result);
                }
                catch (Exception any)
                {
                    set_result.setSuccessful(false);
                }
                finally
                {
                    theReplacing = false;
                }
                // Success here means setData's device write did not throw; the event is then sent
                // and the replacement is returned as this read's value.
                if (set_result.wasSuccessful())
                {
                    Event invalid_value = new Event(
                            InvalidShutdownDelay.kOid,
                            EventFormatter.getEventFormatter());
                        thePowerSource.sendEvent(invalid_value);
                        result.setValue(newValue);
                    return result;
                }
                else
                {
                    // A failed write returns an error result, which updateData turns into
                    // InvalidValueException.
                    result.setError();
                    return result;
                }
            }
            else if (M11Debug.Development)
            {
                M11Debug.log(M11Debug.kSeverityDevelopment, "ShutdownDelay unknown response " + newValue);
            }
            result.setError();
        }
        else
        {
            result.setValue(newValue);
        }
        return result;
    }
    
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        DataChange aChange = null;
        
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("ShutdownDelay invalid oid exception");
            throw new InvalidObjectIdException();
        }
        // A null SetResult is refused as an invalid value; otherwise only a non-null String is
        // passed to the device.
        if (null != aResult)
        {
            if ((null == aValue) || !(aValue instanceof String))
            {
                DEBUG.Trace("ShutdownDelay invalid value exception");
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
                // Each failed refresh, including a nested read that finds the device still at a
                // disallowed value, waits 50 ms; three failures end the loop, and the cache keeps
                // its earlier contents.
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

            // The change and the successful flag follow from the write alone, using whatever the
            // refresh attempts left in the cache.
            aChange = new DataChange(kObjectId, theCachedValue);
            aResult.setSuccessful(true);
        }
        else
        {
            DEBUG.Trace("ShutdownDelay invalid value exception");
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
        
        // When a replacement happened inside getNonCachedData, the nested refresh has already
        // cached it, so this outer comparison finds no change and returns null.
        String newValue = (String)result.getValue();
        if ((null == theCachedValue) || !theCachedValue.equals(newValue))
        {            
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }
        return changes;
    }
    
    private boolean validateValue(String aValue)
    {
        if (M11Debug.Invocations)
        {
            M11Debug.enter(this);
        }
        
        boolean ret_value = true;
        // Null or any string not in the filtered allowed list is invalid, which includes every
        // zero spelling.
        if (aValue == null || theAvailableValues.indexOf(aValue) == -1)
        {
            ret_value = false;
        }
        
        if (M11Debug.Invocations)
        {
            M11Debug.exit(this);
        }

        return ret_value;
    }
    
    private boolean isDisallowedValue(String aValue)
    {
        if (M11Debug.Invocations)
        {
            M11Debug.enter(this);
        }
        
        boolean ret_value = false;
        // Matches the three zero spellings exactly, so a reply such as "0000" counts as unknown,
        // not disallowed.
        if (aValue != null && theDisallowedValues.indexOf(aValue) != -1)
        {
            ret_value = true;
        }
        
        if (M11Debug.Invocations)
        {
            M11Debug.exit(this);
        }

        return ret_value;
    }
        
    // Attributes
    private IDeviceTranslator theDeviceTranslator;
    private IndependentPowerSource thePowerSource; 
    private String theCachedValue;
    /**
     * True only while getNonCachedData is writing a replacement, so the read nested inside that
     * write cannot start a second one.
     */
    private boolean theReplacing = false;
    /**
     * Allowed delays from the translator with the zero spellings removed; it is filled once in the
     * constructor and never refreshed.
     */
    private Vector theAvailableValues;
    private Vector theDisallowedValues;
    
    // Constants
    private final static String kDataObjectName = "ShutdownDelay";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.ShutdownDelay.kOid;  

}
