package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

import java.util.Vector;

/**
 * Readable, updatable boolean state. It is queried from the device translator and cached between
 * updates.
 */
public class VoltageNotRegulated extends BaseDataObject
      implements IReadableDataObject, IUpdatableDataObject {
   private IDeviceTranslator theDeviceTranslator;

   /**
    * Null until the first successful updateData. Until then a type 0 getData throws
    * NotInitializedException.
    */
   private Boolean theCachedValue = null;

   private static final String kDataObjectName = "VoltageNotRegulated";

   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.VoltageNotRegulated.kOid;

   /**
    * Creates a new VoltageNotRegulated data object associated with the
    * given device translator.
    *
    * @param aDeviceTranslator the device translator to associate with
    */
   public VoltageNotRegulated(IDeviceTranslator aDeviceTranslator) {
      theDeviceTranslator = aDeviceTranslator;
      setDataObjectName(kDataObjectName);
      setDynamic(true);
      // add oids that this object supports
      addSupportedOid(kObjectId);
   }

   ////////////////////////////////////////////////////////////////////
   //
   // IReadableDataObject methods
   //
   ////////////////////////////////////////////////////////////////////

   /**
    * Get cached data off the UPS for the supplied ObjectId.
    *
    * @param anObjectId the oid of the element to read
    * @param aGetType   the type of read to perform
    * @return a GetResult instance containing information about the read.
    * @throws InvalidObjectIdException thrown if the ObjectId does not correspond to this object
    * @throws NotInitializedException  thrown if there is no cached value
    */
   public GetResult getData(ObjectId anObjectId, int aGetType)
         throws InvalidObjectIdException, NotInitializedException {
      if (!supportsOid(anObjectId)) {
         DEBUG.Trace("VoltageNotRegulated invalid oid exception");
         throw new InvalidObjectIdException();
      }

      GetResult result = new GetResult();

      // Types 0 and 1 return the cached value and its availability. Type 3 returns a
      // TranslatingFormatter wrapping this object. Any other type gives an error result.
      switch (aGetType) {
         case 0:
            if (null == theCachedValue) {
               throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
         case 1:
            result.setValue((null == theCachedValue) ?
                  kNotAvailable : kAvailable);
            break;
         case 3:
            result.setValue(new TranslatingFormatter(this));
            break;
         default:
            result.setError();
            break;
      }

      return result;
   }

   /**
    * Gets the data off the UPS data source for the given ObjectId without
    * using a cached value.
    *
    * @param anObjectId the oid to get the data for.
    * @return a GetResult instance containing the data for the ObjectId.
    * @throws InvalidObjectIdException thrown if the ObjectId does not correspond to this object
    * @throws CommunicationException   thrown if unable to contact the data source
    * @throws InvalidValueException    thrown if the data format is invalid
    */
   public GetResult getNonCachedData(ObjectId anObjectId)
         throws InvalidObjectIdException, CommunicationException, InvalidValueException {
      if (!supportsOid(anObjectId)) {
         DEBUG.Trace("VoltageNotRegulated invalid oid exception");
         throw new InvalidObjectIdException();
      }

      GetResult result = new GetResult();
      Object newValue = null;

      try {
         // The translator is queried with the string form of this object's oid.
         newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
      } catch (Exception any) {
         if(any instanceof InvalidValueException) {
            throw new InvalidValueException(any);
         } else if(any instanceof InvalidObjectIdException) {
            throw new InvalidObjectIdException(any);
         } else {
            throw new CommunicationException(any);
         }
      }
      // Only a Boolean is accepted. Null and every other type throw InvalidValueException, so a
      // returned result always holds a Boolean.
      if(newValue == null) {
         DEBUG.Trace("VoltageNotRegulated null return value ");
         throw new InvalidValueException();
      } else if(newValue instanceof Boolean) {
         result.setValue(newValue);
      } else {
         DEBUG.Trace("VoltageNotRegulated invalid type " + newValue);
         throw new InvalidValueException();
      }
      return result;
   }

   //////////////////////////////////////////////////////////////////////
   //
   // Updatable data object methods
   //
   //////////////////////////////////////////////////////////////////////

   /**
    * Reads the value and updates the cached value.
    *
    * @return a vector of DataChange instances containing the new
    *         value of this data object, or null if it did not change
    */
   public Vector updateData() throws InvalidValueException, CommunicationException {
      GetResult result = null;
      Vector changes = null;
      try {
         result = getNonCachedData(kObjectId);
         if (result.hasError()) {
            throw new InvalidValueException();
         }
      } catch (InvalidObjectIdException wontHappen) {
         // kObjectId is always supported
      }

      // This cast cannot fail, since getNonCachedData only stores Boolean values.
      Boolean newValue = (Boolean) result.getValue();

      // A DataChange is reported only for the first value or a different one. An unchanged value
      // returns null.
      if (null == theCachedValue || !theCachedValue.equals(newValue)) {
         theCachedValue = newValue;
         changes = new Vector();
         changes.addElement(new DataChange(kObjectId, theCachedValue));
      }
      return changes;
   }

}  // VoltageNotRegulated
