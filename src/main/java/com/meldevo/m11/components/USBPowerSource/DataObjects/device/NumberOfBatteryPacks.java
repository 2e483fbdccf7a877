package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.NumberOfBatteriesConfigurable;

/**
 * The NumberOfBatteryPacks DataObject for the USBPowerSource.
 * simply a forwarding/filling-in wrapper for the power source driver
 */
public class NumberOfBatteryPacks extends BaseDataObject implements IReadableDataObject
{
   private IPowerSourceDataSource thePowerSource ;
   
   private static final String kDataObjectName = "NumberOfBatteryPacks" ;
   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.NumberOfBatteryPacks.kOid ;
   /**
    * Requests are answered from this oid, not from kObjectId. This object keeps no cache of its
    * own.
    */
   private static final ObjectId kMasterObjectId = NumberOfBatteriesConfigurable.kOid ;
   
   /**
    * constructor
    */
   public NumberOfBatteryPacks(IPowerSourceDataSource aPowerSource)
   {
      super() ;
      thePowerSource = aPowerSource ;
      setDataObjectName(kDataObjectName) ;
      setDynamic(false) ;
      addSupportedOid(kObjectId) ;
   }
   
   /**
    * return data from the power source driver, 
    * by forwarding the request we were given but changing oid 
    * @param anObjectId ObjectId of desired DataObject.
    * @param aGetType type of get operation.
    * @return GetResult including requested data (or error).
    */
   public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
   {
      // Checked before supportsOid so that the trace below can call toString.
      if (anObjectId == null){
         DEBUG.Trace("NumberOfBatteryPacks invalid oid exception - null OID"); 
         throw new InvalidObjectIdException();
      }
      
      if(!supportsOid(anObjectId))
      {
         DEBUG.Trace("NumberOfBatteryPacks invalid oid exception-" + anObjectId.toString()); 
         throw new InvalidObjectIdException();
      }
      
      GetResult ret_result=null;
      try{
          // The get type is passed through unchanged, so which types work depends on whatever
          // serves kMasterObjectId. Its result is returned as given.
          ret_result = thePowerSource.get(kMasterObjectId, aGetType);
      }
      catch(CommunicationException cx){
         // Only the message of the communication failure is carried into NotInitializedException.
         throw new NotInitializedException(cx.getMessage()); 
      }
      return ret_result ;      
   }
   
   /**
    * return live data from the power source driver, 
    * by forwarding the request we were given but changing oid 
    * @param anObjectId ObjectId of desired DataObject.
    * @return GetResult including requested data (or error).
    */
   public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException
   {
      if (anObjectId == null)
      {
         DEBUG.Trace("NumberOfBatteryPacks invalid oid exception - null OID"); 
         throw new InvalidObjectIdException();
      }
       
      if(!supportsOid(anObjectId))
      {
         DEBUG.Trace("NumberOfBatteryPacks invalid oid exception-" + anObjectId.toString()); 
         throw new InvalidObjectIdException();
      }
           
      // Exceptions from the power source propagate unchanged.
      return thePowerSource.getNonCached(kMasterObjectId) ;
   }

}
