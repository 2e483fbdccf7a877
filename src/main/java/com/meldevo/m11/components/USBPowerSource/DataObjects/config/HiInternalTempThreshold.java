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
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

/**
* class HiInternalTempThreshold
* <p>
* This is the representation of the Max Temperature threshold for UPS.
*/
public class HiInternalTempThreshold extends BaseDataObject implements IReadableDataObject, IWritableDataObject
{
   private IPermanentStorage thePermanentStorage;
   private ComponentID              theComponentId;
   /**
    * The threshold is a Float kept in permanent storage, valid from 0 to 80 by its integer part,
    * with a default of 80. It is null until the first cached read or a successful write.
    */
   private Float          theCachedValue;

   private final static String kDataObjectName  = "HiInternalTempThreshold";
   private final static ObjectId kObjectId        = com.meldevo.m11.ds.powersource.device.HiInternalTempThreshold.kOid;
   private final static String kConfigurationKey= "HiInternalTempThreshold";
   private final static Float kDefaultValue      = new Float (80);

   public HiInternalTempThreshold( IConfiguration aConfiguration )
   {
       thePermanentStorage         = aConfiguration.getPermanentStorage();
       theComponentId              = aConfiguration.getComponentId();

       setDataObjectName(kDataObjectName);
       addSupportedOid( kObjectId );
   }

/**
* getData
* <p>
* The route to all getData.
*
* @param anObjectId An ObjectId of the device value to get.
* @param aGetType The format to be returned.
* @return GetResults.
* @throw InvalidObjectIdException when the objectId is not valid.
*/
   public GetResult getData( ObjectId anObjectId, int aGetType ) throws InvalidObjectIdException,
            NotInitializedException
   {
       // supportsOid holds only this object's oid, so that is the only one served.
       if ( !supportsOid(anObjectId) )
       {
           DEBUG.Trace(kDataObjectName + " invalid oid exception");
           throw new InvalidObjectIdException();
       }

       GetResult ret_value = new GetResult();

       switch( aGetType )
       {
           case 3: // formatter
              ret_value.setValue( new NumberFormatter ( this ) );
              break;

           case 0: // cached value
              // The value is loaded from storage once. If the load throws, the cache stays null,
              // null is returned, and the next read tries again.
              if ( null == theCachedValue )
              {
                  try
                  {
                      ret_value = getNonCachedData( kObjectId );
                      theCachedValue = (Float)ret_value.getValue();
                  }
                  catch (Exception wontHappen)
                  {
                  }
              }
              ret_value.setValue( theCachedValue );
              break;

           case 1: // availability
              // This reflects only the cache, so it reports not available until a cached read or a
              // successful write.
              ret_value.setValue( (null == theCachedValue) ? kNotAvailable : kAvailable);
              break;

          default:
             ret_value.setError();
             break;
       }

       return ret_value;
   }

/**
* getNonCachedData
* <p>
* This route gets non cached data, ie.  System calls, not memory calls. If this is IO
*    based, then get non cached should go through the same interfaces that get does.
*
* @param anObjectId ObjectId of the data to be read.
* @return GetResult containing the stored value, or the default if none is valid.
*/
   public GetResult getNonCachedData( ObjectId anObjectId ) throws InvalidObjectIdException,
            CommunicationException, InvalidValueException
   {
       if ( !supportsOid(anObjectId) )
       {
           DEBUG.Trace(kDataObjectName + " invalid oid exception");
           throw new InvalidObjectIdException();
       }

       GetResult result = new GetResult();
       Float new_value = kDefaultValue;

       try
       {
           // A stored value outside the range and a storage failure both give the default of 80.
           new_value = (Float) thePermanentStorage.readData(theComponentId, kConfigurationKey );

           if ( !validateResponse(new_value) )
           {
               new_value = kDefaultValue;
           }
       }
       catch( StorageEntryException useDefault )
       {
       }

       result.setValue( new_value );

       return result;
   }

/**
* setData
* <p>
* This is the setData coming in from client code.
*
* @param anObjectId The object id of the data to be set.  If this objectId is invalid
*                   to this dataobject, then an exception is thrown
* @param aValue The object that is the value of the data.
* @return The dataChange ( If the value has changed, this is a datachange object, else, null )
* @throw InvalidObjectIdException, CommunicationException, InvalidValueException
*/
   public DataChange setData( ObjectId anObjectId, Object aValue, SetResult aResult )
            throws InvalidObjectIdException, CommunicationException, InvalidValueException
   {
       if ( !supportsOid(anObjectId) )
       {
           DEBUG.Trace(kDataObjectName + " invalid oid exception");
           throw new InvalidObjectIdException();
       }

       // The value must be a non-null Float in range. aResult must be non-null too, because both
       // paths below set it.
       if ( ( null == aResult ) || ( null == aValue ) ||
            !( aValue instanceof Float ) || !validateResponse((Float) aValue) )
       {
           DEBUG.Trace(kDataObjectName + " Verification failed");
           throw new InvalidValueException();
       }

       Float new_value = (Float) aValue;
       DataChange aDataChange = null;

       try
       {
           // Storage is written only on a change. Float.equals compares the float bit patterns,
           // and an equal value reports success and returns null.
           if ( (null == theCachedValue) || !( new_value.equals(theCachedValue) ) )
           {
               thePermanentStorage.writeData( theComponentId, kConfigurationKey, new_value );
               theCachedValue = new_value;
               aDataChange = new DataChange( anObjectId , theCachedValue );
           }

           aResult.setSuccessful( true );
       }
       catch (StorageEntryException e)
       {
           // A storage failure is reported through aResult only, with no exception. The cache
           // keeps its old value and null is returned.
           DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
           aResult.setSuccessful( false );
       }

       return aDataChange;
   }

   private boolean validateResponse (Float aValue)
   {
       boolean ret_value = true;

       // The check uses the integer part, truncated toward zero. So 80.9 becomes 80 and passes,
       // -0.5 becomes 0 and passes, and 81.0 fails.
       if ( aValue.intValue() > 80 || aValue.intValue() < 0 )
       {
           ret_value = false;
       }

       return ret_value;
   }
}
