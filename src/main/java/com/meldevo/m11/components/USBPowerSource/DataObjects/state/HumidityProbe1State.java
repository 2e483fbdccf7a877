package com.meldevo.m11.components.USBPowerSource.DataObjects.state;

import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.Availability;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.event.Event;
import com.meldevo.m11.components.USBPowerSource.BaseStateDataObject;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IStateDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.environment.humidity.HiHumidityThresholdProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityProbe1;
import com.meldevo.m11.ds.environment.humidity.HumidityViolationProbe1;
import com.meldevo.m11.ds.environment.humidity.LowHumidityThresholdProbe1;
import com.meldevo.m11.ds.events.flexEvents.environment.HumidityInRangeProbe1;
import com.meldevo.m11.ds.events.flexEvents.environment.HumidityOutOfRangeProbe1;

import java.util.Vector;

/**
* A virtual (non-MIB) data object that represents the humidity violation condition of probe 1
*/
public class HumidityProbe1State
                   extends BaseStateDataObject
                   implements IReadableDataObject,
                              IStateDataObject{

    private IPowerSourceDataSource theDataSource;

    private static final ObjectId kHiThresholdId        = HiHumidityThresholdProbe1.kOid;
    private static final ObjectId kLowThresholdId       = LowHumidityThresholdProbe1.kOid;

    private static final ObjectId kHumidityId           = HumidityProbe1.kOid;
    private static final ObjectId kFaultEventId         = HumidityOutOfRangeProbe1.kOid;
    private static final ObjectId kNormalEventId        = HumidityInRangeProbe1.kOid;

    private static final ObjectId kObjectId = HumidityViolationProbe1.kOid;
    private static final String kDataObjectName = "HumidityProbe1";


    /**
     * Null until the first humidity value; until then a type 0 read throws NotInitializedException
     * and availability is false.
     */
    private Float theCachedHumidityValue;

    /**
     * A null threshold means that bound is unknown, and that side can never cause a violation.
     */
    private Integer theCachedHiThreshold;
    private Integer theCachedLowThreshold;

    /**
     * Holds the state last reported through events, so an event is raised only on a transition.
     */
    private boolean isInFault = false;
    private Event theLastEvent = null;

    /**********************************************************
    * Constructor
    **********************************************************/
    public HumidityProbe1State(IPowerSourceDataSource aPowerSourceDataSource){

        theDataSource = aPowerSourceDataSource;

        setDataObjectName(kDataObjectName);

        addSupportedOid(kObjectId);
    }


    // retrieves the nonvolatile settings for the threshold values
    // and initializes the threshold variables
    private void initCachedValues(){

        // Each threshold is read on its own. An error or exception sets that threshold to null and
        // replaces any value notified earlier.
        GetResult result;

        try{
            result = theDataSource.getNonCached(kHiThresholdId);
            if(!result.hasError()){
                Integer tmpValue = (Integer)result.getValue();
                theCachedHiThreshold = new Integer(tmpValue.intValue());
            }else{
                theCachedHiThreshold = null;
            }
        }catch(Exception e){
            theCachedHiThreshold = null;
        }

        try{
            result = theDataSource.getNonCached(kLowThresholdId);
            if(!result.hasError()){
                Integer tmpValue = (Integer)result.getValue();
                theCachedLowThreshold = new Integer(tmpValue.intValue());
            }else{
                theCachedLowThreshold = null;
            }
        }catch(Exception e){
            theCachedLowThreshold = null;
        }
    }


    /**********************************************************
    * Returns data from the data object
    **********************************************************/
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException{

        GetResult ret_value = null;

        if (anObjectId == null || (!anObjectId.equals(kObjectId))){
            throw new InvalidObjectIdException();
        }
        ret_value = new GetResult();

        switch(aGetType){
            case 0:

                if(theCachedHumidityValue == null){
                    throw new NotInitializedException();
                }
                // The result is true while the humidity is out of range, and false before any
                // violation.
                ret_value.setValue(new Boolean(isInFault));
                break;

            case 1:
                ret_value.setValue(new Availability(theCachedHumidityValue != null));
                break;

            case 3:
                // return this object if we have access to its methods
                ret_value.setValue(new TranslatingFormatter(this));
                break;

            default:
                ret_value.setError();
                break;
        }

        return ret_value;
    }

    /**********************************************************
    * Called when an observed data object changes value
    **********************************************************/
    public Vector dataChangeNotify(ObjectId anObjectId, Object aValue){

        Vector events = new Vector();

        // Thresholds must be Integer and humidity must be Float, otherwise the cast throws
        // ClassCastException.
        if(anObjectId != null && aValue != null){
            if(anObjectId.equals(kHiThresholdId)){
                processHiThresholdChange((Integer)aValue,events);
            }
            else if(anObjectId.equals(kLowThresholdId)){
                processLowThresholdChange((Integer) aValue,events);
            }
            else if(anObjectId.equals(kHumidityId)){
                processHumidityChange((Float)aValue,events);
            }
        }
        return events;
    }

    // processes a change in the humidity values
    // repercussions include additional events as well as possible fault condition changes
    private void processHumidityChange(Float aValue, Vector events){

        // Float.equals compares values exactly, so a repeated identical reading raises no events.
        if(theCachedHumidityValue == null || !theCachedHumidityValue.equals(aValue)){

            // this will only happen if we are receiving a humidity value but have not received
            // threshold values, if we have not received threshold values attempt to retrieve
            // them from the power source
            if(aValue != null){
                if(theCachedHumidityValue == null){
                    // The thresholds must be loaded before checkViolations runs on the first
                    // reading, or it would see only the bounds notified so far.
                    initCachedValues();
                }
                theCachedHumidityValue = aValue;
            }
            // no humidity value, forget the cached one
            else{
                theCachedHumidityValue = null;
            }

            checkViolations(events);
        }
    }

    // processes a change in the threshold values
    // repercussions include additional events as well as possible fault condition changes
    private void processHiThresholdChange(Integer aValue, Vector events){

        // A first threshold or a changed one re-evaluates the fault state. Repeating the current
        // value does nothing.
        if(theCachedHiThreshold == null || !theCachedHiThreshold.equals(aValue)){
            theCachedHiThreshold = new Integer(aValue.intValue());
            checkViolations(events);
        }
    }

    // processes a change in the threshold values
    // repercussions include additional events as well as possible fault condition changes
    private void processLowThresholdChange(Integer aValue, Vector events){
        if(theCachedLowThreshold == null || !theCachedLowThreshold.equals(aValue)){
            theCachedLowThreshold = new Integer(aValue.intValue());
            checkViolations(events);
        }
    }

    // check to see if a violation (out of humidity range) has occurred
    private void checkViolations(Vector events){

        Event tmpEvent = null;

        // When the humidity is lost while in fault, the fault event is withdrawn and no normal
        // event is raised. theLastEvent keeps the withdrawn event.
        if(isInFault && theCachedHumidityValue == null){
            isInFault = false;
            undoLastEvent(events,theLastEvent);
        }

        // current eval = alarm, last eval = normal
        else if(!isInFault && isViolation()){

            // indicate that we are in an alarm condition
            isInFault = true;
            // erase the last event
            undoLastEvent(events,theLastEvent);

            // make the fault event
            tmpEvent = makeEvent(kFaultEventId);
            events.addElement(tmpEvent);
            theLastEvent = tmpEvent;
        }

        // current eval = normal, last eval = alarm
        else if(isInFault && !isViolation()){

            // indicate that we are normal condition
            isInFault = false;
            // erase the last event
            undoLastEvent(events,theLastEvent);

            // make the normal event
            tmpEvent = makeEvent(kNormalEventId);
            events.addElement(tmpEvent);
            theLastEvent = tmpEvent;
        }
    }

    private boolean isViolation(){
        boolean retStat = false;
        // The comparisons are strict, so a reading equal to a threshold is in range. With a high
        // threshold of 60, a reading of 60.0 is normal and 60.5 is a violation; with a low
        // threshold of 20, a reading of 19.9 is a violation.
        if(theCachedHumidityValue != null &&
           ((theCachedHiThreshold != null && theCachedHumidityValue.floatValue() > theCachedHiThreshold.floatValue()) ||
           (theCachedLowThreshold != null && theCachedHumidityValue.floatValue() < theCachedLowThreshold.floatValue()))){
            retStat = true;
        }
        return retStat;
    }
}
