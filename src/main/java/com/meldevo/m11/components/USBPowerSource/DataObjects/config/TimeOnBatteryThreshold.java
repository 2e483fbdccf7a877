package com.meldevo.m11.components.USBPowerSource.DataObjects.config;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.component.ComponentID;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.arch.storage.IPermanentStorage;
import com.meldevo.m11.arch.storage.StorageEntryException;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IConfiguration;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;

/**
 * Implementation class for TimeOnBatteryThreshold.
 * <P>
 * <P>This class implements the {@link IReadableDataObject} and the {@link IWritableDataObject}
 * interfaces. It is created with an instance of {@link IConfiguration}, which provides
 * the permanent storage and the component id.
 * The inherited method supportsOid() isn't overriden, so it validates if the
 * instance of this class supports the given ObjectId.
 * During the initialization, the ObjectId is added to the supported
 * ObjectIds, using addSupportedOid().
 * <P>
 * <p>In the getData() method, if no value is cached yet it is read from the permanent storage.
 * Otherwise the cached value is placed into the result. See {@link GetResult}
 * <p>In the getNonCachedData() method, the permanent storage is read and the value validated
 * <p>In the setData() method, the given value is validated and stored in the permanent storage.
 *
 * @see BaseDataObject
 *
 */
public class TimeOnBatteryThreshold extends BaseDataObject
                                    implements          IReadableDataObject,
                                                        IWritableDataObject
{
    /**
     * Taken from the configuration once in the constructor; every read and write below goes to
     * this storage under kConfigurationKey for this component id.
     */
    private IPermanentStorage thePermanentStorage;
    private ComponentID theComponentId;
    /**
     * Null until the first value request or a successful setData; while null, availability reports
     * not available.
     */
    private Integer theCachedValue;

    /**
     *******************************\n<b>
     * Time on battery threshold Data object name */
    private static final String kDataObjectName = "TimeOnBatteryThreshold";

    /**
     *******************************\n<b>
     * Time on battery threshold Object Id */
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.battery.TimeOnBatteryThreshold.kOid;

    /**
     *******************************\n<b>
     * Time on battery threshold configuration key  */
    private static final String kConfigurationKey = "TimeOnBatteryThreshold";
    
    /**
     *******************************\n<b>
     * Time on battery threshold default value  */    
    private static final Integer kDefaultValue = new Integer(300);
    
    /**
     *******************************\n<b>
     * Time on battery threshold Maximum value  */
    private static final int kMaxValue = 3600;

    /**
     *******************************\n<b>
     * Constructor for the class.
     * Takes the permanent storage and the component id from the configuration,
     * then sets the DataObjectName.
     *
     *
     ***********************************************************************************************/       
    public TimeOnBatteryThreshold(IConfiguration aConfiguration){
        thePermanentStorage = aConfiguration.getPermanentStorage();
        theComponentId = aConfiguration.getComponentId();
        setDataObjectName(kDataObjectName);
        addSupportedOid(kObjectId);
    }
    
    /**
     * {@inheritDoc}
     *
     *******************************\n<b>
     *
     * <p>In this method, if the value is requested and it has not been cached yet
     * it is read from the permanent storage. The value is then placed into the result.
     * See {@link GetResult}
     *
     ***********************************************************************************************/
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                                        NotInitializedException{

        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult ret_value = new GetResult();
        switch(aGetType) {
            case 0: // value
                // Storage is read only on the first value request; after that the cached Integer
                // is returned until setData replaces it.
                if( theCachedValue == null )
                {
                    try {
                        // getNonCachedData substitutes kDefaultValue (300) when the entry is
                        // missing or outside 0..3600, so once this succeeds the cache holds an
                        // in-range value.
                        ret_value = getNonCachedData(kObjectId);
                        theCachedValue = (Integer)ret_value.getValue();
                    }
                    catch (Exception wontHappen){}
                }

                ret_value.setValue(theCachedValue);
                break;
            case 1: // availability
                // This reads only the cache and never touches storage, so it reports not available
                // until a value request or setData has filled the cache.
                ret_value.setValue(null == theCachedValue?kNotAvailable:kAvailable);
                break;
            case 3: // formatter
                ret_value.setValue(new NumberFormatter(this));
                break;
            default:
                ret_value.setError();
                break;
        }
        return ret_value;
    }

    /**
     * {@inheritDoc}
     *
     *******************************\n<b>
     *
     * <p>In this method, it is read from permanent storage the time on battery threshold
     * value and it is validated.
     *
     ***********************************************************************************************/
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        // Preset to the default so that a StorageEntryException from readData still leaves 300 in
        // the result.
        Integer new_value = kDefaultValue;
        try{
            new_value = (Integer)thePermanentStorage.readData(theComponentId,kConfigurationKey);
            // An out-of-range stored value, e.g. 4000, is replaced by 300 in the result only; the
            // storage entry itself is not rewritten here.
            if(!validateResponse(new_value)) new_value = kDefaultValue;
        }
        catch (StorageEntryException useDefault){}
        result.setValue(new_value);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     *******************************\n<b>
     *
     * <p>In this method it is validated the given value and it is stored in the
     * permanent storage. A DataChange is returned if the value changed.
     *
     ***********************************************************************************************/
    public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult)
            throws InvalidObjectIdException, CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        // The || short-circuits, so validateResponse only sees a non-null Integer. Any rejected
        // input throws before storage is touched.
        if (null == aResult || null == aValue || !(aValue instanceof Integer)
                || !validateResponse((Integer)aValue)){
            DEBUG.Trace(kDataObjectName + " Verification failed");
            throw new InvalidValueException();
        }

        Integer new_value = (Integer)aValue;
        DataChange aDataChange = null;
        try {
            // Writes only on an empty cache or a changed value. Setting the cached value again
            // reports success and returns null, so no DataChange is produced.
            if( null == theCachedValue || !new_value.equals( theCachedValue ) )
            {
                thePermanentStorage.writeData(theComponentId,kConfigurationKey,new_value);
                // The cache changes only after writeData returns, so a StorageEntryException keeps
                // the previous value and returns null with aResult unsuccessful.
                theCachedValue = new_value;
                aDataChange = new DataChange(anObjectId,theCachedValue);
            }
            aResult.setSuccessful(true);
        }
        catch (StorageEntryException e){
            DEBUG.Trace(kDataObjectName + " Storage Entry Exception");
            aResult.setSuccessful(false);
        }
        return aDataChange;
    }

    /**
     *******************************\n<b>
     * It is verified if the value is between the valid values.
     *
     * @param aValue The value to be validated
     * @return True if it is in the valid range and False otherwise.
     *
     ***********************************************************************************************/
    private boolean validateResponse(Integer aValue) {
        boolean ret_value = true;
        // Both bounds are inclusive: 0 and 3600 pass, -1 and 3601 fail. aValue must not be null.
        if( ( aValue.intValue() < 0 ) || ( aValue.intValue() > kMaxValue ) ) {
            ret_value = false;
        }
        return ret_value;
    }

}
