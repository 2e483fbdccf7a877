/*
 * Turns a power source's status register into state values and paired events. dataChangeNotify
 * passes each new register value to processStatusRegister, which runs six checks. Each check
 * compares the cached register with the new one and may add events. Only after all six does it
 * replace the cache and the cached mode. getData answers queries from that cache alone, so reads
 * stay unavailable until a first register value arrives. When an on-battery reading arrives, the
 * on-line check may poll the source's line-fail cause, blocking for up to about four seconds.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.state.usb;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryChargeInRange;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryDischarged;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryNeedsReplacing;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryReplaced;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.GracefulShutdown;
import com.meldevo.m11.ds.events.flexEvents.powerSource.device.UPSOnlineHighEfficiency;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.OverloadSolved;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.PowerFailed;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.PowerRestored;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartBoostEnabled;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartBoostNotEnabled;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartTrimEnabled;
import com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.SmartTrimNotEnabled;
import com.meldevo.m11.ds.powersource.device.UPSInternalFaultStatus;
import com.meldevo.m11.ds.powersource.input.InputLineFailCause;
import com.meldevo.m11.ds.powersource.state.HighEfficiency;
import com.meldevo.m11.ds.powersource.state.LowBattery;
import com.meldevo.m11.ds.powersource.state.OnBattery;
import com.meldevo.m11.ds.powersource.state.OnLine;
import com.meldevo.m11.ds.powersource.state.Overload;
import com.meldevo.m11.ds.powersource.state.ReplaceBatteryStatus;
import com.meldevo.m11.ds.powersource.state.SmartBoostActivated;
import com.meldevo.m11.ds.powersource.state.SmartTrimActivated;
import com.meldevo.m11.ds.powersource.state.StatusRegister;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * Holds one cached register and mode between calls, so processing and queries must share one
 * instance; no locking is shown.
 */
public class DeviceState extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{
    /**
     * Used only by isSignalFake, to poll the line-fail cause without cache.
     */
    private IPowerSourceDataSource thePowerSource = null;
    /**
     * Starts as an empty StatusRegisterData; every check treats a null getRegisterData as "no
     * reading yet", which holds back restore and off-type events on the first value.
     */
    private StatusRegisterData theCachedStatusRegister = new StatusRegisterData();
    /**
     * The four last-event fields hold the last event of each family that has an opposite, so it
     * can be handed to undoLastEvent before the opposite event is added.
     */
    private Event theLastOnLineEvent = null;
    private Event theLastTrimEvent;
    private Event theLastBoostEvent;
    private Event theLastLowBatteryEvent;
    /**
     * Mode read from the previous register; its initial value is 0, and it is only compared once a
     * register has been cached, except in the mode 2 branch.
     */
    private int theCachedMode;

    private static final String kDataObjectName = "DeviceState";

    private static final ObjectId kSmartTrimId = SmartTrimActivated.kOid;
    private static final ObjectId kSmartBoostId = SmartBoostActivated.kOid;
    private static final ObjectId kOnBatteryId = OnBattery.kOid;
    private static final ObjectId kOnLineId = OnLine.kOid;
    private static final ObjectId kOverloadId = Overload.kOid;
    private static final ObjectId kLowBatteryId = LowBattery.kOid;
    private static final ObjectId kBadBatteryId = ReplaceBatteryStatus.kOid;
    private static final ObjectId kHighEfficiencyId = HighEfficiency.kOid;
    private static final ObjectId kInternalFaultId = UPSInternalFaultStatus.kOid;
    private static final ObjectId kStatusRegisterId = StatusRegister.kOid;
    private static final ObjectId kPowerRestoredEventId = PowerRestored.kOid;
    private static final ObjectId kPowerFailedEventId = PowerFailed.kOid;
    private static final ObjectId kSmartTrimEventId = SmartTrimEnabled.kOid;
    private static final ObjectId kSmartBoostEventId = SmartBoostEnabled.kOid;
    private static final ObjectId kSmartTrimOffEventId = SmartTrimNotEnabled.kOid;
    private static final ObjectId kSmartBoostOffEventId = SmartBoostNotEnabled.kOid;
    private static final ObjectId kReplaceBatteryEventId = BatteryNeedsReplacing.kOid;
    private static final ObjectId kBatteryReplacedEventId = BatteryReplaced.kOid;
    private static final ObjectId kOverloadEventId = com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.Overload.kOid;
    private static final ObjectId kOverloadSolvedEventId = OverloadSolved.kOid;
    private static final ObjectId kLowBatteryEventId = com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowBattery.kOid;
    private static final ObjectId kGracefulShutdownEventId = GracefulShutdown.kOid;
    private static final ObjectId kBatteryDischargedEventId = BatteryDischarged.kOid;
    private static final ObjectId kBatteryChargeInRageEventId = BatteryChargeInRange.kOid;
    private static final ObjectId kUPSOnlineHighEfficiencyEventId = UPSOnlineHighEfficiency.kOid;

