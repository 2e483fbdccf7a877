/*
 * Data object registered under the name "StateDataObject" that keeps a power source reference but
 * answers no object ids: both read methods always throw InvalidObjectIdException, and change
 * notifications return null.
 */
package com.meldevo.m11.components.USBPowerSource;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IIndependentPowerSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;

import java.util.Vector;

public class StateDataObject extends BaseDataObject implements IStateDataObject, IReadableDataObject
{

    /**
     * Handed to setDataObjectName by the constructor.
     */
    private String     kDataObjectName = "StateDataObject";

    private IIndependentPowerSource thePowerSource;

    private String     theCachedValue;
    private StateDataObject( IIndependentPowerSource aPowerSource )
    {
        thePowerSource = aPowerSource;

        setDataObjectName( kDataObjectName );
    }
    /**
     * Returns null for every notification, so callers never get a list back from this object.
     */
    public Vector dataChangeNotify( ObjectId anObjectId, Object newObj )
    {
        return null;
    }
    /**
     * Rejects every object id whatever the query level; getNonCachedData below does the same.
     */
    public GetResult getData( ObjectId anObjectId, int aQueryLevel ) throws InvalidObjectIdException, NotInitializedException
    {
        throw new  InvalidObjectIdException();
    }
    public GetResult getNonCachedData( ObjectId anObjectId ) throws InvalidObjectIdException,
    CommunicationException
    {
        throw new  InvalidObjectIdException();
    }
}

// end of StateDataObject class
