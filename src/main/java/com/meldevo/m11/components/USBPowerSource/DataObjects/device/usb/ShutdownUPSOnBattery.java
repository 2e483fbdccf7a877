package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.configuration.ShutdownDelay;
import com.meldevo.util.OEMDebug.OEMDebug;

/**
 * Writes the delay before startup as the shutdown delay plus kWaitForPowerIncrement, then writes
 * the delay before shutdown as the shutdown delay.
 */
public class ShutdownUPSOnBattery extends BaseDataObject implements IWritableDataObject {
   private IPowerSourceDataSource thePowerSource;
   private static final String kDataObjectName = "ShutdownUPSOnBattery";
   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.control.ShutdownUPSOnBattery.kOid;
   private static final ObjectId kShutdownDelay = ShutdownDelay.kOid;
   private static final ObjectId kDelayB4Startup = com.meldevo.m11.ds.powersource.configuration.DelayBeforeStartup.kOid;
   private static final ObjectId kDelayB4Shutdown = com.meldevo.m11.ds.powersource.configuration.DelayBeforeShutdown.kOid;
   //
   // added to the shutdown delay to form the delay before startup.
   //
   private static final int kWaitForPowerIncrement = 4;

   /**
   * Creates a new ShutdownUPSOnBattery data object associated with the
   * given power source.
   *
   * @param aPowerSource  the power source to associate with
   */
   public ShutdownUPSOnBattery(IPowerSourceDataSource aPowerSource) {
      thePowerSource = aPowerSource;
      setDataObjectName(kDataObjectName);
      addSupportedOid(kObjectId);
   }
   ////////////////////////////////////////////////////////////////////
   //
   // IWritableDataObject methods
   //
   ////////////////////////////////////////////////////////////////////
   /**
   * Sets the data on the UPS for the supplied ObjectId.
   *
   * @param anObjectId  the oid of the element to change
   * @param aValue  the new value of the data
   * @param aResult  receives the indication of success of the set operation
   * @return   always null
   *
   * @exception InvalidObjectIdException
   *      thrown if the ObjectId does not correspond to this object
   * @exception CommunicationException
   *      thrown if unable to contact the data source
   * @exception InvalidValueException
   *      thrown if aResult is null.
   */
   public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
      throws InvalidObjectIdException, CommunicationException, InvalidValueException {
      //
      // check oids we support first
      //
      if (!supportsOid(anObjectId)) {
         DEBUG.Trace("ShutdownUPSOnBattery invalid oid exception");
         throw new InvalidObjectIdException();
      }
      if(null == aResult) {
         throw new InvalidValueException();
      }
      // get shutdown delay & set delay b4 startup
      // to shutdown delay plus kWaitForPowerIncrement,
      // set delay b4 shutdown to shutdown delay.
      // note, this is tried up to 3 times.
      //
      Integer shutdownDelay = null;
      Integer powerSleepDelay = null;
      int turnOnDelay = 0;
      GetResult getResult = null;
      // Up to 3 attempts. The first attempt where both writes succeed returns at once. Each failed
      // attempt is followed by a 50 ms pause, the last one included.
      for(int i=0; i < 3; i++) {
         try {
            getResult = thePowerSource.get(kShutdownDelay);
            // The delay is read as a String. A value that is not a String or not a number throws,
            // is caught below, and counts as a failed attempt.
            shutdownDelay = new Integer((String)getResult.getValue());
            // delay b4 startup is set before delay b4 shutdown.
            turnOnDelay = Integer.parseInt((String)getResult.getValue());
            // Both values come from the same string. A shutdown delay of "20" gives a delay before
            // startup of 24 and a delay before shutdown of 20.
            powerSleepDelay = new Integer(turnOnDelay + kWaitForPowerIncrement);
            SetResult tmp = thePowerSource.set(kDelayB4Startup, powerSleepDelay);
            if(tmp.wasSuccessful()) {
               // If this write fails, the startup delay has already been changed. The next attempt
               // writes both again.
               tmp = thePowerSource.set(kDelayB4Shutdown, shutdownDelay);
               if(tmp.wasSuccessful()) {
                  aResult.setSuccessful(true);
                  return null;
               }
            }
         } catch (Exception any) {
            if(M11Debug.Critical) {
               M11Debug.log(any);
            }
            if (OEMDebug.OEM) {
               OEMDebug.log(any);
            }
         }
         try {
            Thread.sleep(50);
         } catch (Exception ignored) {
            // doesn't matter.
         }
         if ((i == 2) && OEMDebug.OEM) {
            OEMDebug.log("Failed to set ShutdownUPSOnBattery. retry over.");
         }
         // Set after every failed attempt, so after the loop it stays false. A later successful
         // attempt overwrites it with true.
         aResult.setSuccessful(false);
      }
      return null;
   }
}
