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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatValidator;
import com.meldevo.m11.debug.M11Debug;

import java.util.Vector;

/**
 * Data object for the device's output frequency. It holds the last Float read from the device:
 * getData serves that cached value and updateData refreshes it.
 */
@SuppressWarnings({"rawtypes","unchecked"})
public class OutputFrequency
  extends BaseDataObject
  implements IReadableDataObject, IUpdatableDataObject {
  private IDeviceTranslator theDeviceTranslator;
  private Float theCachedValue;
  private IConverter theConverter;
  private IValidator theValidator;

  private static final String kDataObjectName = "OutputFrequency";      
  private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.output.OutputFrequency.kOid;
  
  /**
   * Creates the output frequency data object.
   * @param aDeviceTranslator the translator used to query the device
   */
  public OutputFrequency(IDeviceTranslator aDeviceTranslator) {
    theDeviceTranslator = aDeviceTranslator;    
    setDataObjectName(kDataObjectName);
    setDynamic(true);
    addSupportedOid( kObjectId );
    // The converter must produce a Float, because updateData casts the stored value to Float.
    // OutputLoad and OutputVoltage pass -1 here, so this argument is specific to each data object.
    theConverter = new FloatConverter(new Integer(-2));
    // The validator is bound to the same translator and oid, so it checks values for this object
    // only.
    theValidator = new FloatValidator(theDeviceTranslator, kObjectId);
  }

  /**
   * Returns latest available cached data from device.
   * <br> Retrieves cached data based on requested getType.
   * @param anObjectId the object id of the data to be retrieved.
   * @param aGetType the getType
   * @return the GetResult with the appropriate value or error for the given requested cached getType and oid.
   * @throws InvalidObjectIdException thrown if the oid is not supported by this data object.
   * @throws NotInitializedException throws if this data object has never been initialized
   */
  public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException {
    GetResult result = null;

    // The oid check comes first, so an unsupported oid always throws instead of yielding an error
    // result.
    if ( !supportsOid( anObjectId ) ) {
        if ( M11Debug.Development )
          M11Debug.log ( "OutputFrequency invalid oid exception");
      throw new InvalidObjectIdException();
    }

    result = new GetResult();

    // Only types 0, 1 and 3 are served. Any other value, including 2, returns a result flagged
    // with an error rather than throwing.
    switch (aGetType) {
      // this returns the last cached value.
      case 0: {
        // The cache is filled only by a successful updateData, so type 0 throws until then instead
        // of returning null.
        if ( null == theCachedValue ) {
          throw new NotInitializedException();
        }
        result.setValue(theCachedValue);
        break;
      }

      // reports whether a cached value is available.
      case 1: {
        // Type 1 never throws, which lets callers check for a value before asking for type 0.
        result.setValue(null == theCachedValue? kNotAvailable : kAvailable);
        break;
      }

      // returns a number formatter for this data object.
      case 3: {
        result.setValue(new NumberFormatter(this));
        break;
      }

      default: {
        result.setError();
        break;
      }
    }

    return result;
  }

  /**
   * Fetches non-cached data from the micro-link device
   * @param anObjectId the object id of the data to be requested.
   * @return the GetResult with the appropriate value or error for the given requested cached getType and oid.
   * @throws InvalidObjectIdException thrown if the oid is not supported by this data object.
   * @throws CommunicationException thrown if the device is unavailable
   * @throws InvalidValueException thrown if the requested value is not acceptible
   */
  @Override
  public GetResult getNonCachedData(ObjectId anObjectId)
    throws InvalidObjectIdException, CommunicationException, InvalidValueException {
    GetResult result = null;

    if ( !supportsOid( anObjectId ) ) {
      if ( M11Debug.Development )
        M11Debug.log ( "OutputFrequency invalid oid exception");
      throw new InvalidObjectIdException();
    }

    result = new GetResult();
    
    IUsageData newValue = null;
  	try {
  		newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
  	}
  	catch (Exception any) {
  	  if ( M11Debug.Development )
  	  	M11Debug.log("Exception:"+any);
  	  if ( any instanceof InvalidValueException ) {
  	  	throw new InvalidValueException( any );
  	  }
  	  else if ( any instanceof InvalidObjectIdException ) {
  	  	throw new InvalidObjectIdException( any );
  	  }
  	  else {
  	  	throw new CommunicationException( any );
  	  }
  	}
    
  	// A null reply, or one without data, counts as an invalid value and not as a communication
  	// failure.
  	if ( null == newValue || !newValue.isDataPresent() ) {
      if ( M11Debug.Development ) 
        M11Debug.log ( "OutputFrequency not present " + newValue);
  	  throw new InvalidValueException();
  	}
  	
  	Object convertedValue = theConverter.convertToComponentFormat(newValue);
  	
      // A rejected value throws rather than setting an error on the result, so this method never
      // returns an error result.
      if ( theValidator.validateValue( convertedValue ) ) {
        result.setValue(convertedValue);
      }
      else {
        if ( M11Debug.Development  )
          M11Debug.log( "OutputFrequency validate failed " + newValue);
        
        throw new InvalidValueException();
      }
      
    return result;
  }
  
  /**
   * Updates the cached data based on what is queried from the device
   * @return a list of changes(key,value) object or null if no changes
   * @throws CommunicationException thrown if the device is unavailable
   * @throws InvalidValueException thrown if the requested value is not acceptible
   */
  public Vector updateData()
    throws InvalidValueException, CommunicationException {
    GetResult result = null;
    Vector changes = null;
      
    // kObjectId is registered in the constructor, so the oid check in getNonCachedData passes
    // here. Any other exception propagates before the cache is touched, so a failed read keeps the
    // previous value.
    try {
      result = getNonCachedData( kObjectId );
      if ( result.hasError() ) {
        throw new InvalidValueException();
      }
    }
    catch (InvalidObjectIdException wontHappen) {
    }


    Float newValue = (Float) result.getValue();
    // The first successful read is always reported. Float.equals compares bit patterns, so NaN
    // after NaN is no change, while 0.0 after -0.0 counts as a change.
    if ( (null == theCachedValue) || !theCachedValue.equals( newValue ) ) {
      theCachedValue = newValue;
      changes = new Vector();
      changes.addElement(new DataChange(kObjectId, theCachedValue));
    }

    // Null, not an empty Vector, means nothing changed.
    return changes;
  }
}
