package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Device.UsageObjects.MicroLinkBitFieldDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IValue;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.ValueValidatorConverter;
import com.meldevo.m11.debug.M11Debug;

import java.util.List;
import java.util.Vector;

/**
 * OutputVoltageSelection A Data Object which implements
 * IReadableDataObject, IUpdatableDataObject and IWritableDataObject for
 * MicroLink messages.
 */

public class OutputVoltageSelection extends BaseDataObject
    implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
    //A reference to the IDeviceTranslator for all the translation needed.
    private IDeviceTranslator theDeviceTranslator;
    // The cached value of the data object
    private String theCachedValue;
    // A reference to the IConverterLink for this Data Object.
    private IConverter theConverter;
    // A reference to the IValidationLink for this Data Object.
    private IValidator theValidator;
    // A reference to the ValueValidatorConverter for this Data Object.
    private ValueValidatorConverter theValidatorConverter;
    
    // This DataObject's name
    private static final String kDataObjectName = "OutputVoltageSelection";
    // The oid of this DataObject (Common to both M11 and MicroLink)
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.OutputVoltageSelection.kOid;

    
    //Supported input voltage ratings
    private static final long kVAC100 = 0x00000001L;
    private static final long kVAC120 = 0x00000002L;
    private static final long kVAC200 = 0x00000004L;
    private static final long kVAC208 = 0x00000008L;
    private static final long kVAC220 = 0x00000010L;
    private static final long kVAC230 = 0x00000020L;
    private static final long kVAC240 = 0x00000040L;
    private static final long kVAC220_380 = 0x00000080L;
    private static final long kVAC230_400 = 0x00000100L;
    private static final long kVAC240_415 = 0x00000200L;
    private static final long kVAC277_480 = 0x00000400L;
    private static final long kVAC110 = 0x00000800L;
    private static final long kVAC127 = 0x00001000L;
    private static final long kVACAUTO120or240 = 0x00002000L;
    private static final long kVAC120_208 = 0x00004000L;
    private static final long kVAC120_240 = 0x00008000L;
    private static final long kVAC120_200 = 0x00010000L;
    
    // Allowed MicroLink values
    Object[] microLinkValues;
    
    // Allowed M11 values
    Object[] m11Values;
    
    /* (non-Javadoc)
     * Constructor, sets up the name, the oid, whether it is dynamic and the value tables.
     */
    public OutputVoltageSelection(IDeviceTranslator aDeviceTranslator)
    {
        // Record the IDeviceTranslator for the translation to get done.
        theDeviceTranslator = aDeviceTranslator;
        // Set up this BaseDataObject for use with this Data Object's property.
        setDataObjectName(kDataObjectName);
        // Set dynamic as it can be written and can change. Must generate a change in the SD Tree
        setDynamic(true);
        // Set up the oid for the Data Object
        addSupportedOid(kObjectId);
        // Both tables are parallel and must stay in the same order and length (17 entries each).
        // Entry i of microLinkValues is the device bit for the M11 string at entry i of m11Values.
        // "120", "220", "230" and "240" each appear more than once, so an M11 string alone does
        // not name a single device bit.
        microLinkValues = new Long[] {new Long(kVAC100), new Long(kVAC120), new Long(kVAC200), new Long(kVAC208), new Long(kVAC220), new Long(kVAC230), new Long(kVAC240), new Long(kVAC220_380), new Long(kVAC230_400), new Long(kVAC240_415), new Long(kVAC277_480), new Long(kVAC110), new Long(kVAC127), new Long(kVACAUTO120or240), new Long(kVAC120_208), new Long(kVAC120_240), new Long(kVAC120_200)};
        m11Values = new String[] {"100", "120", "200", "208", "220",
                "230", "240", "220", "230", "240", "277", "110", "127", "120",
                "120", "120", "120"};
        // One ValueValidatorConverter serves as both validator and converter, so validation and
        // conversion always use the same two tables.
        theValidatorConverter = new ValueValidatorConverter(m11Values, microLinkValues);
        theValidator = theValidatorConverter;
        theConverter = theValidatorConverter;
    }
    
    /* (non-Javadoc)
     * Returns the cached value, its availability, the allowed values or a formatter depending on the get type.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException,
        NotInitializedException
    {
        // Only kObjectId is registered in the constructor, so any other oid is rejected here
        // before the cache or the device is touched.
        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("OutputVoltageSelection invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();
        switch (aGetType)
        {
        // theCachedValue stays null until the first successful updateData, so a plain get fails
        // until the device has been read once.
        case 0:
            // Check if there is a cached value.
            if (null == theCachedValue)
            {
                // Currently, cached value is not yet initialized
                // throw NotInitializedxception.
                throw new NotInitializedException();
            }
            else
            {
                // Set the cached value into the result.
                result.setValue(theCachedValue);
            }
            break;
        case 1:
            // if cache is null, set availablity property to not_available
            result.setValue((null == theCachedValue) ? kNotAvailable
                : kAvailable);
            break;
        case 2:
            // If the descriptor is not a MicroLinkBitFieldDescriptor, an empty vector is returned
            // rather than an error.
            Vector<String> allowedValues = new Vector<String>();
            try {
                IUsageDescriptor usageDescriptor = theDeviceTranslator.getUsageDescriptor(kObjectId.toString());
                    if(usageDescriptor instanceof MicroLinkBitFieldDescriptor) {
                        MicroLinkBitFieldDescriptor bitfieldDescriptor = (MicroLinkBitFieldDescriptor)usageDescriptor;
                    
                        List<IValue> allowedValuesList = bitfieldDescriptor.getValueList();
                        long currentIndex;
                        
                         // Loop through the list of allowed values returned from the usage descriptor
                        for(int i = 0; i < allowedValuesList.size(); i++) {
                            IValue currentValue = allowedValuesList.get(i);
                            // Get the index of the specific value
                            currentIndex = 0x00000001 << currentValue.getIndex();
                            // If the index matches a bit value supported by the unit, add the corresponding value
                            // to the list.
                            if((bitfieldDescriptor.getMask() & currentIndex) == currentIndex) {
                                allowedValues.add(m11Values[currentValue.getIndex()].toString());
                            }
                        }
                    }
                    // Set the value into the result and return that.
                    result.setValue(allowedValues);
            } catch (Exception e) {
                if (M11Debug.Development)
                {
                    M11Debug.log("Exception while building allowed values list: " + e.getMessage());
                }
            }
            break;
        case 3:
            // Get a formatter and add that to the result along with the availablity of the data.
            result.setValue(new NumberFormatter(this));
            break;
        default:
            // Get type 2 (allowed values) is supported here. Any type other than 0 to 3 is marked
            // as an error rather than thrown.
            result.setError();
            break;
        }
        
        return result;
    }

    /* (non-Javadoc)
     * Get data not cached determined by theValidator and theConverter.
     */
    @Override
    public GetResult getNonCachedData(final ObjectId anObjectId)
        throws InvalidObjectIdException,
        CommunicationException,
        InvalidValueException
    {
        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("OutputVoltageSelection invalid oid exception");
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
            // InvalidValueException and InvalidObjectIdException keep their category when
            // rewrapped. Every other failure from the translator is reported as a
            // CommunicationException.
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
        // A null reply and a reply without data are treated the same and reported as an invalid
        // value.
        if (null != newValue && newValue.isDataPresent())
        {
            Object convertedValue = theConverter.convertToComponentFormat(newValue);
            // Validation runs on the converted value, so a device value not found in the tables is
            // rejected here instead of being cached.
            if (theValidator.validateValue(convertedValue))
            {
                // Set the Object result to the converted value.
                result.setValue(convertedValue);
            }
            else
            {
                if (M11Debug.Development)
                {
                    M11Debug.log("OutputVoltageSelection validate failed " + newValue);
                }
                throw new InvalidValueException();
            }
        }
        else
        {
            if (M11Debug.Development)
            {
                M11Debug.log("OutputVoltageSelection not present " + newValue);
            }
            throw new InvalidValueException();
        }
        // Return the result
        return result;
    }

    /* (non-Javadoc)
     * Method to allow insetting the data from M11.
     */
    public DataChange setData(final ObjectId anObjectId, 
        final Object aValue, SetResult aResult)
        throws InvalidObjectIdException,
        CommunicationException,
        InvalidValueException
    {
        DataChange aChange = null;
        if (!supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log("OutputVoltageSelection invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        // Only a non-null String with a non-null aResult is accepted. Anything else throws
        // InvalidValueException without writing to the device.
        if ((null != aResult) && (null != aValue) && (aValue instanceof String))
        {
            //Convert the value.
            Object deviceValue = findSupportedDeviceValue(aValue);
            if (null == deviceValue)
            {
                deviceValue = theConverter.convertToDeviceFormat(aValue);
            }
            // Nothing is written unless the converter produced a Long device value.
            if (deviceValue instanceof Long)
            {
                try{
                    // Write the value passed to the device.
                    this.theDeviceTranslator.writeToDevice(kObjectId.toString(), (Long)deviceValue);
                } catch(Exception any){
                    if (any instanceof InvalidObjectIdException)
                    {
                        throw new InvalidObjectIdException(any);
                    }
                    if (any instanceof InvalidValueException)
                    {
                        throw new InvalidValueException(any);
                    }
                    throw new CommunicationException(any);
                }
                // Check if UPS has the desired value.
                if(!isUPSDataCurrent(kObjectId, aValue)){
                    if (M11Debug.Development) {
                        M11Debug.log("Expected value not yet written to UPS: " + aValue.toString());
                    }
                }
                // Up to three refreshes, with a 50 ms sleep after each failure, so at most about
                // 150 ms of waiting. After three failures no exception is raised and the old
                // cached value is kept.
                int i = 0;
                // Try 3 times
                while(i < 3){
                    try {
                        // Updating of the data will real in the UPS's value which will be set into our cache.
                        updateData();
                    } catch (Exception e) {
                        // This must have failed. So we sleep for 50ms and give it another try.
                        try {
                            Thread.sleep(50);
                        } catch (Exception pokemon) {
                        }
                        i += 1;
                        continue;
                    }
                    break;
                }
                // Make aChange the value that has been cached. (should be the value presented by the update earlier.)
                aChange = new DataChange(kObjectId, this.theCachedValue);
            }
            else
            {
                throw new InvalidValueException( "convertToDeviceFormat did not return a java.lang.Long");
            }
            // Success means only that writeToDevice returned without throwing. It does not depend
            // on the refresh above.
            aResult.setSuccessful(true);
        }
        else
        {
            if (M11Debug.Development)
            {
                M11Debug.log("OutputVoltageSelection invalid value exception");
            }
            throw new InvalidValueException();
        }
        return aChange;
    }

    /* (non-Javadoc)
     * Returns the first device bit for the M11 string that the unit supports, or null.
     */
    private Long findSupportedDeviceValue(Object aValue)
    {
        try {
            IUsageDescriptor usageDescriptor = theDeviceTranslator.getUsageDescriptor(kObjectId.toString());
            if (usageDescriptor instanceof MicroLinkBitFieldDescriptor) {
                long mask = ((MicroLinkBitFieldDescriptor)usageDescriptor).getMask();
                for (int i = 0; i < m11Values.length; i++) {
                    long bit = ((Long)microLinkValues[i]).longValue();
                    if (m11Values[i].equals(aValue) && (mask & bit) == bit) {
                        return (Long)microLinkValues[i];
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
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
        String newValue = (String)result.getValue();
        if (M11Debug.Development)
        {
        M11Debug.log(newValue);
         }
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
