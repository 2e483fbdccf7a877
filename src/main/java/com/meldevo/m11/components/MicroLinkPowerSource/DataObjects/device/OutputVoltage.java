package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;

import java.util.Vector;

/**
 * Data object for the output line voltage, caching the last Float reading. Unlike the frequency
 * and load objects it has no validator; the only check on the converted value is its type.
 */
public class OutputVoltage
extends BaseDataObject
implements IReadableDataObject, IUpdatableDataObject {
private IDeviceTranslator theDeviceTranslator;
private Float theCachedValue;
  private IConverter theConverter;

private static final String kDataObjectName = "OutputVoltage";     
private static final ObjectId kObjectId = OutputLineVoltage.kOid;

/**
 * Creates the output voltage data object.
 * @param aDeviceTranslator the translator used to query the device
 */
 public OutputVoltage(IDeviceTranslator aDeviceTranslator) {
    theDeviceTranslator = aDeviceTranslator;    
   setDataObjectName(kDataObjectName);
   setDynamic(true);
   addSupportedOid( kObjectId );
    // Same converter argument as OutputLoad. The result must be a Float for the cast in
    // updateData.
    theConverter = new FloatConverter(new Integer(-1));
 }

 /**
  * Returns latest available cached data from device.
  * <br> Retrieves cached data based on requested getType.
  * @param anObjectId the object id of the data to be retrieved.
  * @param aGetType the getType
  * @return the GetResult with the appropriate value or error for the given requested cached getType and oid.
  * @throws InvalidObjectIdException thrown if the oid is not supported by this data object. 
  */
 public GetResult getData(ObjectId anObjectId, int aGetType) 
 throws InvalidObjectIdException, NotInitializedException {
   GetResult result = null;
   
   // The oid check runs first, so an unsupported oid throws instead of producing an error result.
   if ( !supportsOid( anObjectId ) ) {
       if ( M11Debug.Development )
         M11Debug.log ( "OutputVoltage invalid oid exception");
     throw new InvalidObjectIdException();
   }
   
   result = new GetResult();
   
   // Types other than 0, 1 and 3, including 2, return an error result without throwing.
   switch ( aGetType ) {
     // this returns the last cached value.
     case 0 : {
       // The cache is null until a successful updateData, so type 0 throws before that.
       if ( null == theCachedValue ) {
         throw new NotInitializedException();
       }
       result.setValue( theCachedValue );
       break;
     }
    
     // reports whether a cached value is available.
     case 1 : {
       // Type 1 never throws and reports whether type 0 would succeed.
       result.setValue( null == theCachedValue ? kNotAvailable : kAvailable );
       break;
     }
    
     // returns a number formatter for this data object.
     case 3 : {
       result.setValue( new NumberFormatter( this ) );
       break;
     }

     default : {
       result.setError();
       break;
     }
   }   
   
   return result;
 }
 
 /**
  * Fetches non-cached data from the micro-link device
  * @param anObjectId the object id of the data to be requested.
  * @return the GetResult with the appropriate value or error for the given requested cached getType and oid.
  * @throws InvalidObjectIdException thrown if the oid is not supported by this data object.
  * @throws CommunicationException thrown if the device is unavailable
  * @throws InvalidValueException thrown if the requested value is not acceptible
  */
 @Override
 public GetResult getNonCachedData(ObjectId anObjectId)
   throws InvalidObjectIdException, CommunicationException, InvalidValueException {
   GetResult result = null;
   
   if ( !supportsOid( anObjectId ) ) {
       if ( M11Debug.Development )
         M11Debug.log ( "OutputVoltage invalid oid exception");
     throw new InvalidObjectIdException();
   }
   
   result = new GetResult();
   
   IUsageData newValue = null;
 	try {
 		newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
 	}
 	catch (Exception any) {
 	  if ( M11Debug.Development )
 	  	M11Debug.log("Exception:"+any);
 	  // Failures are narrowed to the declared exceptions. Anything other than
 	  // InvalidValueException or InvalidObjectIdException is reported as a CommunicationException.
 	  if ( any instanceof InvalidValueException ) {
 	  	throw new InvalidValueException( any );
 	  }
 	  else if ( any instanceof InvalidObjectIdException ) {
 	  	throw new InvalidObjectIdException( any );
 	  }
 	  else {
 	  	throw new CommunicationException( any );
 	  }
 	}

 	// A null reply or missing data is an invalid value, not a communication failure.
 	if ( null == newValue || !newValue.isDataPresent() ) {
      if ( M11Debug.Development ) 
        M11Debug.log ( "OutputVoltage not present " + newValue);
 	  throw new InvalidValueException();
 	}
 	
 	Object convertedValue = theConverter.convertToComponentFormat(newValue);
 	
 	// Only a Float passes, which keeps the Float cast in updateData from failing. No range check
 	// is made, so any Float the converter produces is returned.
 	if(convertedValue instanceof Float) {
 	  result.setValue(convertedValue);
     }
     else {
       if ( M11Debug.Development  )
         M11Debug.log( "OutputVoltage validate failed " + newValue);
       
       throw new InvalidValueException();
     }
     
   return result;
 }
 
  /**
   * Updates the cached data based on what is queried from the device
   * @return a list of changes(key,value) object or null if no changes
   * @throws CommunicationException thrown if the device is unavailable
   * @throws InvalidValueException thrown if the requested value is not acceptible
   */
 public Vector updateData()
   throws InvalidValueException, CommunicationException {
   GetResult result = null;
   Vector changes   = null;
     
   try {
     // kObjectId is registered in the constructor, so the oid check passes. Any thrown exception
     // leaves the cached value unchanged.
     result = getNonCachedData( kObjectId );
     if ( result.hasError() ) {
       throw new InvalidValueException();
     }
   }
   catch (InvalidObjectIdException wontHappen) {
   }


   Float newValue = (Float) result.getValue();
   // The first read is always reported. Later reads count as changes only when Float.equals is
   // false; for example, 0.0 after -0.0 is a change.
   if ( (null == theCachedValue) || !theCachedValue.equals( newValue ) ) {
     theCachedValue = newValue;
     changes = new Vector();
     changes.addElement(new DataChange(kObjectId, theCachedValue));
   }

   // Null signals no change; an empty Vector is never returned.
   return changes;
 }
}
