package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.device.SmartBoostStatus;
import com.meldevo.m11.ds.powersource.device.SmartTrimStatus;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * PowerConditioning
 * This allows the UPS to gather Power Conditioning information.
 */

public class PowerConditioning extends BaseStateDataObject
    implements IReadableDataObject, IUpdatableDataObject
{
    //A reference to the IDeviceTranslator for all the translation needed.
    private IDeviceTranslator theDeviceTranslator;
    // The cached SmartTrim value of the data object
    private Boolean theCachedTrimValue;
    // The cached SmartBoost value of the data object
    private Boolean theCachedBoostValue;
    
    // This DataObject's name
    private static final String kDataObjectName = "PowerConditioning";
    
    /**
     * One object serves two oids, and both flags come from the same device status value.
     */
    private static final ObjectId kSmartTrimId = SmartTrimStatus.kOid;
    private static final ObjectId kSmartBoostId = SmartBoostStatus.kOid;
    
    /**
     * Bit masks in that shared status value. For example, 0x60 sets both boost and trim, 0x20 sets
     * boost only, and 0x00 sets neither.
     */
    public static final int kMLIndexBoost = 0x0020;
    public static final int kMLIndexTrim = 0x0040;

    /* (non-Javadoc)
     * Constructor, sets up the name, the oids and whether it is dynamic.
     */
    public PowerConditioning(IDeviceTranslator aDeviceTranslator)
    {
    	// Default values.
        this.theCachedTrimValue = Boolean.FALSE;
        // Both flags start as FALSE, so they read as available and inactive before the first
        // device read.
        this.theCachedBoostValue = Boolean.FALSE;
        // Record the IDeviceTranslator for the translation to get done.
        theDeviceTranslator = aDeviceTranslator;
        // Set up this BaseDataObject for use with this Data Object's property.
        this.setDataObjectName(kDataObjectName);
        // Set dynamic as it can change. Must generate a change in the SD Tree
        this.setDynamic(true);
        // Set up the oid for the Data Object
        this.addSupportedOid(kSmartTrimId);
        this.addSupportedOid(kSmartBoostId);
    }
    
    /* (non-Javadoc)
     * Returns the cached trim or boost value or its availability depending on the get type.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException,
        NotInitializedException
    {
        if (!this.supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("PowerConditioning invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        Object cached_value = null;
        // Every supported oid other than kSmartTrimId is treated as boost. Adding a third oid
        // would need its own branch here.
        if (anObjectId.equals(kSmartTrimId)) {
        	cached_value = this.theCachedTrimValue;
        }
        else {
        	cached_value = this.theCachedBoostValue;
        }
        switch (aGetType)
        {
        case 0:
            // Check if there is a cached value.
            if (cached_value == null)
            {
                // Currently, cached value is not yet initialized
                // throw NotInitializedxception.
                throw new NotInitializedException();
            }
            else
            {
                // Set the cached value into the result.
                result.setValue(cached_value);
            }
            break;
        case 1:
            // if cache is null, set availablity property to not_available
            result.setValue((null == cached_value) ? kNotAvailable : kAvailable);
            break;
        // No formatter or allowed-values case exists, so get types 2 and 3 are reported as errors.
        default:
            result.setError();
            break;
        }
        
        return result;
    }

    /* (non-Javadoc)
     * Get data not cached, as the integer status value of the device.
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
                M11Debug.log("PowerConditioning invalid oid exception");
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
            newValue = this.theDeviceTranslator.queryDevice(anObjectId.toString());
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
        if (null != newValue && newValue.isDataPresent())
        {
            // Data that has no integer form is rejected, because isActiveStatus needs a non-null
            // Integer.
            if (newValue.toInteger() != null) {
              // Set the integer result value.
              result.setValue(newValue.toInteger());
             }
             else {
                if (M11Debug.Development)
                {
                    M11Debug.log("PowerConditioning validate failed " + newValue);
                }
                throw new InvalidValueException();
             }
        }
        else
        {
            if (M11Debug.Development)
            {
                M11Debug.log("PowerConditioning not present " + newValue);
            }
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
	    GetResult read_result = null;
	    Vector value_changes = null;
        Integer new_value = null;
            
        try
        {
            // get the data un-cached and from the device; boost and trim share one status value
            read_result = this.getNonCachedData(kSmartBoostId);
            new_value = (Integer)read_result.getValue();
        }
        catch (InvalidObjectIdException oidx)
        {
        	// updateData cannot declare InvalidObjectIdException, so an oid failure from the query
        	// is reported as a communication error.
        	throw new CommunicationException(oidx.getMessage(), oidx);
        }
        catch (ClassCastException ccx) {
        	// Anything other than an Integer in the result is reported as an invalid value rather
        	// than a class cast failure.
        	throw new InvalidValueException(ccx.getMessage(), ccx);
        }
        Boolean new_boost_val = isActiveStatus(kMLIndexBoost, new_value);
        if (this.theCachedBoostValue == null || !this.theCachedBoostValue.equals(new_boost_val))
         {
            // Cache the d value.
            this.theCachedBoostValue =  new_boost_val;
         	// The vector is created only when a flag changes. The method returns null when neither
         	// changed, and boost always comes before trim when both change.
         	if (value_changes == null) {
                // Create a change vector.
                value_changes = new Vector();
            }
            value_changes.addElement(new DataChange(kSmartBoostId, this.theCachedBoostValue));
        	if (M11Debug.Development)
        	{
            	M11Debug.log("Boost changed " + this.theCachedBoostValue.toString());
        	}
        	if (OEMDebug.OEM)
        	{
            	OEMDebug.log("Boost changed " + this.theCachedBoostValue.toString());
        	}
        } 
        Boolean new_trim_val = isActiveStatus(kMLIndexTrim, new_value);
        if (this.theCachedTrimValue == null || !this.theCachedTrimValue.equals(new_trim_val))
         {
            // Cache the d value.
            this.theCachedTrimValue =  new_trim_val;
         	if (value_changes == null) {
                // Create a change vector.
                value_changes = new Vector();
            }
            value_changes.addElement(new DataChange(kSmartTrimId, this.theCachedTrimValue));
        	if (M11Debug.Development)
        	{
            	M11Debug.log("Trim changed " + this.theCachedTrimValue.toString());
        	}
        	if (OEMDebug.OEM)
        	{
            	OEMDebug.log("Trim changed " + this.theCachedTrimValue.toString());
        	}
         }
         
        return value_changes;
    }

    /**
     * Returns TRUE when any bit of the mask is set in aValue. For example, mask 0x40 with value
     * 0x45 gives TRUE. aValue must not be null.
     */
    private Boolean isActiveStatus(int anUsageIndex, Integer aValue) {
         Boolean ret_val = null;
         if ((anUsageIndex & aValue.intValue()) != 0) {
           ret_val = Boolean.TRUE;
         }
         else {
           ret_val = Boolean.FALSE;
         }
        
        return ret_val;
    }

}
