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
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.InsufficientRuntimeAvailable;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.LowRuntimeRemaining;
import com.meldevo.m11.ds.events.flexEvents.powerSource.battery.SufficientRuntimeAvailable;
import com.meldevo.m11.ds.powersource.battery.LowRuntimeThreshold;
import com.meldevo.m11.ds.powersource.battery.RuntimeRemaining;
import com.meldevo.m11.ds.powersource.state.StatusRegister;
import com.meldevo.m11.ds.powersource.state.StatusRegisterData;

import java.util.Vector;

/**
 * Tri-state runtime data object. Its state is based off comparisons between
 * the configured threshold and the estimated runtime, and the UPS mode from
 * the status register.
 */
public class LowRuntimeState 
    extends BaseStateDataObject 
    implements IReadableDataObject, IStateDataObject
{
    private static final String kDataObjectName = "LowRuntimeState";
    
    /**
     * Fully qualified because this class's own name hides the imported LowRuntimeState type.
     */
    private static final ObjectId kObjectId =
        com.meldevo.m11.ds.powersource.battery.LowRuntimeState.kOid;
    
	private static final ObjectId kLowRuntimeThresholdId = 
		LowRuntimeThreshold.kOid;
    private static final ObjectId kRuntimeRemainingId =
        RuntimeRemaining.kOid;
    private static final ObjectId kStatusRegisterId =
        StatusRegister.kOid;

    private static final ObjectId kLowRuntimeEventId =
        LowRuntimeRemaining.kOid;
    private static final ObjectId kInsufficientRuntimeEventId =
        InsufficientRuntimeAvailable.kOid;
    private static final ObjectId kSufficientRuntimeEventId =
        SufficientRuntimeAvailable.kOid;

    /**
     * State codes returned by get type 0; every transition sets theCachedValue to one of these.
     */
    private static final Integer kLowRuntime = new Integer(2);
    private static final Integer kInsufficientRuntime = new Integer(1);
    private static final Integer kSufficientRuntime = new Integer(0);
	
    //  a reference to our data source
    private IPowerSourceDataSource thePowerSource;

    // data members of last get
    private Integer theCachedRuntime = null;
    /**
     * All three cached inputs must be non-null before any transition is evaluated.
     */
    private Integer theCachedThreshold = null;
    private Integer theCachedStatusRegister = null;

    // the current state of this data object
    private Integer theCachedValue = kSufficientRuntime;

    // the last event transitioned to
    private Event theLastEvent = null;

    /* ------------------------------ Methods -------------------------------*/

    public LowRuntimeState(IPowerSourceDataSource aPowerSource)
    {
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }

    /**
     * Gets the data for the given object id by the given get type.
     *
     * Handled Get Types:
     *    0 (current state),
     *    1 (available state),
     *    3 (string value)
     *
     * @param anObjectId Id of the object being requested
     * @param aGetType Requested state to be returned
     * @return GetResult Result of operation
     * @throws InvalidObjectIdException Invalid id used for retrieval
     */
    public GetResult getData(ObjectId anObjectId, int aGetType)
        throws InvalidObjectIdException, NotInitializedException
    {
        if(!supportsOid(anObjectId))
        {
            if (M11Debug.Development)
            {
                M11Debug.log(kDataObjectName + " invalid oid exception");
            }
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();

		// get the data for the indicated get type
		switch(aGetType)
		{
            case 1:
            {
                // theCachedValue starts at kSufficientRuntime and is only ever set to the
                // constants, so this always reports available and case 0 never throws.
                if(theCachedValue == null)
                {
                    result.setValue(kNotAvailable);
                }
                else
                {
                    result.setValue(kAvailable);
                }
            } break;

            case 0:
            {
                if (theCachedValue != null)
                {
                    result.setValue(theCachedValue);
                }
                else
                {
                    throw (new NotInitializedException());
                }
            } break;

            // The string form is produced by the formatter from this object.
            case 3:
            {
				result.setValue(
                    new TranslatingFormatter(this)
                );
            } break;			
            
            default:
            {
                // unsupported operation -- set an error
                result.setError();
            } break;
		}

        return result;
    }

    /**
    * This method accepts a data change notification for the given object ID.
    * Caching of data may be done, as well as event generation based on business logic.
    *
    * Supported ObjectId's:
    *  LowRuntimeThreshold
    *  RuntimeRemaining
    *  StatusRegister
    *
    * @param anObjectId Oid of the object being changed
    * @param aValue The new value of the object being changed
    * @return Vector A Vector of all resulting events to be sent. null if no events
    *                should be sent.
    */
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
    {
        /*
         * The notion here is - if we've received one of the data objects
         * we depend on to get an accurate tri-state output, put it in the 
         * cache, fetching values as necessary. When the last value is 
         * received, process it. 
         */
        Vector ret_events = null;

        // A null value, a non-Integer value or an unrelated oid returns null without touching the
        // cache.
        if(aValue != null)
        {
            if(   kLowRuntimeThresholdId.equals(anObjectId) 
                   && aValue instanceof Integer
              )
            {
                theCachedThreshold = (Integer)aValue;
            }
            else if(   kRuntimeRemainingId.equals(anObjectId)
                    && aValue instanceof Integer
                   )
            {
                // Only a runtime notification fetches a missing threshold. The status register is
                // never fetched, so nothing is evaluated until one arrives.
                theCachedRuntime = (Integer)aValue;
                
                // make sure the threshold is cached
                getThreshold();
            }
            else if( kStatusRegisterId.equals(anObjectId) 
                     && aValue instanceof Integer
                   )
            {
                theCachedStatusRegister = (Integer)aValue;
            }
            else
            {
                // not an OID for which one is interested.
                return null;
            }
            
            // Returns null until all three inputs are cached. After that, any of the three
            // notifications re-evaluates the state.
            if(   theCachedStatusRegister == null
                  || theCachedRuntime == null
                  || theCachedThreshold == null
               )
            {
                // we don't have enough information yet
                return ret_events;
            }
            
            //    Process change to tri-state.
            if(this.theCachedValue.equals(kSufficientRuntime))
            {
                // Each transition method returns null when the state does not change, so repeated
                // notifications produce no events.
                ret_events = transitionFromSufficient();
            }
            else if(this.theCachedValue.equals(kInsufficientRuntime))
            {
                ret_events = transitionFromInsufficient();
            }
            else
            {
                    // then it's in 'kLowRuntime'
                ret_events = transitionFromLow();
            }

        }

        return ret_events;
    }
    
    // private methods

    private void getThreshold()
    {
        if(this.theCachedThreshold == null)
        {
            // it wasn't cached, fetch it.
            try 
            {
                // Any exception, including a value that is not an Integer, leaves the threshold
                // null; the next runtime notification tries again.
                GetResult res = thePowerSource.get(kLowRuntimeThresholdId);
                this.theCachedThreshold = (Integer)res.getValue();
            } 
            catch (Exception ex) 
            {
                return;
            }
        }
    }

    private boolean onBattery()
    {
        StatusRegisterData new_reg = new StatusRegisterData(
            this.theCachedStatusRegister
        );
        // UPS mode 2 means running on battery
        return new_reg.getUpsMode() == 2;
    }

    private boolean sufficientRuntime()
    {
        // Strict comparison, so runtime equal to the threshold counts as insufficient. Example:
        // with threshold 300, runtime 300 gives insufficient and 301 gives sufficient. Both fields
        // are non-null here because of the check in dataChangeNotify.
        return theCachedThreshold < theCachedRuntime;
    }

    /**
     * Sufficient moves to low when on battery and to insufficient otherwise. The battery check is
     * made only after runtime is found short.
     */
    private Vector transitionFromSufficient()
    {
        Vector trans_events = null;
        if(!this.sufficientRuntime())
        {
            // the state has transitioned
            trans_events = new Vector();

            if(this.onBattery())
            {
                theCachedValue = kLowRuntime;
                // undoLastEvent runs on the new vector before the new event is added, so its
                // output comes ahead of it.
                undoLastEvent(trans_events, theLastEvent);
                theLastEvent = makeEvent(kLowRuntimeEventId);
                trans_events.addElement(theLastEvent);
            }
            else
            {
                theCachedValue = kInsufficientRuntime;
                undoLastEvent(trans_events,theLastEvent);
                theLastEvent = makeEvent(kInsufficientRuntimeEventId);
                trans_events.addElement(theLastEvent);
            }
        }

        return trans_events;
    }

    /**
     * Sufficient runtime takes priority over the battery check. Staying insufficient while not on
     * battery gives no event.
     */
    private Vector transitionFromInsufficient()
    {
        Vector trans_events = null;
        if(this.sufficientRuntime())
        {
            trans_events = new Vector();

            theCachedValue = kSufficientRuntime;
            undoLastEvent(trans_events,theLastEvent);
            theLastEvent = makeEvent(kSufficientRuntimeEventId);
            trans_events.addElement(theLastEvent);
        }
        else if(this.onBattery())
        {
            // runtime is still insufficient, but since we are now
            // on battery, the appropriate state is the 'low runtime'
            // state.
            trans_events = new Vector();
            theCachedValue = kLowRuntime;
            undoLastEvent(trans_events,theLastEvent);
            theLastEvent = makeEvent(kLowRuntimeEventId);
            trans_events.addElement(theLastEvent);
        }

        return trans_events;
    }


    /**
     * Low ends when runtime recovers or the unit leaves battery mode. Short runtime while on
     * battery keeps the state and gives no event.
     */
    private Vector transitionFromLow()
    {
        Vector trans_events = null;
        
        if(this.sufficientRuntime())
        {
            // transitions to sufficient runtime, since the 
            //  runtime estimate is currently above the threshold
            trans_events = new Vector();
            theCachedValue = kSufficientRuntime;
            undoLastEvent(trans_events,theLastEvent);
            theLastEvent = makeEvent(kSufficientRuntimeEventId);
            trans_events.addElement(theLastEvent);
        }
        else if(!this.onBattery())
        {
            // the low runtime condition is (by its name) only viable
            //  as long as power is being consumed from the battery. Once it
            //  stops, it transitions to the more fundamental 'insufficient
            //  runtime' state.
            trans_events = new Vector();
            theCachedValue = kInsufficientRuntime;
            undoLastEvent(trans_events,theLastEvent);
            theLastEvent = makeEvent(kInsufficientRuntimeEventId);
            trans_events.addElement(theLastEvent);
        }

        return trans_events;
    }
}
