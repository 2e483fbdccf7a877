package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.DateFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.LastBatteryReplacementDate;

import java.util.Date;
import java.util.Vector;

/**
 * Implementation class for BatteryDate.
 * <P><P>
 * This class implements the {@link IReadableDataObject}, {@link IUpdatableDataObject}
 * and the {@link IWritableDataObject} interfaces. A client of
 * this class must add firstly an instance of {@link IDeviceTranslator} before use it.
 * This class handles the LastBatteryReplacementDate ObjectId.
 *
 */
public class BatteryDate extends BaseDataObject
                        implements IReadableDataObject,
                                   IUpdatableDataObject,
                                   IWritableDataObject
{
    // private fields
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Null until updateData succeeds, either from polling or from the read-back in setData.
     */
    private Date                theCachedValue;

    /**
     *******************************\n<b>
     * Data object name */
    private static final String kDataObjectName = "BatteryDate";

    /**
     *******************************\n<b>
     * Object Id value */
    private static final ObjectId kObjectId = LastBatteryReplacementDate.kOid;

    // public methods
    /**
     *******************************\n<b>
     * Constructor for the class.
     *
     * @param aDeviceTranslator Instance of the IDeviceTranslator.
     * It will be used to query and write the battery date on the device
     *
     *******************************************************************************/
    public BatteryDate(IDeviceTranslator aDeviceTranslator){
        theDeviceTranslator = aDeviceTranslator;
        setDataObjectName(kDataObjectName);
        setDynamic(true);
        addSupportedOid(kObjectId);
    }

    /**
     * {@inheritDoc}
     *
     *******************************\n<b>
     *
     * <p>In this method, if is requested the value and it has not been initialized
     * an Exception is thrown. Otherwise the correct value is placed into the result.
     * See {@link GetResult}
     *
     ***********************************************************************************************/
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                                        NotInitializedException{
        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch(aGetType){
            case 0: // value
                //If not initialized throw exception, otherwise, return the value
            	if (null == theCachedValue) throw new NotInitializedException();
                result.setValue(theCachedValue);
                break;
            case 1: // availability
                result.setValue(null == theCachedValue?kNotAvailable:kAvailable);
                break;
            case 3: // formatter
                result.setValue(new DateFormatter(this));
                break;
            default:
                result.setError();
                break;
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     *******************************\n<b>
     *
     * <p>In this method it is queried the device for the battery date
     * and it is validated.
     *
     ***********************************************************************************************/
    public GetResult getNonCachedData(ObjectId anObjectId)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        GetResult result = new GetResult();        
    	Object newValue = null;
        try {
            // Unlike the capacity and voltage objects, no battery-disconnected check is made; the
            // device is always queried.
            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        }
        catch (Exception any){
            if (any instanceof InvalidValueException) throw new InvalidValueException(any);
            else if (any instanceof InvalidObjectIdException) throw new InvalidObjectIdException(any);
            else throw new CommunicationException(any);
        }
        // Only java.util.Date is accepted. A null or any other type ends in InvalidValueException.
        if (newValue instanceof Date){
            result.setValue(newValue);
        }
        else{
            DEBUG.Trace(kDataObjectName + " invalid type " + newValue);
            throw new InvalidValueException();
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     *******************************\n<b>
     *
     * <p>In this method it is validated the given value and it is written to the
     * device. The value is then read back and a DataChange is returned.
     *
     ***********************************************************************************************/
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // Only the type is checked; any Date is passed to the device without a range check.
        if (null == aResult || null == aValue || !(aValue instanceof Date)){
            DEBUG.Trace(kDataObjectName + " invalid value exception");
            throw new InvalidValueException();
        }

        DataChange aChange = null;
        try {
            // If this write throws, the method leaves before any read-back, so the cache and
            // aResult are untouched.
            theDeviceTranslator.writeToDevice(kObjectId.toString(),aValue);
        }
        catch (Exception any){
            if (any instanceof InvalidObjectIdException) throw new InvalidObjectIdException(any);
            else if (any instanceof InvalidValueException) throw new InvalidValueException(any);
            else throw new CommunicationException();
        }

        //We try 3 times to read the value back from the device.
        //Between the attempts, we sleep for 50 milliseconds.
        for (int i = 0; i < 3; i++) {
            try{
                // On success the cache is refreshed with the date the device reports, not with
                // aValue. The loop stops at the first read-back that does not throw.
                updateData();
                break;
            }
            catch (Exception any){
                try{
                    Thread.sleep(50);
                }
                catch (Exception wakeup){}
            }
        }
        // Built from the cache even when updateData found no change. If all three read-backs
        // failed, it carries whatever was cached before, which may be null.
        aChange =  new DataChange(kObjectId,theCachedValue);
        // Success depends only on the write call returning, not on the outcome of the read-back.
        aResult.setSuccessful(true);

        return aChange;
    }

    /**
     * {@inheritDoc}
     *
     *******************************\n<b>
     *
     * <p>In this method, it is stored into the cache and a DataChange is
     * returned  (into a vector),  if new value exists. Othewise nulls are returned.
     *
     ***************************************************************************************************/
    public Vector updateData() throws InvalidValueException, CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try{
            result = getNonCachedData(kObjectId);
            if (result.hasError()) throw new InvalidValueException();
        }
        catch (InvalidObjectIdException wontHappen){}

        Date newValue = (Date)result.getValue();
        // Date.equals compares millisecond times, so only a different instant counts as a change;
        // otherwise null is returned.
        if (null == theCachedValue || !theCachedValue.equals(newValue)){
            theCachedValue = newValue;
            changes = new Vector( );
            changes.addElement(new DataChange(kObjectId,theCachedValue));
        }
        return changes;
    }

}
