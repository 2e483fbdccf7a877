package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.NumberOfBatteriesConfigurable;

import java.util.Vector;

/**
 * The NumberOfBatteryPacksConfigurable DataObject for the USBPowerSource.
 */
public class NumberOfBatteryPacksConfigurable extends BaseDataObject 
   implements IReadableDataObject, IUpdatableDataObject, IWritableDataObject
{
   private IDeviceTranslator theDeviceTranslator ;
   /**
    * Null until the first successful updateData.
    */
   private Integer theCachedValue ;
   
   private static final String kDataObjectName = "NumberOfBatteryPacksConfigurable" ;
   private static final ObjectId kObjectId = NumberOfBatteriesConfigurable.kOid ;
   
   /**
    * constructor
    */
   public NumberOfBatteryPacksConfigurable(IDeviceTranslator aDeviceTranslator)
   {
      super() ;
      theDeviceTranslator = aDeviceTranslator ;
      setDataObjectName(kDataObjectName) ;
      setDynamic(true) ;
      addSupportedOid(kObjectId) ;
   }
   
   /**
    * Return the cached value, its availability or a formatter, depending on aGetType.
    * @param anObjectId ObjectId of desired DataObject.
    * @param aGetType type of get operation.
    * @return GetResult including requested data (or error).
    */
   public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
   {
      
      if(!supportsOid(anObjectId))
      {
         DEBUG.Trace("NumberOfBatteryPacksConfigurable invalid oid exception"); 
         throw new InvalidObjectIdException();
      }
      
      GetResult result = new GetResult();
      // Get type 0 returns the cached value, 1 its availability and 3 a NumberFormatter. Other
      // types, including 2, return a result with its error set.
      switch (aGetType)
      {
         case 0:
            if (null == theCachedValue)
            {
               throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
         
         case 1:
            result.setValue((null == theCachedValue) ? kNotAvailable : kAvailable);
            break; 
         
         case 3:
            result.setValue(new NumberFormatter(this)) ;
            break ;
         
         default:
            result.setError() ; // unsupported get type
      }
      
      return result ;
   }
   
   /**
    * Return non-cached (live) data
    * @param anObjectId ObjectId of desired DataObject.
    * @return GetResult including requested data (or error).
    */
   public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
   {
      if (!supportsOid(anObjectId))
      {
      DEBUG.Trace("NumberOfBatteryPacksConfigurable invalid oid exception"); 
      throw new InvalidObjectIdException() ;
      }
      
      GetResult result = new GetResult();
      Object newValue = null;
      
      // If the translator throws InvalidValueException or InvalidObjectIdException, the same type
      // is rethrown with the original as its cause. Any other exception becomes a
      // CommunicationException.
      try { newValue = theDeviceTranslator.queryDevice(kObjectId.toString()); }
      catch (Exception any)
      {
         if (any instanceof InvalidValueException)
         {
            throw new InvalidValueException(any) ;
         }
         else if (any instanceof InvalidObjectIdException)
      {
         throw new InvalidObjectIdException(any) ;
      }
      else
         {
            throw new CommunicationException(any);
         }
      }
      // Only an Integer is accepted. A null or any other type is traced and rejected.
      if (newValue instanceof Integer)
      {
         result.setValue(newValue);
      } 
      else
      {
         DEBUG.Trace("NumberOfBatteryPacksConfigurable invalid type "+newValue);
         throw new InvalidValueException();
      }
    
      return result ;
   }

   /**
    * <p>Write data to the device, then make up to 3 attempts
    * to bring the cached value in sync with the device.</p>
    * <p>Return the cached value in a DataChange object.</p>
    * @param anObjectId ObjectId
    * @param aValue new value for the DataObject
    * @param aResult result of the set operation (object must be created/passed in)
    * @return DataChange object holding the cached value.
    */
   public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException, CommunicationException, InvalidValueException
   {
      DataChange aChange = null ;
      
      if (!supportsOid(anObjectId))
      {
         DEBUG.Trace("NumberOfBatteryPacksConfigurable invalid oid exception"); 
         throw new InvalidObjectIdException();
      }
      
      // aResult is required because success is reported through it. Only a non-null Integer is
      // written to the device.
      if (null == aResult || null == aValue || !(aValue instanceof Integer))
      {
         DEBUG.Trace("NumberOfBatteryPacksConfigurable invalid value exception"); 
          throw new InvalidValueException() ;   
      }
    
      // A failed write throws here, before the cache is touched.
      try { theDeviceTranslator.writeToDevice(kObjectId.toString(), aValue); }
      catch (Exception any) 
      {
         if (any instanceof InvalidObjectIdException)
         {
            throw new InvalidObjectIdException(any) ;
         }
         else if (any instanceof InvalidValueException)
         {
            throw new InvalidValueException(any) ;
         }
         else
         {
            throw new CommunicationException(any) ;
         }
      }
     
      // Up to three reads refresh the cache after the write. Their errors are swallowed. Each
      // failure waits 50 ms, the last one included, so three failures add about 150 ms.
      for (int i=0; i<3; i++)
     {
        try 
        { 
           updateData(); 
        } 
        catch (Exception e) 
        { 
         try {Thread.sleep(50); } catch (Exception ee) { } // wait a little
         continue; 
        }
      // Stop after the first read that does not throw, whether or not it changed the cache.
      break;
     }
     
     // Built from the cache even if no refresh succeeded, so it can hold the previous value or
     // null. The set counts as successful once the write itself succeeded.
     aChange = new DataChange(kObjectId, theCachedValue);
     aResult.setSuccessful(true) ;
     return aChange ;
     
   }
   
   /**
    * Update data. Queries the device for the current value.
    * If it differs from the cached value, save it as the new value
    * for the DataObject and return the DataChange describing the change.
    * @return Vector holding the DataChange, if change occurred; null otherwise.
    * @throws InvalidValueException bad value reported from the device.
    */
   public Vector updateData() throws InvalidValueException, CommunicationException
   {
      GetResult result = null ;
      Vector changes = null;
   
      try
      {
         result = getNonCachedData(kObjectId);
         if (result.hasError())
         {
            throw new InvalidValueException() ;
         }
      }
      catch (InvalidObjectIdException wontHappen)
      { }

      Integer newValue = (Integer)result.getValue();

      // A null cache counts as a change. Integer.equals compares values, so writing 2 and reading
      // back 2 from a cache of 2 reports no change.
      if (null == theCachedValue || !theCachedValue.equals(newValue))
      {
       theCachedValue = newValue;
       changes = new Vector();
         changes.addElement(new DataChange(kObjectId, theCachedValue));
      }
      // Null means nothing changed.
      return changes;
   }

}