    /**
     * The first three values are the results of getLowBatteryCondition; the values after them are
     * the state codes that getStateVector emits. The two sets overlap numerically, for example 3
     * means charge in range in the first and overload in the second.
     */
    private static final Integer kLowBattery = new Integer(1);
    private static final Integer kBatteryDischarged = new Integer(2);
    private static final Integer kBatteryChargeInRange = new Integer(3);
    private static final Integer kOverloadState = new Integer(3);
    private static final Integer kOnLineState = new Integer(1);
    private static final Integer kSmartTrimState = new Integer(8);
    private static final Integer kSmartBoostState = new Integer(7);
    private static final Integer kBadBatteryState = new Integer(4);
    private static final Integer kBatteryDischargedState = new Integer(6);
    private static final Integer kCalibratingState = new Integer(9);
    private static final Integer kOnBatteryState = new Integer(2);
    private static final Integer kLowBatteryState = new Integer(5);
    private static final Integer kNoState = new Integer(0);
    private static final Integer kUnknownState = new Integer(23);
    private static final Integer kInitializingState = new Integer(22);

    /**
     * A line-fail cause equal to this string makes isSignalFake report true, which suppresses
     * PowerFailed.
     */
    private static final String kLowBatteryFromAccessory = "K";

    /**
     * Registers the object ids this object answers through getData; the high-efficiency id is
     * among them, although getStateValue has no branch for it.
     */
    public DeviceState(IPowerSourceDataSource aPowerSource)
    {
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);

