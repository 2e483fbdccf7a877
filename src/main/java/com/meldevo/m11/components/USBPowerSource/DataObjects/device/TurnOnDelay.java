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
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

/**
 * TurnOnDelay
 * 
 * Base DataObject for the TurnOnDelay datamodel object
 * 
 */
public class TurnOnDelay
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    /**
     * Translator that serves every device read and write for this object, keyed by
     * kObjectId.toString().
     */
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Null until the first successful updateData, so get type 0 throws NotInitializedException and
     * type 1 reports kNotAvailable before then.
     */
    private String            theCachedValue;

    private static final String   kDataObjectName = "TurnOnDelay";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.TurnOnDelay.
        kOid;

    /** 
     * creates a new data object
     * 
     * 
     */
    public TurnOnDelay(IDeviceTranslator aDeviceTranslator) 
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /** 
     * returns the specified type of this transducer
     * 
     * @param    anObjectId OID of object being queried
     * @param    aGetType type of get to perform
     * 
     * @return    the actual data for the dataobject
     */
    public GetResult getData (ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("TurnOnDelay invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult  result = new GetResult();

        // Get types handled here are 0 cached value, 1 availability, 2 allowed values and 3
        // formatter. Any other type returns a result marked as an error instead of throwing.
        switch (aGetType)
        {
            case 0:
                // Cached value
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }

                result.setValue(theCachedValue);
                break;

            case 1:
                // Cached state
                result.setValue((null == theCachedValue)? kNotAvailable : kAvailable);
                break;

            // Only this object answers type 2. The list of allowed values comes from the
            // translator and is not cached.
            case 2:
                // Get the stringset list of allowed values
                result.setValue(theDeviceTranslator.getAllowedValues (kObjectId.toString()));
                break;

            case 3:
                // Formatter
                result.setValue(new NumberFormatter(this));
                break;

            default:
                result.setError();
                break;
        }

        return result;
    }
    
    /** 
     * returns the specified type of this transducer
     * 
     * @param    anObjectId OID of object being queried
     * 
     * @return   the actual data from a USB device
     */
    public GetResult getNonCachedData (ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("TurnOnDelay invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object  newValue = null;

        // Translator failures come out as three types. InvalidValueException and
        // InvalidObjectIdException are wrapped in their own type, and anything else becomes a
        // CommunicationException.
        try
        {
            newValue = theDeviceTranslator.queryDevice (kObjectId.toString());
        }
        catch (Exception any)
        {
            // Determine which exception we got and remap.  Kind of ugly, but it should work.
            if (any instanceof InvalidValueException)
                throw new InvalidValueException (any);
            else if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException (any);
            else
                throw new CommunicationException (any);
        }
        
        // A null reply also fails this test, so a missing value and a wrong type both raise
        // InvalidValueException.
        if (!(newValue instanceof String))
        {
            DEBUG.Trace("TurnOnDelay invalid type " + newValue);
            throw new InvalidValueException();
        }

        // All conditions met.  Set result value.
        result.setValue (newValue);

        return result;
    }

    /** 
     * setData
     * 
     * Sets the value of the TurnOnDelay object.
     * 
     * @param    anObjectId (ObjectId) Object ID of object to set
     * @param    aValue (Object) the new value to be set
     * @param    aResult (SetResult) the result of the set operation
     * 
     * @return    the dataChange object, suitable for publishing
     */
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
        DataChange aChange = null;

        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("TurnOnDelay invalid oid exception");
            throw new InvalidObjectIdException();
        }

 		// The device is written only when aResult is present and the value is a String. Otherwise
 		// nothing is written and InvalidValueException is thrown.
 		if ((null != aResult) &&
	            (null != aValue) &&
		    (aValue instanceof String))
        {
            try
            {
                // The write must come before the read-back below, so the published change holds
                // the value the device reports after the write.
                theDeviceTranslator.writeToDevice (kObjectId.toString(), aValue);
            }
            catch (Exception any)
            {
                // Determine which exception we got and remap.  Kind of ugly, but it should work.
                if (any instanceof InvalidObjectIdException)
                    throw new InvalidObjectIdException (any);
                else if (any instanceof InvalidValueException)
                    throw new InvalidValueException (any);
                else
                    throw new CommunicationException (any);
            }
            
        	// Retry the update a few times after the write
			for (int i = 0; i < 3; ++i)
			{
				// Up to three read-back attempts, with a 50 ms pause after each failure, so a
				// write can take about 150 ms more when every attempt fails. Read-back failures
				// are swallowed and never reach the caller.
				try
				{
					// Try and feedback changes, if successful, break out of the loop.
					updateData();
					break;
				}
				catch (Exception any)
				{
					// UpdateData failed, sleep and try again later
					try
					{
						Thread.sleep(50);
					}
					catch (Exception ignore) {}
				}
			}
            // Built from the cache, not from aValue. If every read-back failed, this carries the
            // previous cached value, which may still be null.
            aChange = new DataChange(kObjectId, theCachedValue);
            // Success depends only on the write. A failed read-back does not change it.
            aResult.setSuccessful(true);
        }
        else
        {
			DEBUG.Trace("TurnOnDelay invalid value exception");
            throw new InvalidValueException();
        }

        return aChange;

    }

    /** 
     * updateData
     * 
     * updates the value of the TurnOnDelay string object
     * 
     * 
     */
    public Vector updateData()
        throws InvalidValueException, CommunicationException
    {
        GetResult  result = null;
        Vector     changes = null;

        try
        {
            // kObjectId is registered in the constructor, so the invalid OID catch below only
            // satisfies the checked exception.
            result = getNonCachedData(kObjectId);

            if (result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {
            // This can't happen
        }

        // The cast holds because getNonCachedData only ever stores a String.
        String  newValue = (String)result.getValue();

        // A change is reported only on the first read or when the value differs. When nothing
        // changed this returns null, not an empty Vector.
        if ((null == theCachedValue) || (!theCachedValue.equals(newValue)))
        {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    }
}
