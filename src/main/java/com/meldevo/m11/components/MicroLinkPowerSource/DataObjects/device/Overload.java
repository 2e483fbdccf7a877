package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Overload 
 * This is the overload data object, it is true when the unit reports an
 * output overload condition.
 */

public class Overload extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    //A reference to the IDeviceTranslator for all the translation needed.
    private IDeviceTranslator theDeviceTranslator;
    // The cached value of the data object
    private Boolean theCachedValue;
    
    // This DataObject's name
    private static final String kDataObjectName = "Overload";
    // The oid of this DataObject (Same oid for both M11 and MicroLink)
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.Overload.kOid;

    // The usage index for Output Overload
	private static long kOutputOverload = 0x00000001;
	
    /* (non-Javadoc)
     * Construct the name and the oid used to get the Overload
     */
    public Overload(IDeviceTranslator aDeviceTranslator)
    {
        //Default value.
        this.theCachedValue = Boolean.FALSE;
        // Record the IDeviceTranslator for the translation to get done.
        theDeviceTranslator = aDeviceTranslator;
        // Set up this BaseDataObject for use with this Data Object's property.
        this.setDataObjectName(kDataObjectName);
        // Set dynamic as it can change. Must generate a change in the SD Tree
        this.setDynamic(true);
        // Set up the oid for the Data Object
        this.addSupportedOid(kObjectId);
    }
    
    /* (non-Javadoc)
     * Returns the cached value, its availability or a formatter depending on the get type.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException,
        NotInitializedException
    {
        // Only kObjectId is registered, so any other oid is rejected before the cache is read.
        if (!this.supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Overload invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        switch (aGetType)
        {
        // The cache starts as FALSE in the constructor, so after construction this reports "no
        // overload" before the device has ever been read.
        case 0:
            // Check if there is a cached value.
            if (null == this.theCachedValue)
            {
                // Currently, cached value is not yet initialized
                // throw NotInitializedxception.
                throw new NotInitializedException();
            }
            else
            {
                // Set the cached value into the result.
                result.setValue(this.theCachedValue);
            }
            break;
        case 1:
            // if cache is null, set availablity property to not_available
            result.setValue((null == this.theCachedValue) ? kNotAvailable
                : kAvailable);
            break;
        // There is no case 2, so a request for allowed values falls through to the error branch.
        case 3:
            // Get a formatter and add that to the result along with the availablity of the data.
            result.setValue(new TranslatingFormatter(this));
            break;
        default:
            result.setError();
            break;
        }
        
        return result;
    }

    /* (non-Javadoc)
     * Get data not cached, read from the overload bit of the device value.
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
                M11Debug.log("Overload invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        // Create a new result for return
        GetResult result = new GetResult();
        // Variable to hold the newly acquired value.
        IUsageData newValue = null;
        try
        {
            // Query the device and obtain the usage data from the device and put them into newValue.
            newValue = this.theDeviceTranslator.queryDevice(kObjectId.toString());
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
            // Failures other than invalid value or invalid oid are reported as communication
            // errors, so callers can tell a bad reply from a broken link.
            throw new CommunicationException(any);
        }
        if (null != newValue && newValue.isDataPresent())
        {
        	// Only bit 0x1 of the device value is tested, via kOutputOverload. Other bits in the
        	// same reply are ignored.
        	boolean boolean_result = getBooleanValue("Overload", newValue, kOutputOverload);
        	result.setValue(boolean_result);
        }
        else
        {
            if (M11Debug.Development)
            {
                M11Debug.log("Overload not present " + newValue);
            }
            // A null reply and a reply without data are both reported as an invalid value, and the
            // cached value is left unchanged.
            throw new InvalidValueException();
        }
        // Return the result
        return result;
    }
    
    /* (non-Javadoc)
     * Update the data in the Data Object.
     */
    public Vector updateData() throws InvalidValueException, CommunicationException
    {
	    GetResult result = null;
	    Vector changes = null;
            
        try
        {
            // get the data un-cached and from the device
        	result = this.getNonCachedData(kObjectId);
            // kObjectId is registered in the constructor, so the oid check inside getNonCachedData
            // passes for it.
            if (result.hasError())
            {
                throw new InvalidValueException();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {}
        // Change result to the valid format and put it into newValue.
        Boolean newValue = (Boolean)result.getValue();
         // Check if the value has changed since it was last cached.
         if (null == this.theCachedValue || !this.theCachedValue.equals(
                newValue))
         {
            // Cache the d value.
            this.theCachedValue = newValue;
            // Create a change vector.
            changes = new Vector();
            // Add the newValue in a new object change.
            changes.addElement(new DataChange(kObjectId, this.theCachedValue));
        }
        
        return changes;
    }


}
