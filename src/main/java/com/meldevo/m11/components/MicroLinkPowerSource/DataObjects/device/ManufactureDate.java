package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.DateFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.DateConverter;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;

import java.util.Date;
import java.util.Vector;

/**
 * Read-only identification data object that holds the manufacture date as a java.util.Date. It has
 * no setData.
 */
public class ManufactureDate
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    private IDeviceTranslator theDeviceTranslator; // Reference to Device translator
    private Date theCachedValue; // Cached value

    private IConverter theConverter; // Reference to converter

    private static final String                 kDataObjectName = "ManufactureDate";
    private static final ObjectId               kObjectId = com.meldevo.m11.ds.powersource.identification.ManufactureDate.kOid;

    // /////////////////////////////////////////////////////////////
    // Contstructor
    // /////////////////////////////////////////////////////////////
    public ManufactureDate(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(false);

        // Add additional OIDs
        addSupportedOid( kObjectId );

        // Converter for date values
        theConverter = new DateConverter();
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
            DEBUG.Trace("ManufactureDate invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Return object that represents this get request
        res = new GetResult();

        // Process request
        switch (aGetType)
        {
        // Throws until updateData has stored a date at least once.
        case 0: // cached value
            // Fail if no data is present
            if ( null == theCachedValue )
            {
                throw new NotInitializedException();
            }

            // Set result with our value
            res.setValue( theCachedValue );
            break;
        // Reports not available until the first successful updateData.
        case 1: // availability
            res.setValue ( null == theCachedValue ?
                           kNotAvailable :
                           kAvailable );
            break;

        // Return DateFormatter object instead of a string to the client
        case 3: // format object
            // The client receives a DateFormatter bound to this object, not a preformatted string.
            res.setValue(new DateFormatter(this));
            break;
        // There is no allowed-values case, so type 2 falls through to default and yields an error
        // result, as does any other unknown type.
        default:
            res.setError();
            break;
        }

        // return result
        return res;
    }

    /**
     * Queries the device for the current value and converts it to a Date.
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
            DEBUG.Trace("ManufactureDate invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Return object that represents this get request
        res = new GetResult();

        // Declare used variables
        IUsageData newValue = null;

        // InvalidValueException and InvalidObjectIdException from the translator are rewrapped as
        // the same type. Every other exception becomes a CommunicationException.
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
                M11Debug.log("ManufactureDate not present " + newValue);
            }
            throw new InvalidValueException();
        }

        // Run new value through the converter, then validate
        Object subject = theConverter.convertToComponentFormat(newValue);
        // This type check takes the place of a validator. Only a converter result that is a
        // java.util.Date is accepted; anything else, null included, throws InvalidValueException.
        if (subject instanceof java.util.Date)
        {
            res.setValue(subject);
        }
        else
        {
            if (M11Debug.Development)
            {
                M11Debug.log("ManufactureDate validate failed " + newValue);
            }
            throw new InvalidValueException();
        }

        return res;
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
        Date newValue;
        Vector aVector = null;

        // Get data directly from the device
        try
        {
            // kObjectId is registered in the constructor; an InvalidObjectIdException from the
            // device translator is reported as InvalidValueException.
            aResult = getNonCachedData(kObjectId);

            // Abort if we had errors
            if (aResult.hasError())
                throw new InvalidValueException();

        }
        catch (InvalidObjectIdException wontHappen)
        {
            throw new InvalidValueException(wontHappen);
        }

        // Compare new value with cached data
        newValue = (Date) aResult.getValue();
        if (M11Debug.Development)
        {
            // newValue cannot be null here, because getNonCachedData only sets Date instances.
            M11Debug.log("MANUFACTURE DATE " + newValue.toString());
        }
        
        // Date.equals compares millisecond values, so re-reading the same date returns null (no
        // change). A different date replaces the cache and returns one DataChange.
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
