package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

/**
 * The MinimumLineVoltage DataObject for the USBPowerSource.
 */
public class MinimumLineVoltage extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject
{
   private IDeviceTranslator theDeviceTranslator ;
   /**
    * Null until the first successful updateData. While it is null, get type 0 throws and get type
    * 1 reports not available.
    */
   private Float theCachedValue ;
   
   private static final String kDataObjectName = "MinimumLineVoltage" ;
   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.input.MinimumLineVoltage.kOid ; 
   
   /**
    * constructor
    */
   public MinimumLineVoltage(IDeviceTranslator aDeviceTranslator)
   {
      super() ;
	  theDeviceTranslator = aDeviceTranslator ;
      setDataObjectName(kDataObjectName) ;
      setDynamic(false) ;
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
         DEBUG.Trace("MinimumLineVoltage invalid oid exception"); 
         throw new InvalidObjectIdException();
      }
      
      GetResult result = new GetResult();
      // Get type 0 returns the cached value, 1 its availability and 3 a NumberFormatter on this
      // object. Any other type returns a result with its error set instead of throwing.
      switch (aGetType)
      {
         case 0:
            if (null == theCachedValue)
            {
			   throw new NotInitializedException();
            }
            result.setValue( theCachedValue ) ;
            break ;
         
         case 1:
            result.setValue( (null == theCachedValue) ? kNotAvailable : kAvailable ) ;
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
	     DEBUG.Trace("MinimumLineVoltage invalid oid exception") ;
		 throw new InvalidObjectIdException() ;
      }
      
      GetResult result = new GetResult();
      Object newValue = null;
      
      // If the translator throws InvalidValueException or InvalidObjectIdException, the same type
      // is rethrown with the original as its cause. Any other exception, runtime ones included,
      // becomes a CommunicationException.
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
      // Only a Float is accepted. A null or any other type from the device is traced and rejected
      // with InvalidValueException.
      if (newValue instanceof Float)
      {
         result.setValue(newValue);
      } 
      else
      {
         DEBUG.Trace("MinimumLineVoltage invalid type "+newValue);
         throw new InvalidValueException();
      }
    
      return result ;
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

         Float newValue = (Float)result.getValue();

         // A null cache counts as a change, so the first successful read always reports one.
         // Float.equals compares bit patterns, so 0.0 and -0.0 differ while NaN equals NaN.
         if (null == theCachedValue || !theCachedValue.equals(newValue))
         {
		    theCachedValue = newValue;
		    changes = new Vector();
            changes.addElement(new DataChange(kObjectId, theCachedValue));
         }
      }
      catch (InvalidObjectIdException wontHappen)
      { }

      // Null means nothing changed. Callers get no empty Vector.
      return changes;
   }

} // end MinimumLineVoltage class
