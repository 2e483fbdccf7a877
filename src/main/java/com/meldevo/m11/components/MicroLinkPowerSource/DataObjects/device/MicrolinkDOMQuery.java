package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObjectParam;
import com.meldevo.m11.debug.DEBUG;

/**
 * Parameterised read-only object. A query string is passed to the translator's queryDOM and the
 * String[] result is returned; nothing is cached.
 */
public class MicrolinkDOMQuery extends BaseDataObject implements
    IReadableDataObjectParam
{
    private IDeviceTranslator theDeviceTranslator; // Reference to Device
    // translator

    private static final String kDataObjectName = "MicrolinkDOMQuery";
    private static final ObjectId  kObjectId = com.meldevo.m11.ds.powersource.microlink.MicrolinkDOMQuery.kOid;

    // /////////////////////////////////////////////////////////////
    // Contstructor
    // /////////////////////////////////////////////////////////////
    public MicrolinkDOMQuery(IDeviceTranslator aDeviceTranslator,
            IPowerSourceDataSource aPowerSource)
    {
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic( true );
        addSupportedOid( kObjectId );
    }

    // /////////////////////////////////////////////////////////////
    // Methods for Readable interface
    // /////////////////////////////////////////////////////////////
    /**
     * Returns data associated with the OID. Plain data requests are not
     * supported; use the parameterised getData instead.
     * 
     * @param anObjectId
     *            The Oid of the data object
     * @param aGetType
     *            The kind of data requested
     * @exception InvalidObjectIdException
     * @return GetResult - contains the DataObject's data
     * @throws NotInitializedException
     */
    public GetResult getData( ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
            NotInitializedException
    {
        // Declarations
        GetResult res = null;

        // Unsupported oid? Throw exception
        if ( !supportsOid(anObjectId) )
        {
            DEBUG.Trace("MicrolinkDOMQuery invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Return object that represents this get request
        res = new GetResult();

        // Process request
        switch (aGetType)
        {
        // Plain reads are rejected with InvalidObjectIdException, the same exception an unknown
        // oid gets.
        case 0: // plain data is not supported
            throw new InvalidObjectIdException();

        // Always reports available, without checking the device.
        case 1: // availability
            res.setValue ( kAvailable );
            break;

        case 3: // format object
            res.setValue(new SimpleFormatter(this));
            break;
        default:
            res.setError();
            break;
        }

        // return result
        return res;
    }

    /**
     * Runs the given DOM query string on the device and returns the result
     * lines.
     */
    public GetResult getData( ObjectId anObjectId, Object anObject ) throws InvalidObjectIdException,
            NotInitializedException
    {
        // A null or non-String parameter is rejected with InvalidObjectIdException even when the
        // oid is supported.
        if (supportsOid(anObjectId)  && (anObject instanceof String  ))
        {
            // Return object that represents this get request
            GetResult res = new GetResult();
            String [] query_result = theDeviceTranslator.queryDOM( (String ) anObject );
            // The array from queryDOM is stored as returned, with no conversion or validation.
            res.setValue( query_result);
            return res;
        }else
        {
            DEBUG.Trace("MicrolinkDOMQuery invalid oid exception");
            throw new InvalidObjectIdException();
        }
    }

    /**
     * Not supported for this object; always returns null.
     * 
     * @param anObjectId
     *            The Oid of the data object
     * @exception com.meldevo.m11.arch.InvalidObjectIdException
     * @return GetResult - always null
     */
    @Override
    public GetResult getNonCachedData(ObjectId anObjectId)
    throws InvalidObjectIdException, CommunicationException,
    InvalidValueException
    {
        // Callers get null, not a GetResult carrying an error, so they must check for null before
        // using the result.
        return null;
    }

}
