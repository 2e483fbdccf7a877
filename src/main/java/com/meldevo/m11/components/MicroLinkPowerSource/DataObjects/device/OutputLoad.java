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
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IValidator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.UsageObjects.IUsageData;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatConverter;
import com.meldevo.m11.components.MicroLinkPowerSource.utils.FloatValidator;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.output.OutputLineLoad;

import java.util.Vector;

/**
 * Data object for the device's output line load, caching the last Float reading. It follows the
 * same cache and refresh pattern as OutputFrequency but uses its own oid and converter argument.
 */
public class OutputLoad
extends BaseDataObject
implements IReadableDataObject, IUpdatableDataObject {
private IDeviceTranslator theDeviceTranslator;
private Float theCachedValue;
  private IConverter theConverter;
  private IValidator theValidator;

  
private static final String kDataObjectName = "OutputLoad";     
private static final ObjectId kObjectId = OutputLineLoad.kOid;

/**
 * Creates the output load data object.
 * @param aDeviceTranslator the translator used to query the device
 */
 public OutputLoad(IDeviceTranslator aDeviceTranslator) {
    theDeviceTranslator = aDeviceTranslator;    
   setDataObjectName(kDataObjectName);
   setDynamic(true);
   addSupportedOid( kObjectId );
    // The converted value must be a Float because updateData casts it. The argument here is -1,
    // whereas OutputFrequency uses -2.
    theConverter = new FloatConverter(new Integer(-1));
    theValidator = new FloatValidator(theDeviceTranslator, kObjectId);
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
   
   // An unsupported oid throws before any result is created.
   if ( !supportsOid( anObjectId ) ) {
       if ( M11Debug.Development )
         M11Debug.log ( "OutputLoad invalid oid exception");
     throw new InvalidObjectIdException();
   }
   
   result = new GetResult();
   
   // Type 2, or any value other than 0, 1 or 3, gives an error result rather than an exception.
   switch ( aGetType ) {
     // this returns the last cached value.
     case 0 : {
       // The cache stays null until updateData succeeds once, so type 0 throws
       // NotInitializedException before that.
       if ( null == theCachedValue ) {
         throw new NotInitializedException();
       }
       result.setValue( theCachedValue );
       break;
     }
    
     // reports whether a cached value is available.
     case 1 : {
       // Type 1 does not throw, so it can be asked before type 0.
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
         M11Debug.log ( "OutputLoad invalid oid exception");
     throw new InvalidObjectIdException();
   }
   
   result = new GetResult();
   
   IUsageData newValue = null;
 	try {
 		newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
 	}
 	catch (Exception any) {
 	  // Every exception from the query is rewrapped as one of the declared types. Anything
 	  // unexpected is reported as a CommunicationException, and nothing is logged on this path.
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

 	// Absent data is treated as an invalid value rather than as a communication error.
 	if ( null == newValue || !newValue.isDataPresent() ) {
      if ( M11Debug.Development ) 
        M11Debug.log ( "OutputLoad not present "  + newValue);
 	  throw new InvalidValueException();
 	}
 	
 	Object convertedValue = theConverter.convertToComponentFormat(newValue);
 	
     // FloatValidator decides acceptance. A rejection throws, so a returned result always carries
     // a validated value.
     if ( theValidator.validateValue( convertedValue ) ) {
       result.setValue(convertedValue);
     }
     else {
       if ( M11Debug.Development  )
         M11Debug.log( "OutputLoad validate failed "  + newValue);
       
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
     // kObjectId was added as a supported oid in the constructor, so the oid check does not fail
     // here. Exceptions leave the cache exactly as it was.
     result = getNonCachedData( kObjectId );
     if ( result.hasError() ) {
       throw new InvalidValueException();
     }
   }
   catch (InvalidObjectIdException wontHappen) {
   }


   Float newValue = (Float) result.getValue();
   // Example: a reading of 12.5 followed by 12.5 yields null, while 12.5 followed by 12.6 yields
   // one DataChange carrying 12.6. The first successful reading is always reported.
   if ( (null == theCachedValue) || !theCachedValue.equals( newValue ) ) {
     theCachedValue = newValue;
     changes = new Vector();
     changes.addElement(new DataChange(kObjectId, theCachedValue));
   }

   // Returns null when the reading is unchanged.
   return changes;
 }
}
