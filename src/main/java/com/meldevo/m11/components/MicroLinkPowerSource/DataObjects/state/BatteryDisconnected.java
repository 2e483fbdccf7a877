package com.meldevo.m11.components.MicroLinkPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.MicroLinkPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Exceptions.NotInitializedException;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryReconnected;
import com.meldevo.m11.ds.powersource.state.BatteryPresent;

import java.util.Vector;

/**
 * Handles the microlink Battery 'disconnected' (value 32) state.
 * <p>This class receives value changes from the battery present data object and, when the
 * disconnection status changes, returns 'disconnected' or 'reconnected' Event objects.
 * Event values are only returned when the disconnection status changes.
 * <p>The value is initialized to false, set to true when the battery is reported as not present,
 * and set back to false when it is reported as present again.
 */
public class BatteryDisconnected extends BaseStateDataObject implements IReadableDataObject, IStateDataObject
{
    /** power source data source */
    private IPowerSourceDataSource thePowerSourceDataSource;

    private static final ObjectId kBatteryPresentId = BatteryPresent.kOid;
    /**
     * Fully qualified because the event class has the same simple name as this class.
     */
    private static final ObjectId kDisconnectEventId = com.meldevo.m11.ds.events.flexEvents.powerSource.battery.BatteryDisconnected.kOid;
    private static final ObjectId kReconnectEventId = BatteryReconnected.kOid;

    private static final int kBatteryDisconnectedMask = 32;

    private static final String kDataObjectName = "BatteryDisconnected";

    /**
     * Fully qualified for the same name clash, here with the battery data class.
     */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.BatteryDisconnected.kOid;

    /**
     * Starts FALSE rather than null, so get type 0 succeeds at once and availability is true. An
     * initial "present" report produces no event.
     */
    private Boolean theCachedValue = Boolean.FALSE;
    /**
     * Most recent event emitted. It is passed to undoLastEvent before each new event is added.
     */
    private Event theLastEvent = null;

    /**
     * Constructor
     */
    public BatteryDisconnected(IPowerSourceDataSource aPowerSourceDataSource)
    {
        thePowerSourceDataSource = aPowerSourceDataSource;

        setDataObjectName(kDataObjectName);

        addSupportedOid(kObjectId);
    }

    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                                       NotInitializedException
    {
        // Only this object's own oid is accepted, and a null id is rejected before equals is
        // called.
        if (anObjectId == null || !anObjectId.equals(kObjectId))
        {
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

        switch (aGetType)
        {
            case 0:
                // fail if the value isn't yet set
                if (theCachedValue != null)
                {
                    result.setValue(theCachedValue);
                }
                else
                {
                    throw new NotInitializedException();
                }
                break;

            case 1:
                result.setValue(new Availability(theCachedValue != null));
                break;

            default:
                result.setError();
                break;
        }
        return result;
    }

    /**
     * Handles the incoming battery present data change.
     * @param anObjectId data object that is updating
     * @param aValue new data value
     * @return Returns the vector of data change Events, empty if the status didn't change
     */
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
    {
        Vector events = new Vector();
        Event tmpEvent = null;
        Boolean tmpStatus = null;

        if (anObjectId.equals(kBatteryPresentId) && aValue instanceof Boolean)
        {
            tmpStatus = (Boolean) aValue;
            // A disconnect event fires only on a transition. Repeated "not present" reports once
            // the cache is TRUE add nothing.
            if (!tmpStatus && ((theCachedValue == null) || !theCachedValue.booleanValue()))
            {
                undoLastEvent(events,theLastEvent);

                tmpEvent = makeEvent(kDisconnectEventId);
                events.addElement(tmpEvent);
                theLastEvent = tmpEvent;

                // set system to disconnected state
                theCachedValue = Boolean.TRUE;
            }
            else if (tmpStatus && (theCachedValue != null) && theCachedValue.booleanValue())
            {
                undoLastEvent(events,theLastEvent);

                tmpEvent = makeEvent(kReconnectEventId);
                events.addElement(tmpEvent);
                theLastEvent = tmpEvent;

                // set system to connected state
                theCachedValue = Boolean.FALSE;
            }
        }
        return events;
    }
}
