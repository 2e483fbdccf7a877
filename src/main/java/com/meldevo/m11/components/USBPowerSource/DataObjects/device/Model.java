package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.SimpleFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.identification.ModelName;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * The Model DataObject for the USBPowerSource.
 */
public class Model extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject
{
   private IDeviceTranslator theDeviceTranslator ;
   /**
    * Null until the first successful updateData.
    */
   private String theCachedValue;
   
   private static final String kDataObjectName = "Model" ;
   private static final ObjectId kObjectId = ModelName.kOid ;

   
   /**
    * constructor
    */
   public Model(IDeviceTranslator aDeviceTranslator)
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
         DEBUG.Trace("Model invalid oid exception"); 
         throw new InvalidObjectIdException();
      }
      
      GetResult result = new GetResult();
      // Get type 0 returns the cached value, 1 its availability and 3 a SimpleFormatter. Other
      // types return a result with its error set.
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
            result.setValue(new SimpleFormatter(this)) ;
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
	     DEBUG.Trace("Model invalid oid exception") ;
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
      // Only a String is accepted. A null or any other type is traced and rejected.
      if (newValue instanceof String)
      {
         result.setValue(newValue);
      } 
      else
      {
         DEBUG.Trace("Model invalid type "+newValue);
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
      }
      catch (InvalidObjectIdException wontHappen)
      { }

      String newValue = (String)result.getValue();

      // A null cache counts as a change, so the first successful read always reports one.
      if (null == theCachedValue || !theCachedValue.equals(newValue))
      {
	     // Logged only when the value changed and the OEM flag is on, before the cache takes the
	     // new value.
	     if (OEMDebug.OEM)							   						
	         OEMDebug.log(newValue);	   

		 theCachedValue = newValue;
		 changes = new Vector();
         changes.addElement(new DataChange(kObjectId, theCachedValue));
      }
      // Null means nothing changed.
      return changes;
   }

}
