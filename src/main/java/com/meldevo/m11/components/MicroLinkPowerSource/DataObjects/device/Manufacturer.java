package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.StringValidator;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

/**
 * Identification data object whose value is a fixed string, not a device reading.
 */
public class Manufacturer
    extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    private IDeviceTranslator theDeviceTranslator; // Reference to Device translator
    private String theCachedValue; // Cached value

    private IValidator theValidator; // Reference to validator

    private static final String                 kDataObjectName = "Manufacturer";
    private static final ObjectId               kObjectId = com.meldevo.m11.ds.powersource.identification.Manufacturer.kOid;
    private static final String                 kExpectedReturnString = "Example Devices Inc.";

    // /////////////////////////////////////////////////////////////
    // Contstructor
    // /////////////////////////////////////////////////////////////
    public Manufacturer(IDeviceTranslator aDeviceTranslator)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(false);

        // Add additional OIDs
        addSupportedOid( kObjectId );

        // Instatiate special Validator/Cvverter for just this object
        theValidator = new StringValidator(8, 0, 0, kExpectedReturnString);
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
            DEBUG.Trace("Manufacturer invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Return object that represents this get request
        res = new GetResult();

        // Process request
        switch (aGetType)
        {
        // Throws until updateData has run once. After that the constant is always cached.
        case 0: // cached value
            // Fail if no data is present
            if ( null == theCachedValue )
            {
                throw new NotInitializedException();
            }

            // Set result with our value
            res.setValue( theCachedValue );
            break;
        case 1: // availability
            res.setValue ( null == theCachedValue ?
                           kNotAvailable :
                           kAvailable );
            break;

        // Return SimpleFormatter object instead of a string to the client
        case 3: // format object
            res.setValue(new SimpleFormatter(this));
            break;
        // There is no allowed-values case, so type 2 yields an error result here.
        default:
            res.setError();
            break;
        }

        // return result
        return res;
    }

    /**
     * Returns the fixed manufacturer name; the device is not queried.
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
            DEBUG.Trace("Manufacturer invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Return object that represents this get request
        res = new GetResult();

        // The device translator is never queried. Every read returns the constant
        // kExpectedReturnString, so this method cannot fail with a communication or value error.
        res.setValue(new String(kExpectedReturnString));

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
        String newValue;
        Vector aVector = null;

        try
        {
            // kObjectId is registered in the constructor, so InvalidObjectIdException is not
            // expected here.
            aResult = getNonCachedData(kObjectId);

            // Abort if we had errors
            if (aResult.hasError())
                throw new InvalidValueException();

        }
        catch (InvalidObjectIdException wontHappen)
        {
        }

        // Compare new value with cached data
        newValue = (String) aResult.getValue();
        // Because the value is constant, only the first updateData call finds a difference and
        // returns a DataChange; later calls return null. equals compares content, so the fresh
        // String instance from getNonCachedData does not count as a change.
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
