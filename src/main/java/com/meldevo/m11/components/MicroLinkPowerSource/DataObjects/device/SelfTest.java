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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.PerformSelfTest;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus;

import java.util.Vector;

/**
 * Provides access to the SelfTest data object.
 * <p>
 * A set writes the test command to the device; the self test status is then
 * read back from the device and cached.
 */
public class SelfTest extends BaseDataObject
		implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject {
    private IDeviceTranslator              theDeviceTranslator;
    /**
     * Holds the last self test status read from the device, not the command written to it. It is
     * null until the first successful update.
     */
    private  Integer   theCachedValue;
    
  //----------------------------------------------------------------------------------------------------
  //                                      Constants
  //----------------------------------------------------------------------------------------------------
    /**
     * Data Object Name and OID
     */
    private static final String kDataObjectName = "SelfTest";
    
    /**
     * Our OID
     */
    private static final ObjectId kObjectId = PerformSelfTest.kOid;
    
    /**
     * Oid we read and cache.
     */
    private static final ObjectId kStateOid = SelfTestStatus.kOid;
    
    /**
     * ML usage value for starting the test.
     */
    public static final int kMLUsageStart = 1;
    
    /**
     * ML value that we write to the device as the test command.
     */
    private static final Integer kTestCommand = new Integer (1);  

    /**
     * Constructor:  Sets up cached data objects and supported oids.
     * 
     * @param aDeviceTranslator
     *          The IDeviceTranslator for this data source.
     */
    public SelfTest (IDeviceTranslator aDeviceTranslator)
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

	}

    /**
     * Retrieves data object values from the cache.  Valid GetTypes are...
     * <ul>
     * <li>0 - returns the cached value</li>
     * <li>1 - returns the status of the cached value</li>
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
	        if (M11Debug.Development)  M11Debug.log("SelfTest invalid oid exception");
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

            case 3: // formatter
                result.setValue (new SimpleFormatter( this));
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
     * The self test status is read from the device and returned as an Integer.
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
	        if (M11Debug.Development)  M11Debug.log("SelfTest invalid oid exception");
            throw (new InvalidObjectIdException ());
        }

		//////////////////////////////////////////////////
		// Set up a query to the hardware.
		//////////////////////////////////////////////////
		
		GetResult result = new GetResult ();
		IUsageData newValue = null;
		try
		{
			// This reads the status OID, not the PerformSelfTest OID this object is registered
			// under.
			newValue = theDeviceTranslator.queryDevice (kStateOid.toString ());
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

        // A null usage object and one with no data present are both reported as
        // InvalidValueException.
        if (newValue != null && newValue.isDataPresent () )
        {
			// Data that does not convert to an Integer is rejected rather than cached.
			if (newValue.toInteger() != null)
	            result.setValue (newValue.toInteger());
			else
			{
		        if (M11Debug.Development) M11Debug.log("SelfTest validate failed " + newValue);
				throw new InvalidValueException ();
			}
        } else {
	        if (M11Debug.Development) M11Debug.log("SelfTest not present " + newValue);
			throw new InvalidValueException ();
        }



        return result;
    }
    public Vector updateData () throws InvalidValueException,  CommunicationException
    {
        // ///////////////////////////////////////////////
        // Get the hardware value for the object via getNonCachedData
        // ///////////////////////////////////////////////
        GetResult result = null;
        Vector changes = null;

        // kObjectId is registered in the constructor, so this call does not reject it; the status
        // OID is the one read inside.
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
        Integer newValue = (Integer)result.getValue ();
        
             
        // //////////////////////////////////////////
        // Update the cache comparing values if necessary.
        // ///////////////////////////////////////////
        if (null == theCachedValue ||  !theCachedValue.equals (newValue))
        {
            // A new status replaces the cache and is reported. An unchanged status yields null.
            theCachedValue = newValue;
            changes = new Vector ();
            // Polling reports the change under the status OID, whereas setData returns its change
            // under the command OID.
            changes.addElement (new DataChange (kStateOid, theCachedValue));
        }

        return changes;
    }

    /**
     * Sets the data in the hardware.
     * 
     * @param anObjectId
     *          The OID of the object in question.
     * @param aValue
     *          The value of the object to set the cache to.
     * @param aResult
     *          The SetResult which hold the information about the set.
     *          
     * @return
     *          A DataChange object if one was created.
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
	        if (M11Debug.Development)  M11Debug.log("SelfTest invalid oid exception");
            throw (new InvalidObjectIdException ());
    	}

    	// Only the SetResult is required. aValue is neither checked nor used.
    	if (null == aResult)
		{
	        if (M11Debug.Development)  M11Debug.log("SelfTest invalid value exception");
			throw (new InvalidValueException ());
		}

		
		try {
			// Always writes the fixed command value 1, whatever value was passed in.
			theDeviceTranslator.writeToDevice (kObjectId.toString (), kTestCommand);
		} catch (Exception any){
			if (any instanceof InvalidObjectIdException)
				throw new InvalidObjectIdException (any);
			if (any instanceof InvalidValueException)
				throw new InvalidValueException (any);
			throw new CommunicationException (any);
		}

		// //////////////////////////////////////////
		// Update the cache, retrying up to three times 50 msec apart.
		// ///////////////////////////////////////////
		for (int i = 0; i < 3; i++)
			try {
				// Reads the status back right after the command, with up to three attempts. Each
				// failure is followed by a 50 ms sleep, so three failures add about 150 ms.
				// Read-back errors are swallowed here and never reach the caller.
				updateData();
				break;
			} catch (Exception any){
				try {
					Thread.sleep(50); // 50 msec && 3 times
				} catch (Exception any2){}
			}
		
		// If every read-back failed, the change carries the previous cached status, which may
		// still be null.
		aChange = new DataChange (kObjectId, theCachedValue);

		// Success reflects the device write. The read-back before it is best effort.
		aResult.setSuccessful(true); 
        return aChange;

    }

}
