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
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.DelayStringValidator;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Represents the device object MinimumReturnCapacity in the M11Object model.
 */
public class MinimumReturnCapacity extends BaseDataObject
   implements IReadableDataObject,
              IUpdatableDataObject,
              IWritableDataObject
{
   //***************************************************************************
   // PRIVATE MEMBERS
   //***************************************************************************

   /**
    * The iDeviceTranslator I should talk to.
    */
   private IDeviceTranslator theDeviceTranslator;

   /**
    * My cached value.
    */
   private String theCachedValue;

   /**
    * The DelayStringValidator
    */
   private DelayStringValidator theValidator;
   //***************************************************************************
   // PUBLIC/PROTECTED STATIC MEMBERS
   //***************************************************************************
   /**
    * The values this object can take on.
    */
   private static final String[] kValuesArray = { "0", "15", "90"};

   /**
    * The name of this data object
    */
   private static final String  kDataObjectName = "MinimumReturnCapacity";

   /**
    * The ObjectId of this data object.
    */
   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.MinimumReturnCapacity.kOid;

     /**
    * A dummy return value.
    */
   private static final String kDummyReturnValue = "0";

   //***************************************************************************
   // PUBLIC METHODS
   //***************************************************************************
   /**
    * Constructor that takes an iDeviceTranlator.
    * @param aDeviceTranslator The device translator.
    */
   public MinimumReturnCapacity(IDeviceTranslator aDeviceTranslator)
   {
      // The translator is the only path to the device. Reads and writes both address it by
      // kObjectId.toString(), so this object serves that one oid only.
      theDeviceTranslator = aDeviceTranslator;
      setDataObjectName(kDataObjectName);
      setDynamic(true);
      addSupportedOid(kObjectId);

      // getNonCachedData checks every device reading against this validator, and get type 2
      // returns its allowed values. Both come from kValuesArray, so a change there affects
      // checking and reporting together.
      theValidator = new DelayStringValidator(kValuesArray);
   }

   //***************************************************************************
   // IReadableDataObject METHODS
   //***************************************************************************

/**
 * @param anObjectId The ObjectId whose data I am to get.
 * @param aGetType The GetType of the data.
 *
 * @return A GetResult.
 *
 * @exception NotInitializedException When I do not have valid data but my
 * value is requested directly.
 * @exception InvalidObjectIdException When I am asked about an object id that
 * I do not support.
 */
public GetResult getData(ObjectId anObjectId, int aGetType)
                                               throws InvalidObjectIdException,
                                                      NotInitializedException
{
    // Support the given Oid?
    if (!supportsOid(anObjectId))
      {
        // getData never reads the device. Types 0 and 1 read only theCachedValue, and only
        // updateData fills it. Before the first successful update, type 0 throws
        // NotInitializedException and type 1 reports kNotAvailable. Any type other than 0 to 3
        // gives a result with its error set rather than an exception.
        if (M11Debug.Development)
          {
            M11Debug.log(kDataObjectName + " invalid oid exception");
          }
    
        throw new InvalidObjectIdException();
      }
    
    // Create the GetResult.
    GetResult result = new GetResult();
    
    // What type of data did they request?
    switch (aGetType)
      {
        // Return my value.
        case 0 :
          // Do we have a value?
          if (null == theCachedValue)
            {
              // Nope.
              throw new NotInitializedException();
            }
          // Stick my value in the result.
          result.setValue(theCachedValue);
          // Done.
          break;
    
        // Check my propagation status.
        case 1:
          // Return available or not, depending on if my value is null or not.
          result.setValue((null != theCachedValue)
                            ? kAvailable
                            : kNotAvailable);
          // Done.
          break;
    
        // Get my allowed values.
        case 2 :
          // Return the array of allowed values.
          result.setValue(theValidator.getAllowedValues());
          // Done.
          break;
    
        // Get a NumberFormatter for my value.
        case 3 :
          // Return a new NumberFormatter.
          result.setValue(new NumberFormatter(this));
          // Done.
          break;
    
        // Anything else is considered an error.
        default :
          // Set the result error.
          result.setError();
          break;
      }
    
    // Return the result.
    return result;
}

/**
 * @param anObjectId The ObjectId whose data is to be retrieved.
 * @return A GetResult
 *
 * @exception InvalidObjectIdException If I am passed an invalid ObjectId.
 * @exception CommunicationException If there is a communication error between
 * me and the target device.
 * @exception InvalidValueException If the value retrieved is not valid.
 */
@Override
public GetResult getNonCachedData(ObjectId anObjectId)
                                               throws InvalidObjectIdException,
                                                      CommunicationException,
                                                      InvalidValueException
{

    // Support this ObjectId?
    if (!supportsOid(anObjectId))
      {
        // This reads straight from the device and leaves theCachedValue alone; updateData is what
        // stores the result. InvalidValueException and InvalidObjectIdException from the
        // translator are rethrown with the same type. Anything else becomes
        // CommunicationException.
        if (M11Debug.Development)
          {
            M11Debug.log(kDataObjectName + " invalid oid exception");
          }
    
        throw new InvalidObjectIdException();
      }
    
    // Create the GetResult.
    GetResult result = new GetResult();
    
    // Get the device's value.
    IUsageData newValue = null;
    
    // Catch any exceptions
    try
      {
        // Get the data from the device.
        newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
      }
    catch (Exception any)
      {
        // Was this an InvalidValueException?
        if (any instanceof InvalidValueException)
          {
            // Throw it to indicate the same thing occured.
            throw new InvalidValueException(any);
          }
    
        // Was this an InvalidObjectIdException?
        else if (any instanceof InvalidObjectIdException)
          {
            // Throw it to indicate the same thing occured.
            throw new InvalidObjectIdException(any);
          }
    
        // Something else happened.
        else
          {
            // Set it as a CommunicationException.
            throw new CommunicationException(any);
          }
      }
    
    // Do we have a value?
    if ((null != newValue) && newValue.isDataPresent())
      {
        // Do we have a String value?
        String strVal = newValue.toString();
    
        // A null reading, or one that reports no data present, ends in InvalidValueException in
        // the last branch.
        if (strVal != null)
          {
            // Validate the data.
            if (!theValidator.validateValue(strVal))
              {
                // A reading outside the allowed set is refused here, before it can reach the
                // result and so the cache.
                if (M11Debug.Development)
                  {
                    M11Debug.log(kDataObjectName + " validate failed " + newValue);
                  }
                
                // Not valid.
                throw new InvalidValueException();
              }
    
            // Set the result's value.
            result.setValue(strVal);
    
          }
    
        // Return the result.
        return result;
      }
    else
      {
        // No data present.
        if (M11Debug.Development)
          {
            M11Debug.log(kDataObjectName + " not present " + newValue);
          }
    
        throw new InvalidValueException();
      }
}

/**
 * @param anObjectId The ObjectId of the data I am to set.
 * @param aValue The value I am to set the data to.
 * @param aResult The SetResult I will put the results of the set in.
 *
 * @return A valid DataChange if the set was successful.
 *
 * @exception InvalidObjectIdException If I am passed an invalid ObjectId.
 * @exception InvalidValueException If I am passed an invalid value.
 * @exception CommunicationException If there are any problems communicating
 * with the target device.
 */
public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
                                               throws InvalidObjectIdException,
                                                      CommunicationException,
                                                      InvalidValueException
{
    // The DataChange object to return.
    DataChange aChange = null;
    
    // Support this ObjectId?
    if (!supportsOid(anObjectId))
      {
        // Only a String value with a non-null SetResult is written. Any other value, a number
        // included, lands in the last branch as InvalidValueException, and nothing is sent to the
        // device.
        if (M11Debug.Development)
          {
            M11Debug.log(kDataObjectName + " invalid oid exception");
          }
    
        throw new InvalidObjectIdException();
      }
    
    // Valid parameters.
    if (null != aResult && null != aValue && aValue instanceof String)
      {
        try
          {
            // Simply attempt to write to the device.
            theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue);
          }
        catch (Exception any)
          {
            // An object id issue?
            if (any instanceof InvalidObjectIdException)
              {
                // Throw the more generic exception.
                throw new InvalidObjectIdException(any);
              }
    
            // An invalid value issue?
            else if (any instanceof InvalidValueException)
              {
                // Throw the more generic exception.
                throw new InvalidValueException(any);
              }
    
            // A different issue.
            else
              {
                // Throw a CommunicationException.
                throw new CommunicationException(any);
              }
          }

        // Did the UPS change to the new min return capacity?
        if (!isUPSDataCurrent(kObjectId, aValue))
          {
            // A mismatch right after the write is only logged. It does not fail the set, and the
            // cache refresh below still runs.
            if (M11Debug.Development)
              {
                M11Debug.log("Expected value not yet written to UPS: " + aValue.toString());
              }
          }

        // Update our cached copy, retrying a few times.
        for(int tries=0; tries<3; tries++)
          {
            // Up to three refreshes, 50 ms apart. A successful updateData ends the loop. If all
            // three fail, their exceptions are dropped and the cache keeps its previous value.
            try
              {
                updateData();
                break;
              }
            catch(Exception e )
              {
                try{Thread.sleep( 50 );}
                catch (Exception e1) {}
              }
          }
    
        // Create the DataChange object.
        aChange = new DataChange(kObjectId, theCachedValue);
    
        // They were both successful.
        aResult.setSuccessful(true);
    
        // The DataChange carries whatever theCachedValue holds after the retries. That is the old
        // value, or null, when no refresh succeeded, and the set is marked successful either way.
        return aChange;
      }
    else
      {
        if (M11Debug.Development)
          {
            M11Debug.log(kDataObjectName + " invalid value exception");
          }
    
        // Throw an exception to indicate the problem.
        throw new InvalidValueException();
      }
}
/**
 * This method updates the cached value of this DataObject.  If it has
 * changed, then a DataChange vector is returned.
 *
 * @return A Vector of DataChanges representing any changes that occurred as
 * a result of this update.
 *
 * @exception CommunicationException If there is a communication error between
 * me and the target device.
 * @exception InvalidValueException If the value retrieved is not valid.
 */
