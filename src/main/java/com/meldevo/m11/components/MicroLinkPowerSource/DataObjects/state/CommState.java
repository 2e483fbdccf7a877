/*
 * Derives the power source's communication status from device-detect notifications and emits
 * established, lost or not-established events when that status changes. dataChangeNotify routes a
 * DetectDevice value to transitionToFault or transitionToNoFault. Separately, it caches from
 * StatusRegister notifications whether the unit is on battery, and transitionToFault reads that
 * flag to pick its lost event. Each transition acts only when the cached status actually flips,
 * undoing the last event before adding the new one. getData answers reads under either
 * communication status oid from the cached Integer.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationEstablished;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLost;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationLostWhileOnBattery;
import com.meldevo.m11.ds.events.flexEvents.powerSource.comm.CommunicationNotEstablished;
import com.meldevo.m11.ds.powersource.communication.CommunicationStatus;
import com.meldevo.m11.ds.powersource.device.DetectDevice;
import com.meldevo.m11.ds.powersource.state.StatusRegister;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

public class CommState extends BaseStateDataObject
                       implements IReadableDataObject, IStateDataObject
{
    private IPowerSourceDataSource thePowerSourceDataSource = null;
    /**
     * 1 once established and 2 once not; null until the first DetectDevice notification, which
     * makes a type 0 read throw NotInitializedException.
     */
    private Integer    theCachedValue            = null;
    private Event      theLastEvent              = null;
    /**
     * Last on-battery reading from the status register; it stays false until a register value
     * arrives and only affects which lost event is chosen.
     */
    private boolean theCachedOnBatteryStatus     = false;

    private static final ObjectId kNormalEventId = CommunicationEstablished.kOid;
    private static final ObjectId kFaultEventId  = CommunicationLost.kOid;
    private static final ObjectId kFaultBattEventId  = CommunicationLostWhileOnBattery.kOid;
    private static final ObjectId kFaultInitEventId  = CommunicationNotEstablished.kOid;
    private static final ObjectId kDeviceDetectId    = DetectDevice.kOid;
    private static final ObjectId kStatusRegisterId = StatusRegister.kOid;
    private static final int kDeviceResponding     = 1;
    private static final int kDeviceNotResponding  = 2;
    private static final int kCommEstablished      = 1;
    private static final int kCommNotEstablished   = 2;
    private static final String kDataObjectName    = "CommunicationStatus";
    private static final ObjectId kObjectId =
          CommunicationStatus.kOid;
    private static final ObjectId kSerialObjectId =
          com.meldevo.m11.ds.powersource.communication.serial.CommunicationStatus.kOid;
          //
          // This data object is registered under both of the above ids.
          //
    
    public CommState(IPowerSourceDataSource aPowerSourceDataSource) {
        thePowerSourceDataSource = aPowerSourceDataSource;
        setDataObjectName(kDataObjectName); 
        // Registered under both oids, so getData treats them identically.
        addSupportedOid(kObjectId);
        addSupportedOid(kSerialObjectId);
    }
    
    /**
     * @throws NotInitializedException The data object has not been initialized.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
                                throws InvalidObjectIdException,
                                       NotInitializedException
    {
        if (!supportsOid(anObjectId)) {
            if (M11Debug.Development) {
                M11Debug.log("CommunicationStatus invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        // Type 0 gives the cached Integer, type 1 only whether it is set, and type 3 a formatter;
        // other types produce an error result.
        switch (aGetType) {
            case 0:
                if (theCachedValue == null) {
                    throw new NotInitializedException();
                }
                result.setValue(theCachedValue);
                break;

            case 1:
                result.setValue((theCachedValue == null)
                                    ? kNotAvailable : kAvailable);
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
    
    public Vector dataChangeNotify (ObjectId anObjectId, Object aValue) {
        Vector ret_events = null;
        // Null values and unrelated oids return null rather than an empty Vector.
        if (aValue != null) {
            if (kDeviceDetectId.equals(anObjectId) && aValue instanceof Integer) {
               ret_events = new Vector();
               // Only the value 2 counts as not responding; any other Integer, including values
               // other than 1, is treated as responding.
               if (((Integer) aValue).intValue() == kDeviceNotResponding) {
                  ret_events = transitionToFault();
               } else {
                  ret_events = transitionToNoFault();
               }
            } else if (kStatusRegisterId.equals(anObjectId) && aValue instanceof Integer) {
               // Register updates only refresh the battery flag and produce no events, so the
               // battery-specific lost event is chosen only if a register value showing mode 2
               // arrived before the fault.
               StatusRegisterData new_reg = 
                           new StatusRegisterData(( Integer) aValue);
               // UPS mode 2 is on battery
               theCachedOnBatteryStatus = ( new_reg.getUpsMode() == 2 );
            }
        }
        return ret_events;
    }            
    
   /*  makes new event, undoes previous, and adds new */
   private Vector transitionToNoFault () {
       Vector     trans_events = new Vector();
       // Repeated responding notifications after establishment skip this block and return an empty
       // Vector.
       if( theCachedValue == null  ||
          theCachedValue.intValue() == kCommNotEstablished ) {
       
          Event new_event = makeEvent(kNormalEventId);
          // Although the event is created first, the undo for the previous event still goes into
          // the Vector ahead of it.
          undoLastEvent (trans_events, theLastEvent);
          trans_events.addElement(new_event);
          theLastEvent = new_event;
          theCachedValue = new Integer(kCommEstablished);
            
          if (OEMDebug.OEM)
             OEMDebug.log("- CommEstablished");
       }
       return trans_events;
   }
   
   /*  makes new event, undoes previous, and adds new */
   private Vector transitionToFault () {
      Vector trans_events = new Vector();
      // Acts only on the first notification or on a change from established; repeated
      // not-responding values return an empty Vector.
      if (theCachedValue == null  ||
          theCachedValue.intValue() == kCommEstablished ) {
          Event new_event = null;
          // With no earlier status, the fault is reported as never established; after an
          // established state it is a loss, split by the cached battery flag.
          if (theCachedValue == null) {
              new_event = makeEvent (kFaultInitEventId);
          } else {
              if( theCachedOnBatteryStatus ) {
                  new_event = makeEvent (kFaultBattEventId);
              } else {
                  new_event = makeEvent (kFaultEventId);
              }
          }
          undoLastEvent(trans_events, theLastEvent);
          trans_events.addElement(new_event);
          theLastEvent = new_event;
          theCachedValue = new Integer (kCommNotEstablished);
          
          if (OEMDebug.OEM)
             OEMDebug.log("- CommNotEstablished " + new_event.toString());
       }
       return trans_events;
   }
   
   
}
