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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.ValueValidatorConverter;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.configuration.AutomaticBatteryTest;

import java.util.Vector;

/**
 * Provides access to the SelfTestDiagnosticSchedule data object. Translation mapping is
 * done in this class between the values received from hardware and the component's string values.
 * For instance, MicroLink reports 8 as the value from hardware, which is translated to "336".
 * <p>
 * If the value obtained from the device cannot be converted, the cached value is set to OFF.
 */
public class SelfTestDiagnosticSchedule extends BaseDataObject
		implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject {
    private IDeviceTranslator              theDeviceTranslator;
    /**
     * Holds the component string ("OFF", "168" and so on), not the device number. It is null until
     * the first successful update.
     */
    private  String   theCachedValue;
    private IConverter theConverter;
    private IValidator theValidator;
    private ValueValidatorConverter theValidatorConverter;
    
  //----------------------------------------------------------------------------------------------------
  //                                      Constants
  //----------------------------------------------------------------------------------------------------
    /**
     * Data Object Name and OID
     */
    private static final String kDataObjectName = "SelfTestDiagnosticSchedule";
    private static final ObjectId kObjectId = AutomaticBatteryTest.kOid;

    /**
     * Constructor:  Sets up cached data objects and supported oids.
     * 
     * @param aDeviceTranslator
     *          The IDeviceTranslator for this data source.
     */
    public SelfTestDiagnosticSchedule (IDeviceTranslator aDeviceTranslator)
    {
        // Store the device translator 
        theDeviceTranslator = aDeviceTranslator;
        
        // First do the base data object initialization. 
        setDataObjectName(kDataObjectName);

        // //////////////////////////////////////////////////////
        // Set up the non-cached data objects.
        // //////////////////////////////////////////////////////
		setDynamic (true);
        // //////////////////////////////////////////////////////
        // Set up the supported OIDs
        // //////////////////////////////////////////////////////
        addSupportedOid (kObjectId);

        //////////////////////////////////////////////////////////
        // Create the validator converter and assign it to the various
        // objects.  This ValueValidatorConverter maps the incoming Microlink values
        // to the schedule strings
        //////////////////////////////////////////////////////////

        Object[] mlValues =      new Integer[]{new Integer(1), new Integer(2), new Integer(4), new Integer(8), new Integer(16), new Integer(32)};
        // These strings pair by position with mlValues, so both arrays must keep the same length
        // and order. For example, device 1 is "OFF", 8 is "336" and 32 is "ON336". Reordering one
        // array alone remaps the schedule without any error.
        Object[] converterValues = new String[]{"OFF", "ON", "168", "336", "ON168", "ON336"};

        // One object serves as both validator and converter, so reads, writes and the
        // allowed-values list all use the same table.
        theValidatorConverter = new ValueValidatorConverter (converterValues, mlValues);
        theValidator = (IValidator) theValidatorConverter;
        theConverter = (IConverter) theValidatorConverter;

	}

    /**
     * Retrieves data object values from the cache.  Valid GetTypes are...
     * <ul>
     * <li>0 - returns the cached value</li>
     * <li>1 - returns the status of the cached value</li>
     * <li>2 - returns the allowed values</li>
     * <li>3 - returns a formatter for the value</li>
     * </ul>
     * Any other GetType yields an error result.
     * <p>
     * If the value stored in the cache has not been set yet, an exception is thrown.
     * 
     * @param anObjectId
     *          The OID of the object in question.
     * @param aGetType
     *          The type of data to be retrieved.
     *          
     * @return
     *          A copy of the appropriate data.
     *          
     * @throws InvalidObjectIdException
     *          The Object ID is not supported by this Data Object.
     * @throws NotInitializedException
     *          The Cached value has not been set yet.
     */
    public GetResult getData (ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException
    {
        // ///////////////////////////////////////////////
        // Parameter checking
        // ///////////////////////////////////////////////
        if (!supportsOid (anObjectId))
        {
	        if (M11Debug.Development)  M11Debug.log("SelfTestDiagnosticSchedule invalid oid exception");
            throw (new InvalidObjectIdException ());
        }

        GetResult result = new GetResult ();

        // //////////////////////////////////////////////////
        // Return data based on the GetType specified.
        // //////////////////////////////////////////////////
        switch (aGetType)
        {
            case 0: // cached value
                if (null == theCachedValue)
                {
                    throw new NotInitializedException ();
                }
                result.setValue (theCachedValue);
                break;

            case 1: // cached value status
                result.setValue ((null == theCachedValue) ? kNotAvailable :
                                                            kAvailable);
                break;

            case 2: // allowed values
                // The allowed values offered to callers come from the same table that setData
                // converts through.
                result.setValue (theValidatorConverter.getAllowedValues());
                break;

            case 3: // formatter
                result.setValue (new TranslatingFormatter(this));
                break;
            default:
                result.setError ();
                break;
        }
        return result;
    }

    /**
     * Get the non-cached value of the data object from the device.
     * <p>
     * This data object supports the ValueValidator interface and uses this
     * to provide validation and translation.
     * <p>
     * @param anObjectId
     *          The object ID to be read.
     *      
     * @return
     *          A GetResult which holds the new value.
     *          
     * @throws InvalidObjectIdException
     *          The object ID is not supported by this data object.
     * @throws CommunicationException
     *          An error occurred during access to the device.
     * @throws InvalidValueException
     *          The value could not be read or the value is outside the range
     *          of values supported by this data object.

     */
    @Override
    public GetResult getNonCachedData (ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException,
                   InvalidValueException
    {
        // ///////////////////////////////////////////////
        // Parameter checking
        // ///////////////////////////////////////////////
        if (!supportsOid (anObjectId))
        {
	        if (M11Debug.Development)  M11Debug.log("SelfTestDiagnosticSchedule invalid oid exception");
            throw (new InvalidObjectIdException ());
        }

		//////////////////////////////////////////////////
		// Set up a query to the hardware.
		//////////////////////////////////////////////////
		
		GetResult result = new GetResult ();
		IUsageData newValue = null;
		try
		{
			newValue = theDeviceTranslator.queryDevice (kObjectId.toString ());
		}
		catch (Exception any)
		{
			if (any instanceof InvalidValueException)
			{
				throw new InvalidValueException (any);
			}
			else if (any instanceof InvalidObjectIdException)
			{
				throw new InvalidObjectIdException (any);
			}
			else
			{
				throw new CommunicationException (any);
			}
		}
	
		if (newValue != null && newValue.isDataPresent ()) {
  			Object convertedValue;
			try {
				// Converts the device number to its schedule string, so a device 4 becomes "168".
				convertedValue =  theConverter.convertToComponentFormat (newValue);        
			} catch (InvalidValueException ive){
		        if (M11Debug.Development) M11Debug.log("SelfTestDiagnosticSchedule convert failed " + newValue.toString() + " set default OFF ");
					// A device number outside the table is reported as "OFF" instead of failing
					// the read. The cache then cannot tell an unknown device value from a real
					// OFF.
					convertedValue = "OFF";
			}
			
			if (theValidator.validateValue (convertedValue))
				{
				result.setValue (convertedValue);
				}
			else
				{
		        if (M11Debug.Development) M11Debug.log("SelfTestDiagnosticSchedule validate failed " + newValue);
				// A converted value that fails validation throws here and is never cached.
				throw new InvalidValueException ();
				}
		} else {
	        if (M11Debug.Development) M11Debug.log("SelfTestDiagnosticSchedule not present " + newValue);
			// Missing data is an error, unlike an unknown number, which falls back to "OFF" above.
			throw new InvalidValueException ();
		}

        return result;
    }

    /**
     * Sets the data in the hardware.  The value provided is assumed to be a string
     * and the data object converter is used to convert it to an integer.
     * 
     * @param anObjectId
     *          The OID of the object in question.
     * @param aValue
     *          The value of the object to set the cache to.
     * @param aResult
     *          The SetResult which holds the information about the set.
     *          
     * @return
     *          A DataChange object if a change was made to the cache.
     *          
     * @throws InvalidObjectIdException
     *          The Object ID is not supported by this Data Object.
     * @throws CommunicationException
     *          A communication error occurred during the set.
     * @throws InvalidValueException
     *          The value passed to this method is invalid.

     */
    public DataChange setData (ObjectId anObjectId, Object aValue, SetResult aResult) 
    	throws InvalidObjectIdException, CommunicationException, InvalidValueException
    {
		DataChange aChange = null;

    	if (!supportsOid (anObjectId)) {
	        if (M11Debug.Development)  M11Debug.log("SelfTestDiagnosticSchedule invalid oid exception");
            throw (new InvalidObjectIdException ());
    	}

    	// Only non-null String values are accepted. Anything else is rejected before conversion
    	// and before the device is touched.
    	if ((null == aResult) || (null == aValue) || !(aValue instanceof String))
		{
	        if (M11Debug.Development)  M11Debug.log("SelfTestDiagnosticSchedule invalid value exception");
			throw (new InvalidValueException ());
		}

		// Converts the schedule string to its device number, so "ON168" becomes 16.
		Object convertedValue = theConverter.convertToDeviceFormat (aValue);

		// Only an Integer result is written. This check runs before anything is sent to the
		// device.
		if (!(convertedValue instanceof Integer))
			throw (new InvalidValueException ("convertToDeviceFormat did not return a Integer"));

		try {
			theDeviceTranslator.writeToDevice (kObjectId.toString (), (Integer)convertedValue);
		} catch (Exception any){
			if (any instanceof InvalidObjectIdException)
				throw new InvalidObjectIdException (any);
			if (any instanceof InvalidValueException)
				throw new InvalidValueException (any);
			throw new CommunicationException (any);
		}

		// //////////////////////////////////////////
		// Update the cache 
		// Try three times (one plus two retries)
		// ///////////////////////////////////////////
		for (int i = 0; i < 3; i++)
			try {
				// Reads the schedule back after the write, with up to three attempts and a 50 ms
				// sleep after each failure. Read-back errors are swallowed here.
				updateData();
				break;
			} catch (Exception any){
				try {
					Thread.sleep(50); // 50 msec && 3 times
				} catch (Exception any2){}
			}
		
		// The change carries whatever is cached after the read-back. That is the old value, or
		// null, if every attempt failed.
		aChange = new DataChange (kObjectId, theCachedValue);

		// Success reflects the device write, not the read-back.
		aResult.setSuccessful(true); 
        return aChange;

    }

    /**
     * Updated device data and returns any changes which have
     * occurred in the format of a Vector of DataChange objects.  Returns null
     * if nothing got changed.
     * <p>
     * Requests new data from the hardware, compares this with cached values
     * and updates cached values if appropriate.
     * 
     * @return
     *          A Vector of DataChange objects describing any changes which
     *          have occurred.  Null if nothing changed.
     *          
     * @throws InvalidValueException
     *          A bad value was encountered when trying to update data.
     * @throws CommunicationException
     *          A communication error occurred while trying to update data.

     */
    public Vector updateData () throws InvalidValueException,  CommunicationException
    {
        // ///////////////////////////////////////////////
        // Get the hardware value for the object via getNonCachedData
        // ///////////////////////////////////////////////
        GetResult result = null;
        Vector changes = null;

        try
        {
            // kObjectId is registered in the constructor, so this call does not reject it.
            result = getNonCachedData (kObjectId);
            if (result.hasError ())
            {
                throw new InvalidValueException ();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {}
        // getNonCachedData stores only values that came through the converter or the "OFF"
        // fallback.
        String newValue = (String)result.getValue ();
		if (M11Debug.Development) M11Debug.log(">> " + newValue);
        
             
        // //////////////////////////////////////////
        // Update the cache comparing values if necessary.
        // //////////////////////////////////////////
        if (null == theCachedValue ||  !theCachedValue.equals (newValue))
        {
            // The first reading always counts as a change. An unchanged reading returns null.
            theCachedValue = newValue;
            changes = new Vector ();
            changes.addElement (new DataChange (kObjectId, theCachedValue));
        }		

        return changes;
    }


}
