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
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.identification.Location;

/**
 * ContactLocation is a DataObject that maps directly to the location oid.
 * It stores its ContactLocation value in permanent storage.  It represents a string value of up to
 * 32 characters.
 */
public class ContactLocation extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

  /**
   * The constructor.
   * It will retrieve the data required from aConfiguration.
   */
  public ContactLocation(IConfiguration aConfiguration) {
    // The storage and component id are captured once here. Every read and write below uses this
    // pair together with kConfigurationKey.
    thePermanentStorage = aConfiguration.getPermanentStorage();
    theComponentId = aConfiguration.getComponentId();
    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }

  /**
   * getData retrieves the data of the type requested and returns it
   */
  public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                         NotInitializedException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("ContactLocation invalid oid exception");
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
        ret_value.setValue(new SimpleFormatter(this));
        break;
      case 0: // data
        // A failed read returns the default "", so the cache is still filled. Afterwards storage
        // is never re-read, and availability reports available.
        if (theCachedValue == null) {
//Suppress checked exceptions here - a failed read leaves the cached value unset
          try {
            ret_value = getNonCachedData(kObjectId);
            theCachedValue = (String) ret_value.getValue();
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
   * getNonCachedData retrieves the data from permanent storage and returns it.
   *
   * @throws InvalidObjectIdException if the passed oid is not supported by this data object
   */
  public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException,
      CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("ContactLocation invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    //set default value
    String new_value = kDefaultValue;

    try {
      new_value = (String) thePermanentStorage.readData(theComponentId,
                                                       kConfigurationKey);
      // A null stored string, or one longer than 32 characters, is replaced by "" rather than
      // returned.
      if (!validateResponse(new_value)) {
        new_value = kDefaultValue;
      }
    } catch (StorageEntryException useDefault) {
      //Do nothing - fall through, leaving the default value
    }
    result.setValue(new_value);

    return result;
  }

  /**
   * setData sets the value passed in aValue.
   */
  public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
      throws InvalidObjectIdException, CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("ContactLocation invalid oid exception");
      throw new InvalidObjectIdException();
    }

    // A string longer than 32 characters is rejected before any storage access, and the cache
    // stays as it was.
    if (null == aResult || null == aValue || !(aValue instanceof String) ||
        !validateResponse((String)aValue)) {
      DEBUG.Trace("ContactLocation Verification failed");
      throw new InvalidValueException();
    }

    //have aValue and aResult
    //set the value
    String new_value = (String) aValue;
    DataChange aDataChange = null;

    // Handle storage access
    try {
      // The comparison is against the cache only. Before the first read or set the cache is null,
      // so the value is written even if storage already holds it.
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
      DEBUG.Trace("ContactLocation Storage Entry Exception");
      // A storage failure is reported only through aResult and is not thrown. The method then
      // returns null, as it does for an unchanged value.
      aResult.setSuccessful(false);
    }

    return aDataChange;
  }

  /**
   * validateResponse does simple string validation - the length of the string is tested to be 32 or less.
   */
  private boolean validateResponse(String aValue) {
      boolean retvalue = false;

      if (null != aValue) {
        // The limit is inclusive: a 32-character string passes and a 33-character one fails. A
        // null string always fails.
        if (aValue.length() <= 32) {
          retvalue = true;
        }
      }
      return retvalue;
  }

  //Private members
  private IPermanentStorage thePermanentStorage;
  private ComponentID theComponentId;
  private String theCachedValue;

  //Static members
  private static final String kDataObjectName = "ContactLocation";
  private static final ObjectId kObjectId = Location.kOid;
  private static final String kConfigurationKey = "ContactLocation";
  /**
   * This value is reported when storage cannot be read, or when it holds a null string or one
   * longer than 32 characters.
   */
  private static final String kDefaultValue = "";
}
