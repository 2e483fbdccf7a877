/*
 * Mirrors one device setting, a whole-number turn-on delay, behind a single object id, holding the
 * last value read from the device as a string. updateData reads through getNonCachedData, which
 * asks the device translator for the value and checks it, then caches the text. getData answers
 * only from that cache, so it has nothing to return until a read has succeeded. setData writes an
 * integer to the device, then re-reads it through updateData so the cache and the returned
 * DataChange show what the device now holds.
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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Handles the microlink Turn on Delay status
 */
public class TurnOnDelay extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject,
                                                           IWritableDataObject
{
    /**
     * Used both to read and to write the setting, keyed by the object id's string form.
     */
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Stays null until the first successful updateData; getData type 0 and type 1 depend on that
     * null check.
     */
    private String theCachedValue;

    private static final String kDataObjectName = "TurnOnDelay";

    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.TurnOnDelay.kOid;

    /**
     * Constructor
     */
    public TurnOnDelay(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                                       NotInitializedException
    {

        if (!supportsOid(anObjectId))
        {
            if(M11Debug.Development) {
                M11Debug.log("TurnOnDelay invalid oid exception");
            }

            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch (aGetType)
        {
            case 0:

                // Type 0 never falls back to a device read; before any update it fails instead of
                // returning a default.
                if (null == theCachedValue)
                {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:
                // Reports availability from the cache alone, so it needs no device access and
                // never throws.
                result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
                break;

            case 2:
                // The result is left empty here, with neither a value nor the error flag set.
                M11Debug.log("!!!!!!!!!!!!Tried to get allowed values from TurnOnDelay!!!!!!!!");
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


    @Override
    public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException,
                                                                  InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            if(M11Debug.Development) {M11Debug.log("TurnOnDelay invalid oid exception");}
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        IUsageData newValue = null;

        try {
            // Every failure from the translator is rethrown as one of the three declared exception
            // types below.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any) 
        {

            // Wrapping keeps the message and the cause; any other failure, including a runtime
            // one, becomes a CommunicationException.
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any.getMessage(), any);
        	else if (any instanceof InvalidObjectIdException)
        		throw new InvalidObjectIdException(any.getMessage(), any);
        	else
        		throw new CommunicationException(any.getMessage(), any);
        }
        
        // A value passes only if it is present, has a string form and lies from 0 to 1800
        // inclusive. For example 1800 is accepted, while 1801 and -1 each end in an
        // InvalidValueException.
        if ((newValue == null) || (!newValue.isDataPresent()))
        {
            if(M11Debug.Critical) {M11Debug.log("TurnOnDelay not present " + newValue);}
            throw new InvalidValueException();
        }
        else if ((newValue.toString() == null))
        {
            if(M11Debug.Development) {
                M11Debug.log("TurnOnDelay null " + newValue);
            }
            throw new InvalidValueException();
        }
        else if ((newValue.toInteger().intValue() >= 1801) || (newValue.toInteger().intValue() <= -1))
        {
            if(M11Debug.Critical) {M11Debug.log("TurnOnDelay validate failed " + newValue);}
            throw new InvalidValueException();
        }
        else
            result.setValue(newValue.toString());

        return result;
    }

    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException,
                                                                                            CommunicationException,
                                                                                            InvalidValueException
    {
        DataChange aChange = null;

        if (!supportsOid(anObjectId))
        {
            if(M11Debug.Development) {M11Debug.log("TurnOnDelay invalid oid exception");}
            throw new InvalidObjectIdException();
        }

        // expecting a string with an int format, else throw exception
        if ((null != aResult) && (null != aValue) && (aValue instanceof String))
        {
            // Counts re-read attempts, at most three, with a 50 ms pause after each failed one.
            int i=0;

            try {
                // A string that is not an integer, such as "abc", fails here and is reported as a
                // CommunicationException, because it is neither of the two rethrown types.
                theDeviceTranslator.writeToDevice(kObjectId.toString(), new Integer(aValue.toString()));
            } 
            catch (Exception any) 
            {
                // An InvalidValueException is checked second, so each of the two expected types
                // keeps its own kind when rethrown.
                if (any instanceof InvalidObjectIdException)
                    throw new InvalidObjectIdException (any);
                if (any instanceof InvalidValueException)
                    throw new InvalidValueException (any);
                else
                    throw new CommunicationException ();

            }
            // re-read the written value, retrying up to three times
            while (i<3) {
              try {
                 // A successful re-read ends the loop at once; its errors are caught and never
                 // reach the caller.
                 updateData();
                 break;
              } catch (Exception any) {
                try {
                  Thread.sleep(50);
                } catch (Exception handledAbove) {}
              }
              i++;
            }
            // Carries whatever the cache holds after the retries, which is the last value read if
            // all three re-reads failed.
            aChange = new DataChange(kObjectId, theCachedValue);
            // Success is set once the write call has returned, whatever the outcome of the
            // re-reads.
            aResult.setSuccessful(true);
            return aChange;

        }
        else
        {
            if(M11Debug.Development) {M11Debug.log("TurnOnDelay invalid value exception");}
            throw new InvalidValueException();
        }

    }

    /**
     * Returns null when the device value equals the cache, or a Vector with one DataChange when it
     * differs. For example, a cache of "30" and a read of "45" give one change holding "45".
     */
    public Vector updateData() throws InvalidValueException, CommunicationException
    {
        GetResult result = null;
        Vector changes = null;

        try
        {
            result = getNonCachedData(kObjectId);
            // Turns an error flag into the same exception that a failed validation throws.
            if (result.hasError())
            {
              throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {
            // the own oid is always supported
        }

        String newValue = (String) result.getValue();

        // On the first read the cache is null, so the value always counts as a change.
        if ((null == theCachedValue) || (!theCachedValue.equals(newValue)))
        {
            theCachedValue = newValue;
            changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return changes;
    }
}
