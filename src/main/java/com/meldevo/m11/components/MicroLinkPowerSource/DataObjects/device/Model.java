package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.StringValidator;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * Represents the UPS object Model in the M11Object model.
 */
public class Model extends BaseDataObject
   implements IReadableDataObject,
              IUpdatableDataObject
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
    * My validator.
    */
   private IValidator theValidator;

   //***************************************************************************
   // PUBLIC/PROTECTED STATIC MEMBERS
   //***************************************************************************

   /**
    * The name of this data object
    */
   private static final String  kDataObjectName = "Model";

   /**
    * The ObjectId of this data object.
    */
   private static final ObjectId kObjectId = ModelName.kOid;

   //***************************************************************************
   // PUBLIC METHODS
   //***************************************************************************
   /**
    * Constructor that takes an iDeviceTranlator.
    * @param aDeviceTranslator The device translator.
    */
   public Model(IDeviceTranslator aDeviceTranslator)
   {
      theDeviceTranslator = aDeviceTranslator;
      setDataObjectName(kDataObjectName);
      setDynamic(false);
      addSupportedOid(kObjectId);
      // The validator checks the raw device string, before clean() rewrites it, so the 0x01
      // characters are still present when it runs.
      theValidator = new StringValidator(0x01, 32, 0x00, null);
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
        // Types 0 and 1 read only theCachedValue, which updateData fills. There is no type 2 case,
        // so a request for allowed values falls to default and comes back as an error result. Type
        // 3 gives a SimpleFormatter.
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
    
        // Get a SimpleFormatter for my value.
        case 3 :
          // Return a new SimpleFormatter.
          result.setValue(new SimpleFormatter(this));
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
        // The reading is validated raw, then cleaned, and the cleaned form is what is returned and
        // cached. A null reading, one with no data present, or one whose string is null raises
        // InvalidValueException.
        DEBUG.Trace(kDataObjectName + " invalid oid exception");
    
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
    if ((null != newValue) && newValue.isDataPresent() && (newValue.toString() != null))
      {
        // Validate the data.
        if (!theValidator.validateValue(newValue.toString()))
          {
            if (M11Debug.Development)
              {
                M11Debug.log(kDataObjectName + " validate failed " + newValue);
              }
            
            // Not valid.
            throw new InvalidValueException();
          }
    
        // Set the result's value.
        result.setValue( clean( newValue.toString()) );
    
        // Return the result.
        return result;
      }
    else
      {
        // Not a String.
        if (M11Debug.Development)
          {
            M11Debug.log(kDataObjectName + " not present " + newValue);
          }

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
    // null means no change. Because the cleaned string is compared, a reply that differs from the
    // cache only in 0x01 padding or repeated spaces produces no DataChange.
    Vector changes = null;
    
    try {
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
      // Report it as an invalid value, since there is no result to use.
      throw new InvalidValueException(x);
    }
    
    // The new value of my data.
    String newValue;
    
    // Set it from the GetResult.
    newValue = (String)result.getValue();
    
    // See if it's different from the cached value (which means the result
    // is changed).
    if ((null == theCachedValue) || !theCachedValue.equals(newValue))
      {
        // This log line is written only when the value changes, not on every poll.
        if( OEMDebug.OEM )
          {
            OEMDebug.log( newValue );
          }

        // Update my value.
        theCachedValue = newValue;
    
        // Create the changes vector.
        changes = new Vector();
        // Add the change.
        changes.addElement(new DataChange(kObjectId, theCachedValue));
      }
    
    return changes;
}

  //***************************************************************************
   // PRIVATE METHODS
   //***************************************************************************

/**
 * Clean the received string value.
 * @param received The value received from the communications layer.
 * @return The cleaned value.
 */
private String clean(String received)
  {

    // Replace all 0x01 characters with spaces.
    received = received.replace( (char)0x0001, (char)0x0020 );

    // Remove all multiple spaces.
    received = received.replaceAll("[ ]+", " ");

    // Trim leading and trailing whitespace.
    received = received.trim();

    return received;
  }


}
