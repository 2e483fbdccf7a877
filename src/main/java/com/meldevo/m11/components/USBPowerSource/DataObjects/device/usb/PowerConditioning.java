/*
 * Derives the SmartTrim and SmartBoost states from voltage notifications rather than reading them
 * from the device. dataChangeNotify records input and output voltages as Floats and the high and
 * low transfer voltages as numeric Strings, and from each transfer voltage it derives a return
 * threshold 4 volts inside the band. Once all four are known and the output voltage lies within
 * the transfer band, each valid notification re-evaluates a small state machine: no conditioning,
 * trim or boost, with hysteresis on the way back. getData then serves the two cached Booleans.
 */
package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.configuration.HighTransferVoltage;
import com.meldevo.m11.ds.powersource.configuration.LowTransferVoltage;
import com.meldevo.m11.ds.powersource.device.SmartBoostStatus;
import com.meldevo.m11.ds.powersource.device.SmartTrimStatus;
import com.meldevo.m11.ds.powersource.input.InputLineVoltage;
import com.meldevo.m11.ds.powersource.output.OutputLineVoltage;

import java.util.Vector;

/**
 * This data object derives the SmartTrim and SmartBoost states.  The
 * theory of this object is that it has dataChangeNotify called on it
 * each time ANY of the data objects it cares about changes.  
 *
 * The data required to begin support for this object are:
 *    InputLineVoltage
 *    OutputLineVoltage 
 *    HighTransferVoltage
 *    LowTransferVoltage
 * 
 * Once we have received notifications about each of these items at
 * least once, we can begin to support the results of this object
 */
