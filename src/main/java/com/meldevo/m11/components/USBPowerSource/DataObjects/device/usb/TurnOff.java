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
import com.meldevo.m11.ds.powersource.configuration.TurnOnDelay;
import com.meldevo.util.OEMDebug.OEMDebug;

/**
 * This is a command to turn off the UPS that is not handled directly by
 * the UPS device.  The implementation of this command involves:
 *    1) Get the current shutdown delay
 *    2) Set the delay before startup to stay off
 *    3) Set the delay before shutdown to the previously read value.
 */
public class TurnOff extends BaseDataObject implements IWritableDataObject {
   private IPowerSourceDataSource thePowerSource;
   private static final String kDataObjectName = "TurnOff";
   private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.control.TurnOff.kOid;
   private static final ObjectId kShutdownDelay = ShutdownDelay.kOid;
   private static final ObjectId kTurnOnDelay = TurnOnDelay.kOid;
   private static final ObjectId kDelayB4Startup = com.meldevo.m11.ds.powersource.configuration.DelayBeforeStartup.kOid;
   private static final ObjectId kDelayB4Shutdown = com.meldevo.m11.ds.powersource.configuration.DelayBeforeShutdown.kOid;
    // delay before startup value meaning stay off.
    private static final Integer kStayTurnedOff = new Integer(-1);

   /**
   * Creates a new TurnOff data object associated with the given
   * power source.
   *
   * @param aPowerSource  the power source to associate with
   */
   public TurnOff(IPowerSourceDataSource aPowerSource) {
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
         DEBUG.Trace("TurnOff invalid oid exception");
         throw new InvalidObjectIdException();
      }
      if(null == aResult) {
         throw new InvalidValueException();
      }
      // try up to 3 times
        Integer shutdownDelay = null;
        GetResult  getResult = null;
      // Up to 3 attempts. The first attempt where both writes succeed returns at once. Each failed
      // attempt is followed by a 50 ms pause, the last one included.
      for(int i=0; i < 3; i++) {
            try {
                getResult = thePowerSource.get(kShutdownDelay);
                // The delay is read as a String. A value that is not a String or not a number
                // throws, is caught below, and counts as a failed attempt.
                shutdownDelay = new Integer((String)getResult.getValue());
                //
                // set the delay before startup to stay turned off,
                // then the delay before shutdown to the shutdown delay
                // read above.
                //
                SetResult tmp = thePowerSource.set(kDelayB4Startup, kStayTurnedOff);
                if(tmp.wasSuccessful()) {
                    // Reached only after the stay-off startup delay was written. If this write
                    // fails, the next attempt writes both again.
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
                if(OEMDebug.OEM) {
                    OEMDebug.log(any);
                }
            }
            try {
                Thread.sleep(50);
            } catch (Exception ignored) {
                // doesn't matter.
            }
            if((i == 2) && OEMDebug.OEM) {
                OEMDebug.log("Failed to set TurnOff. retry over.");
            }
            // Set after every failed attempt, so after the loop it stays false. A later successful
            // attempt overwrites it with true.
            aResult.setSuccessful(false);
        }
      return null;
   }
}
