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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageDescriptor;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.IntegerValidator;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.battery.NumberOfBatteriesConfigurable;

import java.util.Vector;

/**
 * Represents the device object NumberOfBatteryPacksConfigurable in the M11Object model.
 */
public class NumberOfBatteryPacksConfigurable extends BaseDataObject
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
   private Integer theCachedValue;

   /**
    * The validator
    */
   private IValidator theValidator;


   //***************************************************************************
   // PUBLIC/PROTECTED STATIC MEMBERS
   //***************************************************************************

   /**
    * The name of this data object
    */
   private static final String  kDataObjectName = "NumberOfBatteryPacksConfigurable";

   /**
    * The ObjectId of this data object.
    */
   private static final ObjectId kObjectId = NumberOfBatteriesConfigurable.kOid;


   //***************************************************************************
   // PUBLIC METHODS
   //***************************************************************************
   /**
    * Constructor that takes an iDeviceTranlator.
    * @param aDeviceTranslator The device translator.
    */
   public NumberOfBatteryPacksConfigurable(IDeviceTranslator aDeviceTranslator)
   {
      theDeviceTranslator = aDeviceTranslator;
      setDataObjectName(kDataObjectName);
      setDynamic(true);
      // kObjectId is the oid NumberOfBatteryPacks uses as its master, so the value cached here is
      // what that class reports.
      addSupportedOid(kObjectId);

      // Our validator
      theValidator = new IntegerValidator( theDeviceTranslator, kObjectId );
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
        // The cache holds an Integer here, not a String. Types 0 and 1 read only the cache. There
        // is no type 2 case, so allowed values come back as an error result, and type 3 gives a
        // NumberFormatter.
        DEBUG.Trace(kDataObjectName + " invalid oid exception");
    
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
    // Support the given Oid?
    if (!supportsOid(anObjectId))
      {
        // A null usage descriptor means this device lacks the data point. queryDevice is then
        // skipped, newValue stays null, and the method ends in InvalidObjectIdException.
        // updateData treats that exception as absence, not failure.
        DEBUG.Trace(kDataObjectName + " invalid oid exception");
    
        throw new InvalidObjectIdException();
      }
    
    // Create the GetResult.
    GetResult result = new GetResult();
    
    // Get the device's value.
    IUsageData newValue = null;
    IUsageDescriptor usage_descriptor = null;
    
    // Catch any exceptions
    try
      {
        // Get the usage descriptor, or null if there is none.
        usage_descriptor = theDeviceTranslator.getUsageDescriptorWithNullReturn( kObjectId.toString() );
    
        // If we have a usage descriptor, then we can call queryDevice().
        if ( usage_descriptor != null )
          {
            // Get the data from the device.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
          }
    
        // Otherwise newValue stays null.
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
    if ((null != newValue) && newValue.isDataPresent() && (newValue.toInteger() != null))
      {
        // Get the Integer value.
        Integer new_value = newValue.toInteger();
    
        if (usage_descriptor != null)
          {
            // Validate the data.
            if (!theValidator.validateValue(new_value))
              {
                if (M11Debug.Development)
                  {
                    M11Debug.log(kDataObjectName + " validate failed " + newValue);
                  }
    
                // Not valid.
                throw new InvalidValueException();
              }
    
            // Set the result's value.
            result.setValue(new_value);
          }
        else
          {
            // No validation required.
            result.setValue( new_value );
          }
      }
    else if ((null == newValue))
      {
        // No value: this data item is not present in this UPS.
        if (M11Debug.Development)
          {
            M11Debug.log(kDataObjectName + " not present indicating that this data item is not present in this UPS");
          }
    
        // Absence is signalled with InvalidObjectIdException even though the oid is supported.
        // updateData depends on that exact type to keep the cache as it is.
        throw new InvalidObjectIdException();
      }
    
    // Return the result.
    return result;
}

  //***************************************************************************
  // IWritableDataObject METHODS
  //***************************************************************************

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
        // Only an Integer value is written. A String such as "2" is refused with
        // InvalidValueException before anything reaches the device.
        DEBUG.Trace(kDataObjectName + " invalid oid exception");
    
        throw new InvalidObjectIdException();
      }
    
    // Valid parameters.
    if (null != aResult && null != aValue && aValue instanceof Integer)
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
    
        // Update our cached copy, retrying a few times.
        for(int tries=0; tries<3; tries++)
          {
            // Up to three refreshes, 50 ms apart. When the data point is absent, updateData
            // returns normally, so the loop stops after the first try and the cache is unchanged.
            try
              {
                // Update our cached copy.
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
    
        //success
        aResult.setSuccessful(true);
    
        // The DataChange holds theCachedValue after the refresh. That is the previous value, or
        // null, if no refresh succeeded, and the set is still marked successful.
        return aChange;
      }
    else
      {
        DEBUG.Trace(kDataObjectName + " invalid value exception");
    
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
    // null is returned both for no change and for an absent data point. Example: cached 2 and
    // device 2 gives null. Device 4 replaces the cache and gives one DataChange for 4.
    Vector changes = null;

    try {
      // CommunicationException and InvalidValueException still propagate. Only the absence signal
      // is caught below.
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
        // The datapoint may not be present in the UPS; swallow and noop.
        if (M11Debug.Development)
          {
            M11Debug.log( "NumberOfBatteryPacksConfigurable - InvalidObjectID Exception thrown, most likely the datapoint does not exist" );
          }
      }

    // result is null only when InvalidObjectIdException was caught. The cache is then kept as it
    // was, not cleared.
    if ( result != null && result.getValue() != null )
      {
        // The new value of my data.
        Integer newValue;

        // Set it from the GetResult.
        newValue = (Integer)result.getValue();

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
      }
    return changes;
  }

}
