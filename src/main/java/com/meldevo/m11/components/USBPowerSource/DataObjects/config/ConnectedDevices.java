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
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice1;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice2;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice3;
import com.meldevo.m11.ds.powersource.dependentDevices.ConnectedDevice4;

/**
 * ConnectedDevices is a DataObject that maps to the ConnectedDevice fields for a given device.
 * It supports 4 fields.  Each string can be up to 32 characters long, and
 * are persisted.
 */
public class ConnectedDevices extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

  /**
 * The constructor, which retrieves the necessary information from aConfiguration.
 */
public ConnectedDevices(IConfiguration aConfiguration) {
    thePermanentStorage = aConfiguration.getPermanentStorage();
    theComponentId=aConfiguration.getComponentId();
    setDataObjectName(kDataObjectName);
    // Each of the four oids has its own storage key and its own cache field. The oid-to-key and
    // oid-to-cache mapping must stay in step across getData, getNonCachedData and setData.
    addSupportedOid(kObjectId1);
    addSupportedOid(kObjectId2);
    addSupportedOid(kObjectId3);
    addSupportedOid(kObjectId4);
  }

  /**
   * getData returns a GetResult depending on the type of data requested.
   */
  public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                         NotInitializedException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("ConnectedDevices invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult ret_value = new GetResult();

    switch (aGetType) {
      case 1: // availability
        // These are separate ifs, not else-ifs. Only the branch for the requested oid sets a
        // value, and each branch reads only its own cache field.
        if (anObjectId.equals(kObjectId1)) {
          ret_value.setValue((null == theCachedValue1) ? kNotAvailable : kAvailable);
        }
        if (anObjectId.equals(kObjectId2)) {
          ret_value.setValue((null == theCachedValue2) ? kNotAvailable : kAvailable);
        }
        if (anObjectId.equals(kObjectId3)) {
          ret_value.setValue((null == theCachedValue3) ? kNotAvailable : kAvailable);
        }
        if (anObjectId.equals(kObjectId4)) {
          ret_value.setValue((null == theCachedValue4) ? kNotAvailable : kAvailable);
        }
        break;
      case 3: // properties
        ret_value.setValue(new SimpleFormatter(this));
        break;
      case 0: // data
        //Store the value locally, so we can test for changes
        if (anObjectId.equals(kObjectId1)) {
          // A failed read returns the default "", so the cache is still filled. Afterwards this
          // oid is never re-read from storage and reports available.
          if (theCachedValue1 == null) {
            //Suppress checked exceptions here - a failed read leaves the cached value unset
            try {
              ret_value = getNonCachedData(kObjectId1);
              theCachedValue1 = (String) ret_value.getValue();
            } catch (Exception wontHappen) {
              // the cached value stays unset
            }
          }
          ret_value.setValue(theCachedValue1);
        }
        if (anObjectId.equals(kObjectId2)) {
          if (theCachedValue2 == null) {
            //Suppress checked exceptions here - a failed read leaves the cached value unset
            try {
              ret_value = getNonCachedData(kObjectId2);
              theCachedValue2 = (String) ret_value.getValue();
            } catch (Exception wontHappen) {
              // the cached value stays unset
            }
          }
          ret_value.setValue(theCachedValue2);
        }
        if (anObjectId.equals(kObjectId3)) {
          if (theCachedValue3 == null) {
            //Suppress checked exceptions here - a failed read leaves the cached value unset
            try {
              ret_value = getNonCachedData(kObjectId3);
              theCachedValue3 = (String) ret_value.getValue();
            } catch (Exception wontHappen) {
              // the cached value stays unset
            }
          }
          ret_value.setValue(theCachedValue3);
        }
        if (anObjectId.equals(kObjectId4)) {
          if (theCachedValue4 == null) {
            //Suppress checked exceptions here - a failed read leaves the cached value unset
            try {
              ret_value = getNonCachedData(kObjectId4);
              theCachedValue4 = (String) ret_value.getValue();
            } catch (Exception wontHappen) {
              // the cached value stays unset
            }
          }
          ret_value.setValue(theCachedValue4);
        }
        break;
      default:
        ret_value.setError();
    }

    return ret_value;

  }

  /**
   *getNonCachedData retrieves the data from permanent storage for the passed oid.
   *
   * @throws InvalidObjectIdException if the passed oid is not supported
   */
  public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException,
      CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("ConnectedDevices invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult result = new GetResult();

    //set default value
    String new_value = kDefaultValue;
    // config_key stays null only for an oid outside the four added in the constructor, and
    // supportsOid has already rejected those.
    String config_key = null;

    //Determine which key to use, if oid is supported
    if (anObjectId.equals(kObjectId1)) {
      config_key = kConfigurationKey1;
    }
    else if (anObjectId.equals(kObjectId2)) {
      config_key = kConfigurationKey2;
    }
    else if (anObjectId.equals(kObjectId3)) {
      config_key = kConfigurationKey3;
    }
    else if (anObjectId.equals(kObjectId4)) {
      config_key = kConfigurationKey4;
    }

    // Every exception is caught here, so a stored value that is not a String also falls back to
    // "".
    try {
      new_value = (String) thePermanentStorage.readData(theComponentId,
                                                       config_key);
      // A null stored string, or one longer than 32 characters, is replaced by "" rather than
      // returned.
      if (!validateResponse(new_value)) {
        new_value = kDefaultValue;
      }
    } catch (Exception useDefault) {
      //Do nothing
    }
    result.setValue(new_value);

    return result;
  }

  /**
   * setData stores the passed value for the passed oid.
   */
  public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
      throws InvalidObjectIdException, CommunicationException, InvalidValueException {
    if (!supportsOid(anObjectId)) {
      DEBUG.Trace("ConnectedDevices invalid oid exception");
      throw new InvalidObjectIdException();
    }

    if (null == aResult || null == aValue || !(aValue instanceof String) ||
        !validateResponse((String)aValue)) {
      DEBUG.Trace("ConnectedDevices Verification failed");
      throw new InvalidValueException();
    }

    //have aValue and aResult
    //set the value
    String new_value = (String) aValue;
    // The value of cached_value is only used to decide whether the cache changes and what the
    // DataChange carries.
    String config_key = null;
    String cached_value = null;
    DataChange aDataChange = null;

    //Determine which key and cached value to use, if oid is supported
    if (anObjectId.equals(kObjectId1)) {
      config_key = kConfigurationKey1;
      cached_value = theCachedValue1;
    }
    else if (anObjectId.equals(kObjectId2)) {
      config_key = kConfigurationKey2;
      cached_value = theCachedValue2;
    }
    else if (anObjectId.equals(kObjectId3)) {
      config_key = kConfigurationKey3;
      cached_value = theCachedValue3;
    }
    else if (anObjectId.equals(kObjectId4)) {
      config_key = kConfigurationKey4;
      cached_value = theCachedValue4;
    }

// Handle storage access
    try {
        // The value is written on every set, even when it equals the cached one.
        thePermanentStorage.writeData(theComponentId, config_key, new_value);
    } catch (StorageEntryException e) {
      DEBUG.Trace("ConnectedDevices Storage Entry Exception");
      aResult.setSuccessful(false);
      // A failed write both marks aResult unsuccessful and throws. The cache and DataChange below
      // are therefore left untouched.
      throw new CommunicationException(e);
    }

// Determine if a cache change is needed
    if (new_value == null || !new_value.equals(cached_value)) {
      // The DataChange carries the newly stored value. It is built before the cache field is
      // overwritten.
      aDataChange = new DataChange(anObjectId, new_value);
      if (anObjectId.equals(kObjectId1)) {
        theCachedValue1 = new_value;
      }
      else if (anObjectId.equals(kObjectId2)) {
        theCachedValue2 = new_value;
      }
      else if (anObjectId.equals(kObjectId3)) {
        theCachedValue3 = new_value;
      }
      else if (anObjectId.equals(kObjectId4)) {
        theCachedValue4 = new_value;
      }
    }

    // This line is reached only after a successful write. An unchanged value returns null here,
    // with success.
    aResult.setSuccessful(true);

    return aDataChange;
  }

  /**
   * validateResponse does a simple test to make sure the length of the string is <= 32.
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
  private String theCachedValue1;
  private String theCachedValue2;
  private String theCachedValue3;
  private String theCachedValue4;

  //Static members
  private static final String kDataObjectName = "ConnectedDevices";
  private static final ObjectId kObjectId1 = ConnectedDevice1.kOid;
  private static final ObjectId kObjectId2 = ConnectedDevice2.kOid;
  private static final ObjectId kObjectId3 = ConnectedDevice3.kOid;
  private static final ObjectId kObjectId4 = ConnectedDevice4.kOid;
  /**
   * There is one storage key per oid, in the same order as kObjectId1 to kObjectId4. Values stored
   * under these names are what getNonCachedData reads back.
   */
  private static final String kConfigurationKey1 = "ConnectedDevice1";
  private static final String kConfigurationKey2 = "ConnectedDevice2";
  private static final String kConfigurationKey3 = "ConnectedDevice3";
  private static final String kConfigurationKey4 = "ConnectedDevice4";
  /**
   * This value is reported for any oid whose stored string is missing, unreadable or too long.
   */
  private static final String kDefaultValue = "";
}
