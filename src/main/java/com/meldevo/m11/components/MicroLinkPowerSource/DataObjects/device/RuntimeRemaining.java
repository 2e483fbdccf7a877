package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.TimeConverter;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.BatteryDisconnected;

import java.util.Vector;

/**
 * Reports the remaining run time.
 * <p>
 * Note: this data object checks that the BatteryDisconnected oid == False (battery connected)
 * before reading the Runtime Remaining value from the device.  If the battery is disconnected,
 * a zero value is always returned.
 */
public class RuntimeRemaining extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject {
    private IDeviceTranslator   theDeviceTranslator;
    /**
     * Null until the first successful updateData. While it is null, getData type 0 throws and type
     * 1 reports not available. Nothing here sets it back to null once a value is stored.
     */
    private  Integer            theCachedValue;
    private IPowerSourceDataSource thePowerSource;
    private IConverter          theConverter; 
    
    
  //----------------------------------------------------------------------------------------------------
  //                                      Data Object Names
  //----------------------------------------------------------------------------------------------------
    private static final String kDataObjectName = "RuntimeRemaining";
    /**
     * Written fully qualified because the OID class has the same simple name as this class. This
     * is the only OID the object answers to.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.RuntimeRemaining.kOid;
    /**
     * Battery connected or missing oid
     */
    private static final ObjectId kBatteryDisconnectOid = BatteryDisconnected.kOid;
    
    /**
     * Value to use when battery is disconnected, 
     */
    private static final Integer kDisconnectedBatteryDefault = new Integer(0);

 
  
    /**
     * Constructor:  Sets up cached data objects and supported oids.
     * 
     * @param aDeviceTranslator
     *          The IDeviceTranslator for this data source.
     * @param aPowerSource
     *          The IPowerSourceDataSource object for this data source.
     *          
     */
    public RuntimeRemaining (IDeviceTranslator aDeviceTranslator, IPowerSourceDataSource aPowerSource)
    {
        // Store the device translator and the power source)
        thePowerSource = aPowerSource;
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
		
    	// //////////////////////////////////////////////////////
    	// Set up converters and validators
    	// //////////////////////////////////////////////////////
        theConverter = new TimeConverter (1, 0);   //Converts the MicroLink time value.
    }

    /**
     * Retrieves data object values from the cache.  Valid GetTypes are...
     * <ul>
     * <li>0 - returns the cached value</li>
     * <li>1 - returns the status of the cached value</li>
     * <li>3 - returns a formatter for the value</li>
     * </ul>
     * Any other GetType yields an error result.
     * 
     * @param anObjectId
     *          The OID of the object in question.
     * @param aGetType
     *          The type of data to be retrieved.
     * @return
     *          A copy of the appropriate data.
     */
    public GetResult getData (ObjectId anObjectId, int aGetType)
            throws InvalidObjectIdException, NotInitializedException
    {
        // ///////////////////////////////////////////////
        // Parameter checking
        // ///////////////////////////////////////////////
        if (!supportsOid (anObjectId))
        {
            DEBUG.Trace ("RuntimeRemaining invalid oid exception");
            throw (new InvalidObjectIdException ());
        }

        // Each call builds a fresh result. The formatter returned for type 3 is also a new
        // instance each time.
        GetResult result = new GetResult ();

        // //////////////////////////////////////////////////
        // Return data based on the GetType specified.
        // //////////////////////////////////////////////////
        switch (aGetType)
        {
            case 0: // cached value
                if (null == theCachedValue)
                {
                    // This throws until updateData has stored a value, so callers can check type 1
                    // first to avoid the exception.
                    throw new NotInitializedException ();
                }
                result.setValue (theCachedValue);
                break;

            case 1: // cached value status
                result.setValue ((null == theCachedValue) ? kNotAvailable :
                                                            kAvailable);
                break;

            case 3: // formatter
                result.setValue (new NumberFormatter( this));
                break;
            default:
                // Unlisted types, including 2, give an error result rather than an exception.
                // There is no allowed-values list for this object.
                result.setError ();
                break;
        }
        return result;
    }

    /**
     * Provides non-cached data object values .  The value is read from the 
     * MicroLink device and converted to the component format.  If the battery
     * is disconnected, the disconnected battery default is returned instead.
     * An InvalidValueException is thrown if anything invalid is encountered.
     * 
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
            DEBUG.Trace ("RuntimeRemaining invalid oid exception");
            throw (new InvalidObjectIdException ());
        }

    	//////////////////////////////////////////////////
    	// If the battery is disconnected, just return the disconnected battery default
    	//////////////////////////////////////////////////
		Boolean batteryDisconnected = Boolean.FALSE;
		// If the BatteryDisconnected read throws or returns an error, the flag stays false. The
		// device is then still queried rather than reporting zero.
		try {
			GetResult batteryDiscResult = thePowerSource.get(kBatteryDisconnectOid);
			if (!batteryDiscResult.hasError())
				batteryDisconnected = (Boolean)batteryDiscResult.getValue();
		} catch (Exception any){
			// treat the battery as connected
		}
		
		//////////////////////////////////////////////////
		// Set up a query to the hardware.
		//////////////////////////////////////////////////
		
		GetResult result = new GetResult ();
		IUsageData newValue = null;
		// When the battery is disconnected the device is not queried at all. The result is the
		// Integer 0 default, which updateData caches like any other reading.
		if (!batteryDisconnected)
		{
			try
			{
				// The device translator is keyed by the OID's string form.
				newValue = theDeviceTranslator.queryDevice (kObjectId.toString ());
			}
			catch (Exception any)
			{
				// Invalid value and invalid OID keep their category when rewrapped. Anything else,
				// including runtime exceptions, surfaces as a CommunicationException.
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
			
			if (!newValue.isDataPresent ())
			{
		        if (M11Debug.Development) M11Debug.log("RuntimeRemaining not present " + newValue);
				// A reading with no data is an error, not zero. Only a disconnected battery yields
				// zero.
				throw new InvalidValueException ();
			}
	
			// Convert the value.
			Object convertedValue =  theConverter.convertToComponentFormat (newValue);        
			// Only device readings pass through the time converter. The disconnected default is
			// returned as is.
			result.setValue (convertedValue);
		} else
			result.setValue(kDisconnectedBatteryDefault);

        return result;
    }

    /**
     * Updated data in response to events and returns any changes which have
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
    public Vector updateData () throws InvalidValueException,
            CommunicationException
    {
        // ///////////////////////////////////////////////
        // Retrieve the data from the hardware.
        // ///////////////////////////////////////////////
        GetResult result = null;
        Vector changes = null;

        // kObjectId is registered in the constructor, so getNonCachedData does not reject it here.
        try
        {
            result = getNonCachedData (kObjectId);
            if (result.hasError ())
            {
                throw new InvalidValueException ();
            }
        }
        catch (InvalidObjectIdException wontHappen)
        {}
        // The cast expects the converter to produce an Integer, the same type as the disconnected
        // default.
        Integer newValue = (Integer)result.getValue ();

        // //////////////////////////////////////////
        // Update the cache comparing values if necessary.
        // //////////////////////////////////////////
        if (null == theCachedValue ||  !theCachedValue.equals (newValue))
        {
            theCachedValue = newValue;
            changes = new Vector ();
            changes.addElement (new DataChange (kObjectId, theCachedValue));
        }

        return changes;
    }
}
