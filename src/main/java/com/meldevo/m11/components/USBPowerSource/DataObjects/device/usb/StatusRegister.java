package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.device.SmartBoostStatus;
import com.meldevo.m11.ds.powersource.device.SmartTrimStatus;
import com.meldevo.m11.ds.powersource.diagnostics.runtimeCalibration.CalibrationStatus;
import com.meldevo.m11.ds.powersource.diagnostics.selfTest.SelfTestStatus;
import com.meldevo.m11.ds.powersource.state.LowRuntime;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;

import java.util.Vector;

/**
 * Readable, updatable status register. Its value is a mask built from the boolean state oids of
 * the power source.
 */
public class StatusRegister  extends BaseDataObject implements
   IReadableDataObject, IUpdatableDataObject {

   private IPowerSourceDataSource thePowerSource;

   /**
    * Null until the first successful updateData. Until then a type 0 getData throws
    * NotInitializedException.
    */
   private Integer theCachedValue = null;

   private static final String kDataObjectName = "StatusRegister";

   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.state.StatusRegister.kOid;

   private static final ObjectId kCalibrationId = CalibrationStatus.kOid;

   private static final ObjectId kSmartTrimId = SmartTrimStatus.kOid;

   private static final ObjectId kSmartBoostId = SmartBoostStatus.kOid;

   private static final ObjectId kOnBatteryId = com.meldevo.m11.ds.powersource.state.Discharging.kOid;

   private static final ObjectId kOnLineId = com.meldevo.m11.ds.powersource.state.ACPresent.kOid;

   private static final ObjectId kOverloadId = com.meldevo.m11.ds.powersource.state.usb.Overload.kOid;

   private static final ObjectId kLowBatteryId = LowRuntime.kOid;

   private static final ObjectId kBadBatteryId = com.meldevo.m11.ds.powersource.state.BatteryNeedsReplacing.kOid;

   private static final ObjectId kSelfTestId = SelfTestStatus.kOid;

   private static final ObjectId kChargingId = com.meldevo.m11.ds.powersource.state.Charging.kOid;

   /**
    * Creates a new StatusRegister data object associated with the given
    * power source.
    * 
    * @param aPowerSource
    *            the power source to associate with
    */
   public StatusRegister(IPowerSourceDataSource aPowerSource) {
      thePowerSource = aPowerSource;
      setDataObjectName(kDataObjectName);
      setDynamic(true);
      // add oids that this object supports
      addSupportedOid(kObjectId);
   }

   // //////////////////////////////////////////////////////////////////
   //
   // IReadableDataObject methods
   //
   // //////////////////////////////////////////////////////////////////
   /**
    * Get cached data off the UPS for the supplied ObjectId.
    * 
    * @param anObjectId
    *            the oid of the element to read
    * @param aGetType
    *            the type of read to perform
    * @return a GetResult instance containing information about the read.
    * @exception InvalidObjectIdException
    *                thrown if the ObjectId does not correspond to this object
    * @exception NotInitializedException
    *                thrown if there is no cached value
    */
   public GetResult getData(ObjectId anObjectId, int aGetType)
      throws InvalidObjectIdException, NotInitializedException {
      if (!supportsOid(anObjectId)) {
         DEBUG.Trace("StatusRegister invalid oid exception");
         throw new InvalidObjectIdException();
      }
      GetResult result = new GetResult();
      // Type 0 returns the cached value. Type 1 returns only whether one exists. Any other type
      // gives an error result rather than an exception.
      switch (aGetType) {
         case 0:
            if (null == theCachedValue) {
               throw new NotInitializedException();
            }
            result.setValue(theCachedValue);
            break;
         case 1:
            result.setValue((null == theCachedValue) ? kNotAvailable
               : kAvailable);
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
    * @param anObjectId
    *            the oid to get the data for.
    * @return a GetResult instance containing the data for the ObjectId.
    * @exception InvalidObjectIdException
    *                thrown if the ObjectId does not correspond to this object
    * @exception CommunicationException
    *                thrown if unable to contact the data source
    * @exception InvalidValueException
    *                thrown if the data format is invalid
    */
   public GetResult getNonCachedData(ObjectId anObjectId)
      throws InvalidObjectIdException, CommunicationException, InvalidValueException {
      if (!supportsOid(anObjectId)) {
         DEBUG.Trace("StatusRegister invalid oid exception");
         throw new InvalidObjectIdException();
      }

      GetResult result = new GetResult();

      result.setValue(getStatusData());

      return result;
   }
   //////////////////////////////////////////////////////////////////////
   //
   // Updatable data object methods
   //
   //////////////////////////////////////////////////////////////////////
   /**
    * Reads the value and updates the cached value.
    * @return a vector of DataChange instances containing the new
    * value of this data object, or null if it did not change
    */
   public Vector updateData() throws InvalidValueException, CommunicationException {
      GetResult read_result = null;
      Vector value_changes = null;
      Integer new_value = null;

      try {
         // This object's own oid always passes the check. An InvalidObjectIdException can still
         // come from the state reads, and it is passed on as a CommunicationException.
         read_result = getNonCachedData(kObjectId);
         new_value = (Integer) read_result.getValue();
      } catch (InvalidObjectIdException oidx) {
         throw new CommunicationException(oidx.getMessage(), oidx);
      } catch (ClassCastException ccx) {
         throw new InvalidValueException(ccx.getMessage());
      }

      // A DataChange is reported only for the first value or a different one. An unchanged value
      // returns null.
      if (null == theCachedValue || !new_value.equals(theCachedValue)) {
         theCachedValue = new_value;
         value_changes = new Vector();
         value_changes.addElement(new DataChange(kObjectId,
            theCachedValue));
      }
      return value_changes;
   }
   //////////////////////////////////////////////////////////////////////
   //
   // private methods
   //
   //////////////////////////////////////////////////////////////////////
   // gets the value of the status register
   private Integer getStatusData() throws InvalidObjectIdException, CommunicationException, InvalidValueException {
      Integer ret_val = null;
      // Each state is stored under its own mask, and every mask is a distinct power of two. A
      // failing read of any state aborts the whole register, so no partial value is returned.
      StatusRegisterData new_mask = new StatusRegisterData(0);
      new_mask.updateBitValue(1, isStateSet(kCalibrationId));
      new_mask.updateBitValue(8,
         isStateSet(kOnBatteryId));
      new_mask.updateBitValue(16,
         isStateSet(kOnLineId));
      new_mask.updateBitValue(32,
         isStateSet(kOverloadId));
      new_mask.updateBitValue(64,
         isStateSet(kLowBatteryId));
      new_mask.updateBitValue(128,
         isStateSet(kBadBatteryId));
      new_mask.updateBitValue(256,
         isStateSet(kSelfTestId));
      new_mask.updateBitValue(512,
         isStateSet(kChargingId));
      // if line mode, check smarttrim and smartboost
      if (new_mask.isBitSet(16)) {
         new_mask.updateBitValue(2,
            isStateSet(kSmartTrimId));
         new_mask.updateBitValue(4,
            isStateSet(kSmartBoostId));
      }
      ret_val = new_mask.getRegisterData();
      // no ups mode: fall back to the cached value
      if (new_mask.getUpsMode() == 0) {
         if (null == theCachedValue) {
            throw new CommunicationException();
         }
         ret_val = theCachedValue;
      }
      return (ret_val);
   }
   // returns the current state of the particular data object
   private boolean isStateSet(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
      // A value that is not a Boolean, including null, throws InvalidValueException. A missing
      // state is never read as false.
      boolean ret_flag = false;
      GetResult status_get = thePowerSource.get(anObjectId);
      Object new_flag = status_get.getValue();
      if (new_flag instanceof Boolean) {
         ret_flag = ((Boolean) new_flag).booleanValue();
      } else {
         throw new InvalidValueException();
      }
      return (ret_flag);
   }
}
