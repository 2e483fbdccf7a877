package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.identification.PowerSourceID;

/**
 * PowerSouceName
 * This is the name of the power source data object
 */

public class PowerSouceName extends BaseDataObject
    implements IReadableDataObject
{
    // The string that defines the protocol used by the MicroLinkPowerSource.
    private static final String kProtocol = "MicroLink";
    //The string containing the data object name.
    private static final String kDataObjectName = "PowerSouceName";
    // The object id.
    private static final ObjectId kObjectId = PowerSourceID.kOid;
    /* (non-Javadoc)
     * Set the power source name, not dynamic
     */
    public PowerSouceName()
    {
        this.setDataObjectName(kDataObjectName);
        // Not dynamic, because the value is the fixed protocol string and never changes at
        // runtime.
        this.setDynamic(false);
        this.addSupportedOid(kObjectId);
        if (M11Debug.Development)
         {
            M11Debug.log("Created PowerSouceName for MicroLinkPowerSource, protocol= " + kProtocol);
         }
    }
    
    /* (non-Javadoc)
     * Returns the protocol name, its availability or a formatter depending on the get type.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException,
        NotInitializedException
    {
        // Only PowerSourceID's oid is registered, so any other oid is rejected here.
        if (!this.supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("PowerSouceName invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        switch (aGetType)
        {
        case 0:
            // There is no adjustment in the data being sent to M11, so wrap the value.
            result.setValue(kProtocol);
            break;
        case 1:
            // Always present.
            result.setValue(kAvailable);
            break;
        case 3:
            // Get a formatter and add that to the result along with the availablity of the data.
            result.setValue(new SimpleFormatter(this));
            break;
        // Get type 2 is not supported and falls through to the error branch.
        default:
            result.setError();
            break;
        }
        
        return result;
    }

    /* (non-Javadoc)
     * Get data not cached; the protocol name is constant.
     */
    @Override
    public GetResult getNonCachedData(final ObjectId anObjectId)
        throws InvalidObjectIdException,
        CommunicationException,
        InvalidValueException
    {
        if (!this.supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("PowerSouceName invalid oid exception");
            }
            // Only the oid check can fail. No device query is made, so no communication or
            // invalid-value error is ever raised here.
            throw new InvalidObjectIdException();
        }
        // Create a new result for return
        GetResult result = new GetResult();
            // There is no adjustment in the data being sent to M11, so wrap the value.
            result.setValue(kProtocol);
        // Return the result
        return result;
    }


}
