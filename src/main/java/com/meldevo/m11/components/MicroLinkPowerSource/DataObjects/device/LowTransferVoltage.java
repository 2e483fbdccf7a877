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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.LowTransferVoltageVC;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Configuration data object for the low transfer voltage. It reads the device value and caches it
 * as a String, and it writes new values to the device as integers.
 */
public class LowTransferVoltage
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    private IDeviceTranslator theDeviceTranslator; // Reference to Device translator
    private String theCachedValue; // Cached value

    private IConverter theConverter; // Reference to converter
    private IValidator theValidator; // Reference to validator
    private LowTransferVoltageVC theValidatorConverter; // Special combined
                                                        // validator/converter

    private static final String                 kDataObjectName = "LowTransferVoltage";
    private static final ObjectId               kObjectId = com.meldevo.m11.ds.powersource.configuration.LowTransferVoltage.kOid;

    // /////////////////////////////////////////////////////////////
    // Contstructor
    // /////////////////////////////////////////////////////////////
    public LowTransferVoltage(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);

        // Add additional OIDs
        addSupportedOid( kObjectId );
        
        // Instatiate special Validator/Cvverter for just this object
        theValidatorConverter = new LowTransferVoltageVC(theDeviceTranslator,
                kObjectId);
        // One LowTransferVoltageVC instance serves as both validator and converter. The rules that
        // accept a value and the format produced from it therefore come from the same object.
        theValidator = theValidatorConverter;
        theConverter = theValidatorConverter;
    }

    // /////////////////////////////////////////////////////////////
    // Methods for Readable interface
    // /////////////////////////////////////////////////////////////
    /**
     * Returns data associated with the OID. Object must be properly
     * initialized, else returns NotInitializedException.
     * 
     * @param anObjectId
     *            The Oid of the data object
     * @param aGetType
     *            The kind of data requested
     * @exception InvalidObjectIdException
     * @return GetResult - contains the DataObject's data
     * @throws NotInitializedException
     *             When object has no data
     */
    public GetResult getData( ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
            NotInitializedException
    {
        GetResult res = null;

        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("LowTransferVoltage invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // Return object that represents this get request
        res = new GetResult();

        // Process request
        switch (aGetType)
        {
        // Throws until updateData has stored a value at least once.
        case 0: // cached value
            // Fail if no data is present
            if ( null == theCachedValue )
            {
                throw new NotInitializedException();
            }

            // Set result with our value
            res.setValue( theCachedValue );
            break;
        // Never throws; it only reports whether a value has been cached.
        case 1: // availability
            res.setValue ( null == theCachedValue ?
                           kNotAvailable :
                           kAvailable );
            break;
        // Allowed values come from the same combined validator/converter that checks reads in
        // getNonCachedData.
        case 2: // allowed values
            res.setValue(theValidatorConverter.getAllowedValues());
            break;

        // Return an NumberFormatter object
        case 3: // format object
            res.setValue(new NumberFormatter(this));
            break;
        // Unknown get types produce an error result, not an exception.
        default:
            res.setError();
            break;
        }

        // return result
        return res;
    }

    /**
     * Queries the device for the current value, converts and validates it.
     * 
     * @param anObjectId
     *            The Oid of the data object
     * @exception com.meldevo.m11.arch.InvalidObjectIdException
     * @return GetResult - contains the DataObject's data
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
            InvalidValueException
    {
        GetResult res = null;

        // Verify the oid is correct
        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("LowTransferVoltage invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // Return object that represents this get request
        res = new GetResult();

        // Declare used variables
        IUsageData newValue = null;

        // Translator failures are split three ways. InvalidValueException and
        // InvalidObjectIdException are rewrapped as the same type, and any other exception,
        // runtime ones included, becomes a CommunicationException.
        try
        {
        	newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any)
        {
            // If an InvalidValueException then rethrow
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any);

            // If an InvalidOideException then rethrow
            if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException(any);

            // If an Exception then throw CommnicationException
            throw new CommunicationException(any);
        }

        // If data is not present, throw
        if ((newValue == null) || (newValue != null ) && !(newValue.isDataPresent()))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("LowTransferVoltage not present " + newValue);
            }
            // Both a null answer and an answer without data end here as InvalidValueException.
            throw new InvalidValueException();
        }

        // Run new value through the converter, then validate
        Object subject = theConverter.convertToComponentFormat(newValue);
        // A converted value is returned only if the validator accepts it. A rejected value throws
        // InvalidValueException instead of returning an error result.
        if (theValidator.validateValue(subject))
        {
            res.setValue(subject);
        }
        else
        {
            if (M11Debug.Development)
            {
                M11Debug.log("LowTransferVoltage validate failed " + newValue);
            }
            throw new InvalidValueException();
        }
        return res;
    }

    /**
     * Attempt to set the data to the value passed in. The value may not
     * have been validated. After writing the value to the device, the
     * current device value is read back (up to 3 attempts) and returned
     * as a DataChange object.
     * 
     * @param anObjectId
     *            The Oid of the data object
     * @param aValue
     *            A version of the data to be stored that has not been
     *            validated
     * @return DataChange
     * @exception InvalidValueException
     * @exception InvalidObjectIdException
     * @exception com.meldevo.m11.arch.CommunicationException
     */
    public DataChange setData(ObjectId anObjectId, Object aValue,
            SetResult aResult) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException
    {
        DataChange aChange = null;

        // Check for correct oid
        if ( !supportsOid(anObjectId) )
        {
            // Throw exception
            if (M11Debug.Development)
            {
                M11Debug.log("LowTransferVoltage invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        // Check to see if we have a Result object, then verify value
        if ((null == aResult) || (null == aValue)
            || !(aValue instanceof String))
        {
            // Throw exception
            if (M11Debug.Development)
            {
                M11Debug.log("LowTransferVoltage invalid value exception");
            }
            throw new InvalidValueException();
        }

        // Pass thru Device translator for setting this value
        try
        {
        	// The value is parsed as a decimal integer, so "106" is written as Integer 106. A
        	// non-numeric string throws inside this try and so reaches the caller as a
        	// CommunicationException, not an InvalidValueException.
        	theDeviceTranslator.writeToDevice(kObjectId.toString(), new Integer(aValue.toString()));
        }
        catch (Exception any)
        {
            // If an InvalidObjectIdException or InvalidValueException then rethrow
            if (any instanceof InvalidObjectIdException)
                throw new InvalidObjectIdException(any);
            if (any instanceof InvalidValueException)
                throw new InvalidValueException(any);

            // If an Exception then throw CommnicationException
            throw new CommunicationException(any);
        }

        // See what was actually written to UPS
        if (!isUPSDataCurrent(kObjectId, aValue))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Expected value not yet written to UPS: "
                    + aValue.toString());
            }
        }

        // Get current value again from UPS, try 3 times then proceed anyway
        for (int i = 0; i < 3; i++)
        {
            try
            {
                updateData();
                // break from the loop if there is no exception
                break;
            }
            catch (Exception e)
            {
                // sleep for 50 ms
                try
                {
                    java.lang.Thread.sleep(50);
                }
                catch (Exception ignore)
                {
                }

                // loop if there is an exception
            }
        }

        // Create change object
        aChange = new DataChange(kObjectId, theCachedValue);
        // Success is reported whenever the write itself did not throw, whether or not the refresh
        // loop succeeded.
        aResult.setSuccessful(true);

        return aChange;
    }

    // /////////////////////////////////////////////////////////////
    // Methods for UpdatableInterface
    // /////////////////////////////////////////////////////////////
    /**
     * This methods should get data from an external data store, update
     * its state, and then return an updated version of the data in the
     * DataChane. If unable to retrieve data or update state, throw
     * InvalidValueException.
     * 
     * @throws InvalidValueException
     * @return Vector - containing DataChanges, or null if unchanged
     */
    public Vector updateData() throws InvalidValueException,
            CommunicationException
    {
        GetResult aResult = null;
        String newValue;
        Vector aVector = null;

        // Get data directly from the device
        try
        {
        	// The read goes through getNonCachedData, so conversion and validation run before the
        	// cache is touched. kObjectId is registered in the constructor, so
        	// InvalidObjectIdException is not expected here.
        	aResult = getNonCachedData(kObjectId);
        	
            // Abort if we had errors, otherwise get the new
            // value
            if (aResult.hasError())
                throw new InvalidValueException();
        }
        catch (InvalidObjectIdException wontHappen)
        {
        }
        
        // Compare new value with cached data
        newValue = (String) aResult.getValue();
        // The cast above assumes the converter produces a String for this object.
        if (M11Debug.Development)
        {
            M11Debug.log(newValue);
        }
        
        // Returns null when the device value equals the cached one. Otherwise the cache is
        // replaced and a Vector with exactly one DataChange is returned.
        if (null == theCachedValue || !theCachedValue.equals(newValue))
        {
            // Data is different or non-existant, save off new data
            theCachedValue = newValue;

            // Add to DataChange update
            aVector = new Vector();
            aVector.addElement(new DataChange(kObjectId, theCachedValue));
        }

        return aVector;
    }
}
