package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.Availability;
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
* class HiHumidityThresholdProbe1
* <p>
* This is the representation of the High Humidity Threshold for ProbeId1.
*/
public class HiHumidityThresholdProbe1 extends BaseDataObject implements IReadableDataObject, IWritableDataObject {

   private String theCurrentValue = null;
   /**
    * The threshold is an Integer kept in permanent storage under its own key, valid from 0 to 90
    * inclusive, with a default of 90.
    */
   private IPermanentStorage        thePermanentStorage;
   private ComponentID              theComponentId;

   private static final ObjectId kObjectId           = com.meldevo.m11.ds.environment.humidity.HiHumidityThresholdProbe1.kOid;
   private static final String kConfigurationKey    = "HiHumidityThresholdProbe1";
   private static final String kDataObjectName = "HiHumidityThresholdProbe1";
   private static final int kDefaultValue = 90;
   /**
    * This is null until the first cached read or a successful write, and availability depends only
    * on it.
    */
   private Integer theCachedValue;

   public HiHumidityThresholdProbe1( IConfiguration aConfiguration ) {

      thePermanentStorage         = aConfiguration.getPermanentStorage();
      theComponentId              = aConfiguration.getComponentId();
      setDataObjectName(kDataObjectName);
      addSupportedOid( kObjectId );

   }


/*---------------------------------------------------------------------*/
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

   public GetResult getData( ObjectId anObjectId, int aGetType ) throws InvalidObjectIdException, NotInitializedException {
      // Only this one oid is served, and a null oid is rejected before equals is called.
      if ( ( null == anObjectId ) || ( ! anObjectId.equals( kObjectId ) ) ) {
         throw new InvalidObjectIdException();
      }

      GetResult ret_value = new GetResult();

      switch( aGetType ) {
         case 3: // formatter
            ret_value.setValue( new NumberFormatter ( this ) );
            break;

         case 0: // cached value
            // The value is loaded from storage once, and later reads use the cache until setData
            // changes it.
            if ( theCachedValue == null ) {
                try {
                    ret_value = getNonCachedData( kObjectId );
                    theCachedValue = (Integer)ret_value.getValue();
                } catch (Exception wontHappen) {
                    DEBUG.Trace(kDataObjectName + " Exception ");
                }
            }
            if ( theCachedValue == null ) {
               ret_value.setError();
               break;
            }
            // The caller receives a new Integer, not the cached object.
            ret_value.setValue( new Integer( theCachedValue.intValue() ) );
            break;

         case 1: // availability
            // This reflects only the cache, so it reports not available until a cached read or a
            // successful write.
            ret_value.setValue( new Availability( theCachedValue != null ));
            break;


         default:
            ret_value.setError();
            break;

      }
      return ret_value;
   }


/**
* getNonCachedData
* <P>
* This route gets non cached data, ie.  System calls, not memory calls. If this is IO
*    based, then get non cached should go through the same interfaces that get does.
*
* @param anObjectId ObjectId of the data to be read.
* @return GetResult containing the stored value, or the default if none is stored.
*/

   public GetResult getNonCachedData( ObjectId anObjectId ) throws InvalidObjectIdException, CommunicationException {
      GetResult result = new GetResult();
      Integer new_value = new Integer(kDefaultValue);

      if ( ( null == anObjectId ) || ( ! anObjectId.equals( kObjectId ) ) ) {
         throw new InvalidObjectIdException();
      }

      try {
         // Only a storage failure falls back to 90, and a value that was read is passed on without
         // the range check.
         new_value = (Integer)thePermanentStorage.readData( theComponentId, kConfigurationKey );
      }
      catch (StorageEntryException e) {
         new_value = new Integer(kDefaultValue);
      }

      result.setValue( new_value );
      return result;
   }




/*---------------------------------------------------------------------*/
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

   public DataChange setData( ObjectId anObjectId, Object aValue, SetResult aResult ) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
      if ( ( null == anObjectId ) || ( ! anObjectId.equals( kObjectId ) ) ) {
         throw new InvalidObjectIdException();
      }

      // The range is 0 to 90 inclusive, so 90 passes while 91 or -1 raise InvalidValueException.
      if ( ( null == aValue ) || ! verifyValue( (Integer)aValue ) ) {
         throw new InvalidValueException();
      }

      DataChange aDataChange = null;

      try {
         // Storage is written only on a change, and an equal value reports success and returns
         // null.
         if ( ( null == theCachedValue ) || ! ( aValue.equals( theCachedValue ) ) ) {
            thePermanentStorage.writeData( theComponentId, kConfigurationKey, aValue);
            theCachedValue = (Integer)aValue;
            aDataChange = new DataChange( anObjectId , theCachedValue );
         }
         aResult.setSuccessful( true );
      }
      catch (StorageEntryException e) {
         DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
         aResult.setSuccessful( false );
         // A storage failure leaves the cache unchanged, marks the result failed and is rethrown
         // as CommunicationException.
         throw new CommunicationException ( e );
      }

      return aDataChange;
   }

   private boolean verifyValue( Integer aValue ) {
      boolean ret_value = true;

      if (aValue.intValue() > 90 || aValue.intValue() < 0) {
         ret_value = false;
      }

      return ret_value;

   }

}
