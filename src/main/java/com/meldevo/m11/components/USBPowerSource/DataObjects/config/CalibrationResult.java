package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.LastCalibrationResult;

/**
 * CalibrationResult is a DataObject that maps directly to the last calibration result oid.
 * It stores its CalibrationResult value in permanent storage.  It represents an
 * integer value.
 */
public class CalibrationResult extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

  /**
   * The constructor, which retrieves the data it needs from aConfiguration.
   */
  public CalibrationResult(IConfiguration aConfiguration) {
    // The storage and component id are captured once here. Every read and write below uses this
    // pair together with kConfigurationKey.
    thePermanentStorage = aConfiguration.getPermanentStorage();
    theComponentId = aConfiguration.getComponentId();
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }

  /**
   * getData handles returning the appropriate getdata type: the data, its availability,
   * or its properties.
   */
  public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                         NotInitializedException {

    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("CalibrationResult invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult ret_value = new GetResult();

    switch (aGetType) {
      case 1: // availability
        // Availability reflects only the cache and never reads storage. It reports not available
        // until a data request or a successful set has filled the cache.
        ret_value.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
        break;
      case 3: // properties
        ret_value.setValue(new TranslatingFormatter(this));
        break;
      case 0: // data
        // When storage fails, getNonCachedData returns the default 1, so this first request still
        // fills the cache. Later data requests never consult storage again.
        if (theCachedValue == null) {
//Suppress checked exceptions here - a failed read leaves the cached value unset
          try {
            ret_value = getNonCachedData(kObjectId);
            theCachedValue = (Integer) ret_value.getValue();
          } catch (Exception wontHappen) {
            // the cached value stays unset
          }
        }
        ret_value.setValue(theCachedValue);
        break;
      default:
        ret_value.setError();
    }

    return ret_value;
  }

  /**
   * getNonCachedData handles retrieving the data from permanent storage for the passed oid
   *
   * @throws InvalidObjectIdException if the passed oid is not supported by this class
   */
  public GetResult getNonCachedData(ObjectId anObjectId) throws
      InvalidObjectIdException, CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("CalibrationResult invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    // The default is kept when readData throws StorageEntryException. Because of this, the result
    // is never marked as an error here.
    Integer new_value = kDefaultValue;

    try {
      new_value = (Integer) thePermanentStorage.readData(theComponentId,
                                                       kConfigurationKey);
      if (!validateResponse(new_value)) {
        new_value = kDefaultValue;
      }
    } catch (StorageEntryException useDefault) {
    }

    result.setValue(new_value);

    return result;
  }

  /**
   * setData stores a new value for the passed oid.
   */
  public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
      throws InvalidObjectIdException, CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("CalibrationResult invalid oid exception");
      throw new InvalidObjectIdException();
    }

    // validateResponse accepts every Integer, so only a null aResult, a null value or a
    // non-Integer value is rejected here.
    if (null == aResult || null == aValue || !(aValue instanceof Integer) ||
        !validateResponse((Integer) aValue)) {
      DEBUG.Trace("CalibrationResult Verification failed");
      throw new InvalidValueException();
    }

    //have aValue and aResult
    //set the value
    Integer new_value = (Integer) aValue;
    DataChange aDataChange = null;

    // Handle storage access
    try {
      // An unchanged value is not written again and yields no DataChange, but the set still
      // reports success.
      if (null == theCachedValue || !new_value.equals(theCachedValue)) {

        thePermanentStorage.writeData(theComponentId, kConfigurationKey,
                                                                           new_value);
        // The cache is updated only after writeData returns, so a failed write keeps the previous
        // value cached.
        theCachedValue = new_value;
        aDataChange = new DataChange(anObjectId, theCachedValue);
      }
      aResult.setSuccessful(true);
    } catch (StorageEntryException e) {
      DEBUG.Trace("CalibrationResult Storage Entry Exception");
      // A storage failure is reported only through aResult and is not thrown. The method then
      // returns null, as it does for an unchanged value.
      aResult.setSuccessful(false);
    }

    return aDataChange;
  }

  /**
   * Validates the given value; every value is accepted.
   */
  private boolean validateResponse(Integer aValue) {
    //Should always return true
    return true;
  }

  //Private members
  private IPermanentStorage thePermanentStorage;
  private ComponentID theComponentId;
  private Integer theCachedValue;

  //Static members
  private static final String kDataObjectName = "CalibrationResult";
  private static final ObjectId kObjectId = LastCalibrationResult.kOid;
  private static final String kConfigurationKey = "CalibrationResult";
  /**
   * This value is reported when storage cannot be read. It is never written to storage by this
   * class.
   */
  private static final Integer kDefaultValue = new Integer(1);
}
