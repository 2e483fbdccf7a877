/*
 * Builds a composite list of device state codes from the last status register value and bypass
 * state value it was notified of. dataChangeNotify only caches those two inputs and returns no
 * events. getStateVector computes the list afresh on each read through getData, so the list
 * reflects the cached values at the moment of the read. Any matching bypass code comes first,
 * followed by codes for the UPS mode and its status bits, ending with one base state. Reads fail
 * as not initialized until the cached register reports data.
 */
package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.debug.M11Debug;
import com.meldevo.m11.ds.powersource.bypass.BypassState;
import com.meldevo.m11.ds.powersource.state.StatusRegister;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;

import java.util.Vector;

public class CompositeDeviceState 
    extends     BaseStateDataObject
    implements  IReadableDataObject, IStateDataObject {
    private IPowerSourceDataSource thePowerSource = null;
    /**
     * Replaced as a whole on each status register notification; getStateVector treats it as unset
     * while its register data is null.
     */
    private StatusRegisterData theCachedStatusRegister = new StatusRegisterData();
    private int theCachedMode;
    /**
     * The initial value 2 matches none of the bypass patterns, so no bypass code is reported until
     * a bypass notification brings a matching value.
     */
    private int theCachedBypassState = 2;
    private static final String kDataObjectName = 
        "DeviceState";
    private static final ObjectId kObjectId = 
        com.meldevo.m11.ds.powersource.state.DeviceState.kOid;
    private static final ObjectId kStatusRegisterId = 
        StatusRegister.kOid;
    private static final ObjectId kBypassId =
        BypassState.kOid;
    /**
     * State codes placed in the list; the same Integer objects are shared by every result.
     */
    private static final Integer kOverloadState = 
        new Integer(3);
    private static final Integer kOnLineState = 
        new Integer(1);
    private static final Integer kSmartTrimState = 
        new Integer(8);
    private static final Integer kSmartBoostState = 
        new Integer(7);
    private static final Integer kBadBatteryState = 
        new Integer(4);
    private static final Integer kBatteryDischargedState = 
        new Integer(6);
    private static final Integer kCalibratingState = 
        new Integer(9);
    private static final Integer kOnBatteryState = 
        new Integer(2);
    private static final Integer kLowBatteryState = 
        new Integer(5);
    private static final Integer kNoState =
        new Integer(0);
    private static final Integer kBypassFaultState = 
        new Integer(19);
    private static final Integer kBypassSoftwareState =
        new Integer(21);
    private static final Integer kBypassMaintenanceState =
        new Integer(20);
    private static final Integer kInternalFaultState =
        new Integer(24);
    private static final Integer kFailureBypassState =
        new Integer(25);
    private static final Integer kUnknownState =
        new Integer(23);
    private static final Integer kInitializingState =
        new Integer(22);
    private static final int kBypassFault            = 3;
    private static final int kMLIndexStateBypass             = 1 << 3;
    private static final int kMLIndexFault             = 1 << 5;
    private static final int kMLIndexCommanded       = 0x0400;
    public static final int kMLIndexMaintenance     = 0x0800;
    /**
     * Worked values: commanded is 0x08 | 0x400 = 1032, internal fault is 0x20 | 0x08 = 40, and
     * maintenance is 0x08 | 0x800 = 2056. getStateVector compares the whole bypass value to these
     * with ==, so any extra bit prevents a match.
     */
    private static final int kCommandedBitmask = kMLIndexStateBypass  |
                                                 kMLIndexCommanded;
    private static final int kInternalFaultBitmask =  kMLIndexFault |
                                                      kMLIndexStateBypass ;
    private static final int kMaintenanceBitmask = kMLIndexStateBypass |
                                                   kMLIndexMaintenance;

    public CompositeDeviceState(IPowerSourceDataSource aPowerSource) {
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName); 
        addSupportedOid(kObjectId);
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
                M11Debug.log("DeviceState invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }
        GetResult result = new GetResult();
        switch (aGetType) {
            // Returns a freshly built list, throwing NotInitializedException when no register data
            // is cached yet.
            case 0: {
                Object ret_value = null;
                if (kObjectId.equals(anObjectId)) {
                    ret_value = getStateVector();
                }
                if (ret_value == null) {
                    throw new NotInitializedException();
                }
                result.setValue(ret_value);
                break;
            }

            // Builds the list as well, only to report whether it exists.
            case 1: {
                Object state_value = null;
                if (kObjectId.equals(anObjectId)) {
                    state_value = getStateVector();
                } 
                if (state_value == null) {
                    result.setValue(kNotAvailable);
                } else {
                    result.setValue(kAvailable);
                };
                break;
            }
            
            // Returns a formatter over this object.
            case 3:
                if (kObjectId.equals(anObjectId)) {
                    result.setValue(new TranslatingFormatter(this));
                } else {
                    result.setError();
                };
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }
    
    public java.util.Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
   {
      if (aValue != null) {
         // Each Integer register value is wrapped in a new StatusRegisterData; non-Integer values
         // and other oids are ignored.
         if (anObjectId.equals(kStatusRegisterId) &&
             aValue instanceof Integer) {
            StatusRegisterData new_reg = 
                        new StatusRegisterData(( Integer) aValue);
            theCachedStatusRegister = new_reg;
         // Track bypass state
         } else if ( anObjectId.equals( kBypassId ) &&
                     aValue instanceof Integer ) {
            theCachedBypassState = ( ( Integer )aValue ).intValue();
         }
      }
      // No events are produced; changes made here become visible only through later reads.
      return null;
   }
   

    private java.util.Vector getStateVector() {
        // getData turns this null into NotInitializedException for type 0 or a not-available flag
        // for type 1.
        if (theCachedStatusRegister.getRegisterData() == null ) {
            return null;
        }
        java.util.Vector result = new java.util.Vector();
        // The four bypass checks are independent, but each needs one exact value, so at most one
        // of them can add a code.
        if ( theCachedBypassState == kInternalFaultBitmask ) {
            result.addElement (kBypassFaultState);
        }
        //
        // Check for failure bypass.
        //
        if ( theCachedBypassState == 32776 ) {
            result.addElement (kFailureBypassState);
        }
        //
        // Check for software bypass.
        //
        if ( theCachedBypassState == kCommandedBitmask ) {
            result.addElement (kBypassSoftwareState);
        }
        //
        // Check for maintenance bypass.
        //
        if ( theCachedBypassState == kMaintenanceBitmask ) {
            result.addElement (kBypassMaintenanceState);
        }
        // UPS mode 2 or status bit 1 means running on battery
        if (theCachedStatusRegister.getUpsMode() == 2 ||
               theCachedStatusRegister.isBitSet(1)) {
            // Example: a register with isBitSet(1) and isBitSet(64) true gives 9, 5, 2 after any
            // bypass code, even when the mode is 1, because this branch is tested first.
            if (theCachedStatusRegister.isBitSet (1)) {
               result.addElement (kCalibratingState);
            }
            if (theCachedStatusRegister.isBitSet(64)) {
                result.addElement (kLowBatteryState);
            }
            result.addElement (kOnBatteryState);
        }
        else if (theCachedStatusRegister.getUpsMode() == 1) {
            // Example: mode 1 with isBitSet(32) and isBitSet(4) true and isBitSet(2) false gives
            // 3, 7, 1.
            if (theCachedStatusRegister.isBitSet(32)) {
               result.addElement (kOverloadState);
            }
            // Trim and boost exclude each other in the list: when both are set, only trim is
            // added.
            if (theCachedStatusRegister.isBitSet(2)) {
               result.addElement (kSmartTrimState);
            } else if (theCachedStatusRegister.isBitSet(4)) {
               result.addElement (kSmartBoostState);
            }
            if (theCachedStatusRegister.isBitSet(128)) {
               result.addElement (kBadBatteryState);
            }
            // The same isBitSet(64) test that reports low battery in the on-battery branch reports
            // battery discharged here.
            if (theCachedStatusRegister.isBitSet(64)) {
               result.addElement (kBatteryDischargedState);
            }
            result.addElement (kOnLineState);
        }
        else if (theCachedStatusRegister.getUpsMode() == 0) {
            result.addElement (kNoState);
        }
        else if (theCachedStatusRegister.getUpsMode() == 3) {
            result.addElement (kInitializingState);
        }
        else {
            result.addElement (kUnknownState);
        }
        return result;
    }

}
