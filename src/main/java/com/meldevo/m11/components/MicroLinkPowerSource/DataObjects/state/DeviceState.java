/*
 * Tracks a UPS's operating state from its status register. dataChangeNotify receives status
 * register and high-efficiency updates, compares each new register with the cached previous one
 * bit by bit, and turns transitions into power, trim, boost, overload and battery events. getData
 * answers reads of the on-line, on-battery, overload, low-battery, replace-battery and
 * high-efficiency oids from the cached register. The cached register and mode are the shared
 * state: every process method reads the previous values, and processStatusRegister replaces them
 * only after all comparisons. Power-fail detection may block for seconds while it polls the line
 * fail cause.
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

public class DeviceState extends BaseStateDataObject
implements IReadableDataObject, IStateDataObject
{
//______________________________________________________________________________
//Constants

    private static final String kDataObjectName = "DeviceState";


    /**
     * Oids of the state values; only some are registered in the constructor, and getData rejects
     * the rest through supportsOid.
     */
    private static final ObjectId kSmartTrimId =
        SmartTrimActivated.kOid;
    private static final ObjectId kSmartBoostId =
        SmartBoostActivated.kOid;
    private static final ObjectId kOnBatteryId =
        OnBattery.kOid;
    private static final ObjectId kOnLineId =
        OnLine.kOid;
    private static final ObjectId kOverloadId =
        Overload.kOid;
    private static final ObjectId kLowBatteryId =
        LowBattery.kOid;
    private static final ObjectId kBadBatteryId =
        ReplaceBatteryStatus.kOid;
    private static final ObjectId kHighEfficiencyId =
        HighEfficiency.kOid;

    private static final ObjectId kInternalFaultId =
        UPSInternalFaultStatus.kOid;

    /**
     * Oid whose Integer updates dataChangeNotify decodes as the status register.
     */
    private static final ObjectId kStatusRegisterId =
        StatusRegister.kOid;
    /**
     * Oids of the events built with makeEvent when a status register or high-efficiency change is
     * processed.
     */
    private static final ObjectId kPowerRestoredEventId =
        PowerRestored.kOid;
    private static final ObjectId kPowerFailedEventId =
        PowerFailed.kOid;
    private static final ObjectId kSmartTrimEventId =
        SmartTrimEnabled.kOid;
    private static final ObjectId kSmartBoostEventId =
        SmartBoostEnabled.kOid;
    private static final ObjectId kSmartTrimOffEventId =
        SmartTrimNotEnabled.kOid;
    private static final ObjectId kSmartBoostOffEventId =
        SmartBoostNotEnabled.kOid;
    private static final ObjectId kReplaceBatteryEventId =
        BatteryNeedsReplacing.kOid;
    private static final ObjectId kBatteryReplacedEventId =
        BatteryReplaced.kOid;
    /**
     * Written fully qualified because this event type shares its simple name with the imported
     * Overload state class; the same holds for LowBattery below.
     */
    private static final ObjectId kOverloadEventId =
        com.meldevo.m11.ds.events.flexEvents.powerSource.utilityLineStatus.Overload.kOid;
    private static final ObjectId kOverloadSolvedEventId =
        OverloadSolved.kOid;
    private static final ObjectId kLowBatteryEventId =
        com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowBattery.kOid;
    private static final ObjectId kGracefulShutdownEventId =
        GracefulShutdown.kOid;
    private static final ObjectId kBatteryDischargedEventId =
        BatteryDischarged.kOid;
    private static final ObjectId kBatteryChargeInRageEventId =
        BatteryChargeInRange.kOid;
    private static final ObjectId kUPSOnlineHighEfficiencyEventId =
        UPSOnlineHighEfficiency.kOid;

    /**
     * Values getLowBatteryCondition returns for the low-battery oid: 1 when low away from line
     * mode, 2 when bit 64 is set while on line, 3 otherwise.
     */
    private static final Integer kLowBattery = new Integer(1);
    private static final Integer kBatteryDischarged = new Integer(2);
    private static final Integer kBatteryChargeInRange = new Integer(3);

    /**
     * State codes collected by getStateVector, a separate set from the low-battery values above
     * even where numbers coincide, e.g. kOverloadState and kBatteryChargeInRange are both 3.
     */
    private static final Integer kOverloadState = new Integer(3);

    private static final Integer kOnLineState = new Integer(1);
    private static final Integer kSmartTrimState = new Integer(8);
    private static final Integer kSmartBoostState = new Integer(7);
    private static final Integer kBadBatteryState = new Integer(4);
    private static final Integer kBatteryDischargedState = new Integer(6);
    private static final Integer kCalibratingState = new Integer(9);
    private static final Integer kOnBatteryState = new Integer(2);
    private static final Integer kLowBatteryState = new Integer(5); // if on battery
    private static final Integer kNoState = new Integer(0);
    private static final Integer kUnknownState = new Integer(23);
    private static final Integer kInitializingState = new Integer(22);

    /**
     * Line fail cause text that isSignalFake treats as a false power failure.
     */
    private static final String kLowBatteryFromAccessory = "K";