public class PowerConditioning  extends BaseStateDataObject
    implements IReadableDataObject, IStateDataObject
{

    /**
     * Stored but not read by any method here.
     */
    private IPowerSourceDataSource thePowerSource;

    /**
     * Both states start FALSE, so getData reports "not conditioning" before any notification
     * arrives.
     */
    private Boolean               theCachedTrimValue  = Boolean.FALSE;
    private Boolean               theCachedBoostValue = Boolean.FALSE;

    private static final String   kDataObjectName     = "PowerConditioning";

    private static final ObjectId kSmartTrimId        = SmartTrimStatus.kOid;
    private static final ObjectId kSmartBoostId       = SmartBoostStatus.kOid;
    private static final ObjectId kInputVoltageId     = InputLineVoltage.kOid;
    private static final ObjectId kOutputVoltageId    = OutputLineVoltage.kOid;
    private static final ObjectId kHiXferVoltageId    = HighTransferVoltage.kOid;
    private static final ObjectId kLowXferVoltageId   = LowTransferVoltage.kOid;

    /**
     * These stay null until the matching notification arrives; okToProcess refuses to evaluate
     * while any of the four voltages is null.
     */
    private Float                 theInputVoltage     = null;
    private Float                 theOutputVoltage    = null;
    private Float                 theHiXferVoltage    = null;
    private Float                 theLoXferVoltage    = null;
    /**
     * Derived return thresholds: high transfer minus 4 and low transfer plus 4, recomputed
     * whenever the transfer voltage changes.
     */
    private Float                 theHiStateReturn    = null;
    private Float                 theLoStateReturn    = null;

    private static final float kStateReturnOffset = 4.0f;

    public PowerConditioning(IPowerSourceDataSource aPowerSource)
    {
        thePowerSource = aPowerSource;
        setDataObjectName(kDataObjectName);
        addSupportedOid(kSmartTrimId);
        addSupportedOid(kSmartBoostId);
    }


    public GetResult getData(ObjectId anObjectId, int aGetType) 
        throws InvalidObjectIdException, NotInitializedException
    {
        if (!supportsOid(anObjectId))
        {
            DEBUG.Trace("PowerConditioning invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        Object    cached_value = null;
        // supportsOid allows only the trim and boost ids, so any id other than trim reads the
        // boost state.
        if (anObjectId.equals(kSmartTrimId)) {
            cached_value = theCachedTrimValue;
        }
        else {
            cached_value = theCachedBoostValue;
        }

        switch (aGetType)
        {
        // aGetType 0 returns the cached Boolean, 1 reports availability, and any other type yields
        // an error result.
        case 0:     // cached value
            if(cached_value == null)
            {
                throw new NotInitializedException();
            }
            
            result.setValue(cached_value);
            
            break;
            
        case 1:     // availability of the cached value
            result.setValue((cached_value==null)?kNotAvailable:kAvailable);
            break;
            
        default:
            result.setError();
            break;
        }
        return result;
    }

    /**
     * Stores the notified voltage when its id and type match, then re-evaluates the states; it
     * returns whatever the transition helpers return, and those helpers only change the cached
     * fields and return null.
     */
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue)
    {
        Vector events = null;

        // A null id or value is ignored entirely and leaves all state untouched.
        if ((anObjectId != null) && (aValue != null)) {
            boolean update_flag = true;
            
            if (anObjectId.equals(kInputVoltageId)) {
                if (aValue instanceof Float) {
                    theInputVoltage = (Float)aValue;
                }
                else {
                    update_flag = false;
                }
            }   // if theInputVoltage
            else if (anObjectId.equals(kOutputVoltageId)) {
                if (aValue instanceof Float) {
                    theOutputVoltage = (Float)aValue;
                }
                else {
                    update_flag = false;
                }
            }   // if theOutputVoltage
            else if (anObjectId.equals(kHiXferVoltageId)) {
                // Transfer voltages arrive as Strings; a value that does not parse as a float is
                // rejected and the earlier value is kept.
                if ((aValue instanceof String) &&
                    (stringToFloat((String)aValue) != null)) {
                    theHiXferVoltage = stringToFloat((String)aValue);
                    // Example: a high transfer of "130" stores 130 and sets the trim return point
                    // to 126.
                    theHiStateReturn =
                        new Float(theHiXferVoltage.floatValue() -
                                  kStateReturnOffset);
                }
                else {
                    update_flag = false;
                }
            }   // if theHiXferVoltage
            else if (anObjectId.equals(kLowXferVoltageId)) {
                if ((aValue instanceof String) &&
                    (stringToFloat((String)aValue) != null)) {
                    theLoXferVoltage = stringToFloat((String)aValue);
                    theLoStateReturn =
                        new Float(theLoXferVoltage.floatValue() +
                                  kStateReturnOffset);
                }
                else {
                    update_flag = false;
                }
            }   // if theLoXferVoltage
            else {
                // Notifications for ids this object does not watch, or with the wrong value type,
                // do not trigger a re-evaluation.
                update_flag = false;
            }

            // now, update our cached value so long as we have
            // valid data on all the oids we watch
            if (update_flag && okToProcess()) {
                // Shutdown SmartTrim and SmartBoost any time the
                // input voltage drops below 10 volts.
                if (theInputVoltage.floatValue() < 10.0f) {
                    // Below 10 volts both states are forced off without checking the transfer
                    // thresholds.
                    theCachedTrimValue  = Boolean.FALSE;
                    theCachedBoostValue = Boolean.FALSE;
                }
                // check to see if we need to return from trim/boost/
                else if (theCachedTrimValue.booleanValue()) {
                    // The current state picks the exit rule, so trim and boost are never both
                    // turned on by one evaluation.
                    events = transitionFromTrim();
                }
                else if (theCachedBoostValue.booleanValue()) {
                    events = transitionFromBoost();
                }
                else {
                    events = transitionToConditioning();
                }
            }
        }   // if !null

        return events;
    }

    /**
     * Starts trim at or above the high transfer and boost at or below the low transfer; between
     * them both stay off.
     */
    private Vector transitionToConditioning()
    {
        Vector events = null;

        // input over high transfer turns on trim, under low transfer
        // turns on boost, between keeps us in no conditioning
        if (theInputVoltage.floatValue() >= theHiXferVoltage.floatValue()) {
            theCachedTrimValue = Boolean.TRUE;
        }
        else if (theInputVoltage.floatValue() <= theLoXferVoltage.floatValue()) {
            theCachedBoostValue = Boolean.TRUE;
        }

        return events;
    }

    /**
     * Hysteresis example with high transfer 130: input 131 turns trim on, 127 keeps it on, and 126
     * or lower turns it off and re-checks whether boost applies.
     */
    private Vector transitionFromTrim() 
    {
        Vector events = null;
        if (theInputVoltage.floatValue() <= theHiStateReturn.floatValue()) {
            theCachedTrimValue = Boolean.FALSE;
            events = transitionToConditioning();
        }
        return events;
    }

    /**
     * Mirror of the trim rule: with low transfer 100, boost turns on at 100 or below and turns off
     * only at 104 or above.
     */
    private Vector transitionFromBoost() 
    {
        Vector events = null;
        if (theInputVoltage.floatValue() >= theLoStateReturn.floatValue()) {
            theCachedBoostValue = Boolean.FALSE;
            events = transitionToConditioning();
        }
        return events;
    }

    /**
     * Besides requiring all four voltages, it requires the output voltage to lie inside the
     * transfer band, so an output of 135 with a high transfer of 130 suspends all state changes.
     */
    private boolean okToProcess()
    {
        boolean ret_flag = false;

        // use outputvoltage as a valid check of how things are
        // coming up
        if ((theInputVoltage  != null) && (theOutputVoltage != null) &&
            (theHiXferVoltage != null) && (theLoXferVoltage != null) &&
            (theOutputVoltage.floatValue() <= theHiXferVoltage.floatValue())  &&
            (theOutputVoltage.floatValue() >= theLoXferVoltage.floatValue()))
        {
            ret_flag = true;
        }

        return ret_flag;
    }

    /**
     * Returns null instead of throwing when the text is not a valid float.
     */
    private Float stringToFloat(String aNumericValue)
    {
        Float ret_val = null;

        try {
            ret_val = Float.valueOf(aNumericValue);
        }
        catch (Exception any) {}

        return ret_val;
    }

}
