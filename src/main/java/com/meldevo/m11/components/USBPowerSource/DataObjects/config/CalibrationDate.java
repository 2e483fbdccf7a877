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
import com.meldevo.m11.components.USBPowerSource.Formatters.DateFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.LastCalibrationDate;

import java.util.Date;

/**
 * CalibrationDate is a DataObject that maps directly to the last calibration date oid.
 * When a CalibrationDate value has been changed, it attempts to store the value in
 * persistent memory.
 */
public class CalibrationDate extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

  /**
   * The constructor.
   * It will retrieve the data required from aConfiguration.
   */
  public CalibrationDate(IConfiguration aConfiguration) {
    // The storage and component id are captured once here. Every read and write below uses this
    // pair together with kConfigurationKey.
    thePermanentStorage = aConfiguration.getPermanentStorage();
    theComponentId = aConfiguration.getComponentId();
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }

  /**
   * getData handles returning the appropriate get data type - uses
   * the cached copy of the data or the not cached data, as appropriate.
   */
  public GetResult getData(ObjectId anObjectId, int aGetType)
    throws InvalidObjectIdException, NotInitializedException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("CalibrationDate invalid oid exception");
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
        ret_value.setValue(new DateFormatter(this));
        break;
      case 0: // data
        // There is no default date, so a failed read leaves theCachedValue null. The next data
        // request then goes to storage again.
        if (theCachedValue == null) {
//Suppress checked exceptions here - a failed read leaves the cached value unset
          try {
            ret_value = getNonCachedData(kObjectId);
            theCachedValue = (Date) ret_value.getValue();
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
   * getNonCachedData handles returning the data read from permanent storage for the
   * passed oid.
   *
   * @throws InvalidObjectIdException if the passed oid is not supported
   */
  public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException,
      CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("CalibrationDate invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    //set default value
    Date new_value = null;

    try {
      new_value = (Date) thePermanentStorage.readData(theComponentId, kConfigurationKey);
      if (!validateResponse(new_value)) {
        new_value = null;
      }
    } catch (StorageEntryException any) {
      DEBUG.Trace("CalibrationDate storage entry exception");
    }
    // A StorageEntryException or a null from storage makes the result an error carrying no value.
    if (null != new_value) {
      result.setValue(new_value);
    } else {
      result.setError();
    }

    return result;
  }

  /**
   * setData stores the passed value for the passed oid.
   * It reports through aResult whether or not the data was set successfully.
   */
  public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
      throws InvalidObjectIdException, CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("CalibrationDate invalid oid exception");
      throw new InvalidObjectIdException();
    }

    // validateResponse accepts every date, so only a null aResult, a null value or a non-Date
    // value is rejected here.
    if (null == aResult || null == aValue || !(aValue instanceof Date) ||
        !validateResponse((Date) aValue)) {
      DEBUG.Trace("CalibrationDate invalid value exception");
      throw new InvalidValueException();
    }

    //have aValue and aResult
    //set the value
    Date new_value = (Date) aValue;
    DataChange aDataChange = null;

    // Handle storage access, both cached and non cached data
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
      DEBUG.Trace("CalibrationDate Storage Entry Exception");
      // A storage failure is reported only through aResult and is not thrown. The method then
      // returns null, as it does for an unchanged value.
      aResult.setSuccessful(false);
    }

    return aDataChange;
  }

  /**
   * Validates the given value; every value is accepted.
   */
  private boolean validateResponse(Date aValue) {
    //Should always return true
    return true;
  }

  //Private members
  private IPermanentStorage thePermanentStorage;
  private ComponentID theComponentId;
  private Date theCachedValue;

  //Static members
  private static final String kDataObjectName = "CalibrationDate";
  private static final ObjectId kObjectId = LastCalibrationDate.kOid;
  /**
   * This is the storage key for the persisted date. A value stored under any other key is never
   * read by this object.
   */
  private static final String kConfigurationKey = "CalibrationDate";
}