//______________________________________________________________________________
//Operations
	public DeviceState (IPowerSourceDataSource aPowerSource)
	{
		// Kept only for isSignalFake, which reads the line fail cause with getNonCached.
		thePowerSource = aPowerSource;
		setDataObjectName (kDataObjectName);

		// Only these six oids pass supportsOid in getData; the smart trim and smart boost oids are
		// not registered.
		addSupportedOid (kOnBatteryId);
		addSupportedOid (kOnLineId);
		addSupportedOid (kOverloadId);
		addSupportedOid (kLowBatteryId);
		addSupportedOid (kBadBatteryId);
		addSupportedOid (kHighEfficiencyId);
	}

    private IPowerSourceDataSource thePowerSource;

	public GetResult getData( ObjectId anObjectId, int aGetType ) throws InvalidObjectIdException, NotInitializedException
	{
		if( !supportsOid( anObjectId ) )
		{
            if (M11Debug.Development)
            {
                M11Debug.log("DeviceState invalid oid exception");
            }
			throw new InvalidObjectIdException();
		}

		GetResult result = new GetResult();

		switch( aGetType )
		{
			// A null from getStateValue, which happens before the first status register and for a
			// supported oid it does not map, becomes NotInitializedException rather than a null
			// value.
			case 0: // cached value
			{
				Object ret_value = null;

                ret_value = getStateValue(anObjectId);

                if (ret_value == null)
                {
                    throw new NotInitializedException();
                }

				result.setValue( ret_value );
				break;
			}

			// Uses the same lookup as type 0, so an oid reads as available exactly when a cached
			// value would be returned.
			case 1: // availability
			{
				Object state_value = null;

                state_value = getStateValue(anObjectId);

				if ( state_value != null )
				{
					result.setValue( kAvailable );
				}
				else
				{
					result.setValue( kNotAvailable );
				}
				break;
			}

			// Only the low-battery oid, whose value is an Integer code, gets a
			// TranslatingFormatter; any other oid gets an error result.
			case 3: // formatter
			{
                if (kLowBatteryId.equals(anObjectId))
                {
                    result.setValue(new TranslatingFormatter( this, "LowBatteryState" ));
                }
                else
                {
                    result.setError();
                }
				break;
			}

            // Any other get type, including 2, yields an error result instead of an exception.
            default:
            {
                result.setError();
                break;
            }
		}

		return result;
	}

	// process data changes
	public Vector dataChangeNotify( ObjectId anObjectId, Object aValue)
	{
		// Stays null unless the oid and value type match one of the two handled inputs, so ignored
		// notifications return null; a handled input may still return an empty Vector when nothing
		// changed.
		Vector<Event> ret_events = null;

		if ( aValue != null )
		{
			//Are we dealing with the status register?
			if ( kStatusRegisterId.equals( anObjectId ) &&
				 ( aValue instanceof Integer ) )
			{
				ret_events = new Vector<Event>();

				processStatusRegister( (Integer) aValue, ret_events );
			}
			else if ( kHighEfficiencyId.equals( anObjectId ) &&
					  ( aValue instanceof Boolean ) )
			{
				ret_events = new Vector<Event>();

				processHighEfficiency( (Boolean) aValue, ret_events );
			}
		}

		return ret_events;
	}

    /**
     * Previous status register; it starts empty, and getRegisterData() == null is used throughout
     * to mean no register has been received yet.
     */
    private StatusRegisterData theCachedStatusRegister = new StatusRegisterData();
    /**
     * Last event of each group, handed to undoLastEvent when a newer event of the same group
     * replaces it.
     */
    private Event theLastOnLineEvent = null;
    private Event theLastTrimEvent;
    private Event theLastBoostEvent;
    private Event theLastLowBatteryEvent;
    private Event theLastHighEfficiencyEvent;
    /**
     * UPS mode of the previous register; it stays 0 until the first register arrives, which the
     * mode checks below treat as neither on line nor on battery.
     */
    private int theCachedMode;

	private void processStatusRegister( Integer aNewValue, Vector<Event> anEventList )
	{
        StatusRegisterData new_reg = new StatusRegisterData(aNewValue);
        int ups_mode = new_reg.getUpsMode();

        if (aNewValue != null && OEMDebug.OEM)
        {
            OEMDebug.log(
                "0x" + Integer.toHexString(aNewValue.intValue())+ ":" + ups_mode);
        }

        // Every step compares against theCachedStatusRegister and theCachedMode, which still hold
        // the previous register; moving the two assignments below above these calls would hide
        // every transition. Example: previous mode 1 and new mode 2 gives PowerFailed, and a
        // repeat of the same register gives nothing because the modes then match.
        processOnLineState(new_reg, anEventList, ups_mode);
        processSmartTrimState(new_reg, anEventList);
        processSmartBoostState(new_reg, anEventList);
        processOverloadState(new_reg, anEventList);
        processLowBatteryState(new_reg, anEventList);
        processBadBatteryState(new_reg, anEventList);

        theCachedStatusRegister = new_reg;
        theCachedMode = ups_mode;
	}


    private void processHighEfficiency(Boolean newValue,
        Vector<Event> events )
    {
        Boolean highEfficiency = newValue;

        // mode 1: on line
        if (theCachedMode == 1 && highEfficiency.booleanValue())
        {
            Event tmp_event = makeEvent( kUPSOnlineHighEfficiencyEventId );

            events.addElement( tmp_event );

            theLastHighEfficiencyEvent = tmp_event;
        }
        else if (!highEfficiency.booleanValue())
        {
            // theLastHighEfficiencyEvent may still be null here if no event was raised; it is
            // cleared afterwards so the next true update starts fresh.
            undoLastEvent( events, theLastHighEfficiencyEvent );
            theLastHighEfficiencyEvent = null;
        }
    }

    private void processOnLineState(
        StatusRegisterData aNewValue, Vector<Event> anEventList, int aNewMode)
    {
        ObjectId new_event = null;

        // mode 1: on line, mode 2: on battery
        if (aNewMode == 1)
        {
            // PowerRestored needs a previous register and a mode change, so a first register that
            // is already on line emits nothing.
            if (theCachedStatusRegister.getRegisterData() != null
                && theCachedMode != aNewMode)
            {
                new_event = kPowerRestoredEventId;
            }
        }
        else if (aNewMode == 2)
        {
            // PowerFailed is also raised for the very first register when it shows battery mode,
            // unless isSignalFake vetoes it. A vetoed failure still stores mode 2 at the end of
            // processStatusRegister, so later battery readings stay silent and the next on-line
            // reading reports PowerRestored.
            if (theCachedStatusRegister.getRegisterData() == null
                || theCachedMode != aNewMode)
            {
                if (!isSignalFake())
                {
                    new_event = kPowerFailedEventId;
                }
            }

        }

        if (new_event != null)
        {
            // The previous power event goes to undoLastEvent before the new one is stored, so only
            // one of PowerFailed and PowerRestored is tracked at a time.
            undoLastEvent(anEventList, theLastOnLineEvent);
            theLastOnLineEvent = makeEvent(new_event);

            anEventList.addElement(theLastOnLineEvent);
        }

    }

    private void processSmartTrimState(
        StatusRegisterData aNewValue, Vector<Event> anEventList)
    {

        // bit 2: smart trim; result 1: turned on, 2: turned off
        switch (theCachedStatusRegister.isValueChanged(
            aNewValue, 2))
        {
            // A turn-on is emitted without checking for a previous register, while a turn-off
            // below needs one, so a first register with the bit clear emits no off event.
            case 1:
            {
                // remove prior event
                undoLastEvent(anEventList, theLastTrimEvent);

                Event tmp_event = makeEvent(kSmartTrimEventId);
                anEventList.addElement(tmp_event);
                theLastTrimEvent = tmp_event;
                break;
            }

            case
                2:
            {
                if (theCachedStatusRegister.getRegisterData() != null)
                {
                    // remove prior event
                    undoLastEvent(anEventList, theLastTrimEvent);

                    Event tmp_trim_event = makeEvent(kSmartTrimOffEventId);
                    anEventList.addElement(tmp_trim_event);
                    theLastTrimEvent = tmp_trim_event;
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    private void processSmartBoostState(
        StatusRegisterData aNewValue, Vector<Event> anEventList)
    {
        // bit 4: smart boost
        switch (theCachedStatusRegister.isValueChanged(
            aNewValue, 4))
        {
            // Same pattern as smart trim, on bit 4, with its own last-event field.
            case 1:
            {
                // remove prior event
                undoLastEvent(anEventList, theLastBoostEvent);

                Event tmp_event = makeEvent(kSmartBoostEventId);
                anEventList.addElement(tmp_event);
                theLastBoostEvent = tmp_event;
                break;
            }
            case 2:
            {
                if (theCachedStatusRegister.getRegisterData() != null)
                {
                    // remove prior event
                    undoLastEvent(anEventList, theLastBoostEvent);

                    Event tmp_boost_event = makeEvent(kSmartBoostOffEventId);

                    anEventList.addElement(tmp_boost_event);
                    theLastBoostEvent = tmp_boost_event;
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }
    private void processOverloadState(
        StatusRegisterData aNewValue, Vector<Event> anEventList)
    {
        // bit 32: overload
        switch (theCachedStatusRegister.isValueChanged(aNewValue,
            32))
        {
            // Overload keeps no last-event field; a freshly built event of the opposite kind is
            // handed to undoLastEvent instead.
            case 1:
            {
                undoLastEvent(anEventList, makeEvent(kOverloadSolvedEventId));
                anEventList.addElement(makeEvent(kOverloadEventId));

                break;
            }
            case 2:
            {
                if (theCachedStatusRegister.getRegisterData() != null)
                {
                    undoLastEvent(anEventList, makeEvent(kOverloadEventId));
                    anEventList.addElement(makeEvent(kOverloadSolvedEventId));
                }
                break;
            }
            default:
            {
                break;
            }
        }
    }

    private void processBadBatteryState(
        StatusRegisterData aNewValue, Vector<Event> anEventList)
    {
        // bit 128: bad battery
        switch (theCachedStatusRegister.isValueChanged(aNewValue,
            128))
        {
            // Same pairing as overload: a fresh BatteryReplaced goes to undoLastEvent before
            // BatteryNeedsReplacing is added, and the reverse on turn-off.
            case 1:
            {
                undoLastEvent(anEventList, makeEvent(kBatteryReplacedEventId));

                anEventList.addElement(makeEvent(kReplaceBatteryEventId));

                break;
            }
            case 2:
            {
                if (theCachedStatusRegister.getRegisterData() != null)
                {
                    // remove prior event
                    undoLastEvent(anEventList, makeEvent(kReplaceBatteryEventId));

                    anEventList.addElement(makeEvent(kBatteryReplacedEventId));
                }
                break;
            }

            default:
            {
                break;
            }
        }
    }

    private void processLowBatteryState(
        StatusRegisterData aNewValue, Vector<Event> anEventList)
    {
        // bit 64: low battery, bit 1: calibration, bit 16: discharged
        switch (theCachedStatusRegister.isValueChanged(aNewValue,
            64))
        {
            case 1:
            {
                // When calibration bit 1 is set in the new register, a low-battery change emits
                // nothing, yet the register is still cached, so that change is not seen again on
                // later updates.
                if (!aNewValue.isBitSet(1))
                {
                    // Discharged bit 16 picks BatteryDischarged over LowBattery, and both share
                    // theLastLowBatteryEvent with ChargeInRange. Example: bits 64 and 16 set, bit
                    // 1 clear, previously 64 clear, emits BatteryDischarged.
                    if (aNewValue.isBitSet(16))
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
                // The turn-off also needs calibration bit 1 clear and a previous register before
                // ChargeInRange replaces the last low-battery event.
                if (!aNewValue.isBitSet(1))
                {
                    if (theCachedStatusRegister.getRegisterData() != null)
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
            {
                break;
            }
        }
    }

    /**
     * Returns null when no register is cached or the oid is not one of the five mapped below,
     * which getData turns into NotInitializedException or not available.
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
            // Uses theCachedMode rather than a bit, so any mode other than 1 and 2 reads as false
            // for both on-line and on-battery.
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
            // can just use bit value
            int bit_mask = 0;

            if (kOverloadId.equals(anObjectId))
            {
                bit_mask = 32;
            }

            else if (kBadBatteryId.equals(anObjectId))
            {
                bit_mask = 128;
            }

            // bit_mask stays 0 for any unmapped oid, leaving ret_value null.
            if (bit_mask != 0)
            {
                ret_value = new Boolean(
                    theCachedStatusRegister.isBitSet(bit_mask));
            }
        }
        return ret_value;

    }

    /**
     * Returns null before the first register. Battery mode or calibration bit 1 takes the battery
     * branch whatever the mode, with kOnBatteryState always last: e.g. mode 1 with bits 1 and 64
     * set yields [9, 5, 2].
     */
    private Vector<Integer> getStateVector()
    {
        if (theCachedStatusRegister.getRegisterData() == null)
        {
            return null;
        }

        Vector<Integer> result = new Vector<Integer>();

        if (theCachedStatusRegister.getUpsMode() == 2 ||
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
        else
        {
            // On line the flags follow in a fixed order, overload, trim or boost, bad battery,
            // discharged, then kOnLineState last; trim wins when bits 2 and 4 are both set, and
            // bits 32 and 4 yield [3, 7, 1].
            if (theCachedStatusRegister.getUpsMode() == 1)
            {
                if (theCachedStatusRegister.isBitSet(32))
                {
                    result.addElement(kOverloadState);
                }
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
                // always present in on line mode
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
        }
        return result;
    }

    /**
     * Example: bit 64 set in mode 1 gives 2, bit 64 set in mode 2 or any other mode gives 1, and
     * bit 64 clear gives 3 whatever the mode.
     */
    private Integer getLowBatteryCondition(
        StatusRegisterData aStatusValue, int aUpsMode)
    {
        Integer ret_state = kBatteryChargeInRange;

        if (aStatusValue.isBitSet(64))
        {
            if (aUpsMode == 1)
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
     * Polls the line fail cause up to four times and returns true as soon as one read equals
     * kLowBatteryFromAccessory, otherwise false. Each attempt that completes without a match
     * sleeps one second, so a genuine failure delays PowerFailed and blocks the notifying thread
     * for about four seconds.
     */
    private boolean isSignalFake()
    {
        boolean signal_is_fake = false;

        for (int i = 0; i < 4; i++)
        {
            try
            {
                ObjectId oid = InputLineFailCause.kOid;


                GetResult result = thePowerSource.getNonCached(oid);
                if (result != null && !result.hasError())
                {
                    // A non-String value throws ClassCastException, which the catch below absorbs
                    // like any other failure; that attempt is then used up without the one-second
                    // sleep.
                    String xferCause = (String)result.getValue();

                    if (xferCause != null && xferCause.equals( kLowBatteryFromAccessory ))
                    {
                        signal_is_fake = true;
                        break;
                    }
                }

                Thread.sleep(1000);
            }
            catch (Exception e)
            {
                // try again
            }
        }


        return signal_is_fake;
    }
}