        addSupportedOid(kOnBatteryId);
        addSupportedOid(kOnLineId);
        addSupportedOid(kOverloadId);
        addSupportedOid(kLowBatteryId);
        addSupportedOid(kBadBatteryId);
        addSupportedOid(kHighEfficiencyId);
    }

    /**
     * Unsupported ids throw InvalidObjectIdException before any type is examined; other unknown
     * get types set an error on the result rather than throwing.
     */
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("DeviceState invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch (aGetType)
        {
            // Type 0 returns the value itself, so a null from getStateValue, before the first
            // register or for the high-efficiency id, surfaces as NotInitializedException.
            case 0:
                Object ret_value = null;

                ret_value = getStateValue(anObjectId);

                if (ret_value == null)
                {
                    throw new NotInitializedException();
                }

                result.setValue(ret_value);
                break;
            // Type 1 never throws for a supported id; it reports kAvailable or kNotAvailable using
            // the same null test as type 0.
            case 1:
                Object state_value = null;

                state_value = getStateValue(anObjectId);

                if (state_value == null)
                {
                    result.setValue(kNotAvailable);
                }
                else
                {
                    result.setValue(kAvailable);
                }
                break;
            // Type 3 supplies a formatter only for the low-battery id; every other supported id
            // gets an error result.
            case 3:
                if (kLowBatteryId.equals(anObjectId))
                {
                    result.setValue(new TranslatingFormatter(this, "LowBatteryState"));
                }
                else
                {
                    result.setError();
                }
                break;
             default: result.setError();
        }

        return result;

    }

    /**
     * Returns null when the value is null or of the wrong type, or when the id is neither the
     * status register nor high efficiency; otherwise it returns a vector, which may be empty.
     */
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
    {
        Vector ret_events = null;

        if (aValue != null)
        {
            // The instanceof checks guard the casts, so a status register delivered as anything
            // but Integer is ignored.
            if (kStatusRegisterId.equals(anObjectId) && aValue instanceof Integer)
            {
                ret_events = new Vector();
                processStatusRegister(((Integer) aValue), ret_events);
            }
            else if (kHighEfficiencyId.equals(anObjectId) && aValue instanceof Boolean)
            {
                ret_events = new Vector();
                processHighEfficiency(((Boolean) aValue), ret_events);
            }
        }

        return ret_events;
        
    }

    // High-efficiency changes raise no events.
    private void processHighEfficiency(Boolean newValue, Vector events)
    {
    }

    private void processStatusRegister(Integer aNewValue, Vector anEventList)
    {
        StatusRegisterData new_reg = new StatusRegisterData(aNewValue);
        int ups_mode = new_reg.getUpsMode();
                   
        if (aNewValue != null)
        {
            if (OEMDebug.OEM)
            {
                OEMDebug.log("0x" + Integer.toHexString(aNewValue.intValue())
                                                + ":" + ups_mode);

            }
        }

        // On-line runs first and reads theCachedMode before it is overwritten; its isSignalFake
        // poll can delay the remaining steps.
        processOnLineState(new_reg, anEventList, ups_mode);
        processSmartTrimState(new_reg, anEventList);
        processSmartBoostState(new_reg, anEventList);
        processOverloadState(new_reg, anEventList);
        processLowBatteryState(new_reg, anEventList);
        processBadBatteryState(new_reg, anEventList);

        theCachedStatusRegister = new_reg;
        theCachedMode = ups_mode;
    }

    /**
     * Mode 1 is treated as on line and mode 2 as on battery, matching getStateValue; other modes
     * raise nothing and leave theLastOnLineEvent as it was.
     */
    private void processOnLineState(StatusRegisterData aNewValue, Vector anEventList, int aNewMode)
    {
        ObjectId new_event = null;

        // Restore needs an earlier reading and a change of mode. A first register already in mode
        // 1 is silent, while a change from cached mode 2 to 1 raises PowerRestored.
        if(aNewMode == 1)
        {
            if ((theCachedStatusRegister.getRegisterData() != null) && theCachedMode != aNewMode)
            {
                // Power restored
                new_event = kPowerRestoredEventId;
            }
            
        }
        else if(aNewMode == 2)
        {
            // Unlike the restore case, a first register in mode 2 also counts as a failure, so
            // starting on battery raises PowerFailed.
            if ((theCachedStatusRegister.getRegisterData() == null) || theCachedMode != aNewMode)
            {
                // Power failed, unless the line fail cause reports
                // the accessory's low battery signal
                if (isSignalFake() == false)
                {
                    new_event = kPowerFailedEventId;
                }
            }
        }

        if (new_event != null)
        {
            // The previous on-line event goes to undoLastEvent before the new one is stored, so
            // failed and restored stay paired.
            undoLastEvent(anEventList, theLastOnLineEvent);

            theLastOnLineEvent = makeEvent(new_event);
            anEventList.addElement(theLastOnLineEvent);
        }
    }

    /**
     * Mask 2 is the bit getStateVector reads as smart trim. A result of 1 raises the enabled event
     * even on the first reading; 2 raises the not-enabled event only after an earlier reading.
     */
    private void processSmartTrimState(StatusRegisterData aNewValue, Vector anEventList)
    {
        switch (theCachedStatusRegister.isValueChanged(aNewValue, 2))
        {
            case 1:
            {
                undoLastEvent(anEventList, theLastTrimEvent);

                Event tmp_event = makeEvent(kSmartTrimEventId);
                anEventList.addElement(tmp_event);
                theLastTrimEvent = tmp_event;
                break;
            }
            case 2:
            {
                // Without this check, the first register could announce trim as off before it had
                // ever been on.
                if ((theCachedStatusRegister.getRegisterData() != null))
                {
                    undoLastEvent(anEventList, theLastTrimEvent);

                    Event tmp_trim_event = makeEvent(kSmartTrimOffEventId);
                    anEventList.addElement(tmp_trim_event);
                    theLastTrimEvent = tmp_trim_event;
                }
                break;
            }

            default:
                break;
        }

    }

    /**
     * Same pattern as smart trim, on mask 4, with theLastBoostEvent as the event to undo.
     */
    private void processSmartBoostState(StatusRegisterData aNewValue, Vector anEventList)
    {
        switch (theCachedStatusRegister.isValueChanged(aNewValue, 4))
        {
            case 1:
            {
                undoLastEvent(anEventList, theLastBoostEvent);

                Event tmp_event = makeEvent(kSmartBoostEventId);
                anEventList.addElement(tmp_event);
                theLastBoostEvent = tmp_event;
                break;
            }
            case 2:
            {
                if ((theCachedStatusRegister.getRegisterData() != null))
                {
                    undoLastEvent(anEventList, theLastBoostEvent);

                    Event tmp_boost_event = makeEvent(kSmartBoostOffEventId);
                    anEventList.addElement(tmp_boost_event);
                    theLastBoostEvent = tmp_boost_event;
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Mask 32 is the bit getStateValue maps to the overload id. No last event is kept here, so a
     * freshly made event of the opposite kind is passed to undoLastEvent.
     */
    private void processOverloadState(StatusRegisterData aNewValue, Vector anEventList)
    {
        switch (theCachedStatusRegister.isValueChanged(aNewValue, 32))
        {
            case 1:
            {
                undoLastEvent(anEventList, makeEvent(kOverloadSolvedEventId));
                anEventList.addElement(makeEvent(kOverloadEventId));
                break;
            }
            case 2:
            {
                if ((theCachedStatusRegister.getRegisterData() != null))
                {
                    undoLastEvent(anEventList, makeEvent(kOverloadEventId));
                    anEventList.addElement(makeEvent(kOverloadSolvedEventId));
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Mask 128 maps to the bad-battery id; the pairing works as it does for overload, with a
     * freshly made opposite event passed to undoLastEvent.
     */
    private void processBadBatteryState(StatusRegisterData aNewValue, Vector anEventList)
    {
        switch (theCachedStatusRegister.isValueChanged(aNewValue, 128))
        {
            case 1:
            {
                undoLastEvent(anEventList, makeEvent(kBatteryReplacedEventId));
                anEventList.addElement(makeEvent(kReplaceBatteryEventId));
                break;
            }
            case 2:
            {
                if ((theCachedStatusRegister.getRegisterData() != null))
                {
                    undoLastEvent(anEventList, makeEvent(kReplaceBatteryEventId));
                    anEventList.addElement(makeEvent(kBatteryReplacedEventId));
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Mask 64 is the low-battery bit; theLastLowBatteryEvent pairs low or discharged with charge
     * in range.
     */
    private void processLowBatteryState(StatusRegisterData aNewValue, Vector anEventList)
    {
        switch (theCachedStatusRegister.isValueChanged(aNewValue, 64))
        {
            case 1:
            {
                // When bit 1 is set, which getStateVector reports as calibrating, low-battery
                // changes raise no event. The cache is still replaced, so the change is not
                // reported later either.
                if (!aNewValue.isBitSet(1))
                {
                    // In mode 1, a new low-battery condition is reported as discharged instead of
                    // low, as getLowBatteryCondition does.
                    if (aNewValue.getUpsMode() == 1)
                    {
                        undoLastEvent(anEventList, theLastLowBatteryEvent);
                        Event disch = makeEvent(kBatteryDischargedEventId);
                        anEventList.addElement(disch);
                        theLastLowBatteryEvent = disch;
                    }
                    else
                    {
                        undoLastEvent(anEventList, theLastLowBatteryEvent);
                        Event low_bat = makeEvent(kLowBatteryEventId);
                        anEventList.addElement(low_bat);
                        theLastLowBatteryEvent = low_bat;
                    }
                }
                break;
            }
            case 2:
            {
                if (!aNewValue.isBitSet(1))
                {
                    // Charge in range, like the other off-type events, needs an earlier reading,
                    // so a first register without the bit stays silent.
                    if ((theCachedStatusRegister.getRegisterData() != null))
                    {
                        undoLastEvent(anEventList, theLastLowBatteryEvent);
                        Event in_range = makeEvent(kBatteryChargeInRageEventId);
                        anEventList.addElement(in_range);
                        theLastLowBatteryEvent = in_range;
                    }
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Returns null before any register is cached, and also for a supported id with no branch here,
     * which callers treat as unavailable.
     */
    private Object getStateValue(ObjectId anObjectId)
    {
        Object ret_value = null;

        if (theCachedStatusRegister.getRegisterData() == null)
        {
            return null;            
        }
        
        if (kLowBatteryId.equals(anObjectId))
        {
            ret_value = getLowBatteryCondition(theCachedStatusRegister, theCachedMode);
        }
        else if (kOnBatteryId.equals(anObjectId))
        {
            // On battery and on line are decided by the cached mode alone, not by bits. Mode 3
            // therefore gives false for both.
            if (theCachedMode == 2)
            {
                ret_value = Boolean.TRUE;
            }
            else
            {
                ret_value = Boolean.FALSE;
            }
        }
        else if (kOnLineId.equals(anObjectId))
        {
            if (theCachedMode == 1)
            {
                ret_value = Boolean.TRUE;
            }
            else
            {
                ret_value = Boolean.FALSE;
            }
        }
        else
        {
            // A bit_mask that stays 0 means no branch matched, so ret_value stays null. For
            // example, a cached register 0x20 with the overload id gives mask 32 and TRUE.
            int bit_mask = 0;

            if (kOverloadId.equals(anObjectId))
            {
                bit_mask = 32;
            }
            else if (kBadBatteryId.equals(anObjectId))
            {
                bit_mask = 128;
            }

            if (bit_mask != 0)
            {
                ret_value = new Boolean(
                    theCachedStatusRegister.isBitSet(bit_mask));
            }
        }

        return ret_value;
        
    }

    /**
     * Builds a list of state codes from the cache, or returns null before the first register.
     */
    private Vector getStateVector()
    {
        if (theCachedStatusRegister.getRegisterData() == null)
        {
            return null;            
        }
        
        Vector result = new Vector();

        // Bit 1 forces the on-battery branch whatever the mode. For example, mode 1 with bits 1
        // and 64 yields [9, 5, 2] rather than on-line codes.
        if ((theCachedStatusRegister.getUpsMode() == 2) ||
             theCachedStatusRegister.isBitSet(1))
        {
            if (theCachedStatusRegister.isBitSet(1))
            {
                result.addElement(kCalibratingState);
            }

            if (theCachedStatusRegister.isBitSet(64))
            {
                result.addElement(kLowBatteryState);
            }

            result.addElement(kOnBatteryState);
        }
        else if (theCachedStatusRegister.getUpsMode() == 1)
        {
            if (theCachedStatusRegister.isBitSet(32))
            {
                result.addElement(kOverloadState);
            }

            // The else makes trim win over boost when both bits are set. For example, mode 1 with
            // bits 32 and 2 yields [3, 8, 1].
            if (theCachedStatusRegister.isBitSet(2))
            {
                result.addElement(kSmartTrimState);
            }
            else if (theCachedStatusRegister.isBitSet(4))
            {
                result.addElement(kSmartBoostState);
            }

            if (theCachedStatusRegister.isBitSet(128))
            {
                result.addElement(kBadBatteryState);
            }

            if (theCachedStatusRegister.isBitSet(64))
            {
                result.addElement(kBatteryDischargedState);
            }

            result.addElement(kOnLineState);
        }
        else if (theCachedStatusRegister.getUpsMode() == 0)
        {
            result.addElement(kNoState);
        }
        else if (theCachedStatusRegister.getUpsMode() == 3)
        {
            result.addElement(kInitializingState);
        }
        else
        {
            result.addElement(kUnknownState);
        }

        return result;       
    }

    /**
     * Bit 64 selects discharged in mode 1 and low battery in any other mode; without the bit the
     * result is charge in range, whatever the mode.
     */
    private Integer getLowBatteryCondition(StatusRegisterData aStatusValue, int aUpsMode)
    {
        Integer ret_state = kBatteryChargeInRange;

        if(aStatusValue.isBitSet(64))
        {
            if(aUpsMode == 1)
            {
                ret_state = kBatteryDischarged;
            }
            else
            {
                ret_state = kLowBattery;
            }
        }

        return ret_state;
    }    
           
    /**
     * Blocks the calling thread: up to four uncached reads, with a one-second sleep after each
     * read that does not match, so about four seconds at worst.
     */
    private boolean isSignalFake()
    {
        boolean signal_is_fake = false;

        for (int i = 0; i < 4; i++)
        {
            try
            {
                ObjectId oid = InputLineFailCause.kOid;
                // The cause is cast to String, so a value of another type throws into the catch;
                // that attempt then skips its sleep and the loop moves on.
                GetResult result = thePowerSource.getNonCached(oid);
                if (result != null && !(result.hasError()))
                {
                    String xferCause = (String) result.getValue();
                    if (xferCause != null)
                    {
                        if (xferCause.equals(kLowBatteryFromAccessory))
                        {
                            signal_is_fake = true;
                            break;
                        }
                    }
                }
                // Reached only when this attempt found no match; a match breaks out first, so a
                // positive answer returns without sleeping.
                Thread.sleep(1000);
            }
            catch (Exception e)
            {
            }
        }
        return signal_is_fake;

    }
}