public Vector updateData()
                  throws InvalidValueException,
                         CommunicationException

{

    // Get my value.
    GetResult result = null;
    // changes stays null when the reading equals the cache, so callers get null, not an empty
    // Vector, for no change. Example: cached "15" and device "15" gives null. Device "90" replaces
    // the cache and gives one DataChange for "90".
    Vector changes = null;
    
    try {
    // InvalidValueException and CommunicationException from the read propagate and leave
    // theCachedValue unchanged.
    result = getNonCachedData(kObjectId);
    
    // Do we have an error?
    if (result.hasError())
      {
        // Something happened while trying to get my value from the target
        // device that was unexpected in getNonCachedData().
        throw new InvalidValueException();
      }
    } catch (InvalidObjectIdException x)
    {
      // Ignored.
    }
    
    // The new value of my data.
    String newValue;
    
    // Set it from the GetResult.
    newValue = (String)result.getValue();
    
    // See if it's different from the cached value (which means the result
    // is changed).
    if ((null == theCachedValue) || !theCachedValue.equals(newValue))
      {
        // Update my value.
        theCachedValue = newValue;
    
        // Create the changes vector.
        changes = new Vector();
        // Add the change.
        changes.addElement(new DataChange(kObjectId, theCachedValue));
      }
    
    return changes;
}

}
