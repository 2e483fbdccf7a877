/*
 * Keeps one persisted Float temperature threshold behind a single object id, with a lazily filled
 * in-memory copy in front of permanent storage. getData serves the value from that copy and fills
 * it on the first value request through getNonCachedData. getNonCachedData reads the storage entry
 * and falls back to 80 when the entry is missing or outside 0 to 80. setData checks a new value
 * and writes it to storage only when it differs from the copy, then reports the change. All public
 * methods are synchronized on the instance, so cache reads and updates never interleave.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;

public class HiInternalTempThreshold    extends      BaseDataObject
                                        implements  IReadableDataObject,
                                                    IWritableDataObject
{

  private IPermanentStorage         thePermanentStorage;
  private ComponentID               theComponentId;
  /**
   * Null until the first value request or a successful write; availability requests answer not
   * available while it is null.
   */
  private Float                     theCachedValue;

  private static final String       kDataObjectName   = "HiInternalTempThreshold";
  private static final ObjectId     kObjectId         = com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold
                                                              .kOid;
  private static final String       kConfigurationKey = "HiInternalTempThreshold" ;
  private static final Float        kDefaultValue     = new Float(80);

  public HiInternalTempThreshold(IConfiguration aConfiguration)
  {
    thePermanentStorage  =  aConfiguration.getPermanentStorage();
    theComponentId       =  aConfiguration.getComponentId();

    setDataObjectName(kDataObjectName);
    addSupportedOid(kObjectId);
  }


  /**
   * Answers by request type: 0 for the value, 1 for availability, 3 for a formatter; any other
   * type, including 2, marks the result as an error.
   */
  public synchronized GetResult getData( ObjectId anObjectId,
                                         int aGetType )
                                                  throws InvalidObjectIdException,
                                                         NotInitializedException
  {
    if (!supportsOid(anObjectId)) 
    {
      DEBUG.Trace("HiInternalTempThreshold invalid oid exception");
      throw new InvalidObjectIdException();
    }

    GetResult ret_value = new GetResult();

    switch (aGetType) 
    {
      case 0: // value, loaded from storage on first access
        // Storage is read only while the cache is empty; later value requests return the cached
        // Float, so a later change to the stored entry is not seen here.
        if ( theCachedValue == null )
        {
          try
          {
            // Re-enters this object's monitor, which Java allows because synchronized locks are
            // reentrant. If the call throws, the exception is dropped and the cache stays null, so
            // the next value request tries storage again.
            ret_value = getNonCachedData(kObjectId);
            theCachedValue = (Float) ret_value.getValue();
          }
          catch (Exception wontHappen) { }
        }
        ret_value.setValue( theCachedValue );
       break;

      case 1: // availability
        ret_value.setValue(( null == theCachedValue ) ?
                kNotAvailable :
                kAvailable);
        break;

      case 3: // formatter
        ret_value.setValue(new NumberFormatter(this));
        break;

      default:
        ret_value.setError();
        break;
    }
    return ret_value;
  }


  /**
   * Reads straight from storage and never touches the cache. A missing entry or a stored value
   * outside 0 to 80 both yield the default of 80.
   */
  @Override
  public synchronized GetResult getNonCachedData( ObjectId anObjectId)
                                                    throws InvalidObjectIdException,
                                                           CommunicationException,
                                                           InvalidValueException
  {
    if (!supportsOid(anObjectId)) 
    {
      DEBUG.Trace("HiInternalTempThreshold invalid oid exception");
      throw new InvalidObjectIdException();
    }
    GetResult result = new GetResult();
    Float new_value = kDefaultValue;
    try
    {
      new_value = (Float) thePermanentStorage.readData(
                                                theComponentId,
                                                kConfigurationKey);

      if (!validateResponse(new_value) )
      {
        new_value = kDefaultValue;
      }
    }
    catch ( StorageEntryException useDefault ) { }
    result.setValue(new_value);
    return result;
  }


  /**
   * Returns a DataChange only when the stored value actually changed; an equal value or a failed
   * write returns null, with the outcome reported through aResult.
   */
  public synchronized DataChange setData( ObjectId anObjectId,
                                     Object aValue,
                                     SetResult aResult)
                                          throws InvalidObjectIdException,
                                                 CommunicationException,
                                                 InvalidValueException
  {
    if (!supportsOid(anObjectId)) 
    {
      DEBUG.Trace("HiInternalTempThreshold invalid oid exception");
      throw new InvalidObjectIdException();
    }

    // Only a Float passes, so an Integer such as 50 ends in InvalidValueException just like a null
    // value, a null aResult or an out-of-range Float.
    if (null != aResult
        && null != aValue
        && aValue instanceof Float
        && validateResponse((Float)aValue) )
    {

      Float new_value = (Float)aValue;
      DataChange aDataChange = null ;

      try
      {

        // Setting 70.0f twice writes once; the second call returns null and still reports success.
        if (    (null == theCachedValue)
              || !new_value.equals(theCachedValue) ) 
        {
          thePermanentStorage.writeData(
                                       theComponentId,
                                       kConfigurationKey,
                                       new_value);
          // The cache changes only after writeData returns, so a storage failure keeps the
          // previous cached value.
          theCachedValue = new_value;
          aDataChange = new DataChange(anObjectId, theCachedValue);
        }
        aResult.setSuccessful(true);

      }
      catch (StorageEntryException e)
      {
        DEBUG.Trace("HiInternalTempThreshold Storage Entry Exception");
        aResult.setSuccessful(false);
      }

      return aDataChange;
    }
    DEBUG.Trace("HiInternalTempThreshold Verification failed");
    throw new InvalidValueException();
  }

  /**
   * Tests the value after intValue truncates it toward zero, so 80.9f passes, 81.0f fails and
   * -0.5f passes as 0.
   */
  private boolean validateResponse( Float aValue )
  {
    boolean ret_value = true;

    if (    (aValue.intValue() > 80)||
            (aValue.intValue() < 0) )
    {
      ret_value = false;
    }

    return ret_value;
  }
}
