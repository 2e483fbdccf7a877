package com.meldevo.m11.components.USBPowerSource.DataObjects.device;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.NumberFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.MicroLinkPowerSource.Interfaces.IPowerSourceDataSource;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.battery.BatteryDisconnected;

import java.util.Vector;

/**
 * Implementation class for BatteryVoltage
 * <P><P>
 * This class implements the {@link IReadableDataObject} interface and {@link IUpdatableDataObject}.
 * A client of this class must add firstly an instance of {@link IDeviceTranslator}
 * and an instance of {@link IPowerSourceDataSource} before use it.
 * This class handles the BatteryVoltage ObjectId.
 *
 */
public class BatteryVoltage extends BaseDataObject
                        implements IReadableDataObject, IUpdatableDataObject {
    // fields
	
    private IDeviceTranslator theDeviceTranslator;
    /**
     * Consulted only for the battery-disconnected state before each device query.
     */
    private IPowerSourceDataSource thePowerSource;    
    /**
     * Stays null until updateData succeeds. getData reports the cache only and never reads the
     * device.
     */
    private Float theCachedValue;

    /**
     *******************************\n<b>
     * Data object name */
    private static final String kDataObjectName = "BatteryVoltage";

    /**
     *******************************\n<b>
     * Object Id value */
    private static final ObjectId kObjectId = 
    				com.meldevo.m11.ds.powersource.battery.BatteryVoltage.kOid;
    
    /**
     *******************************\n<b>
     * Battery disconnect Object Id */
    private static final ObjectId kBatteryDisconnectOid = BatteryDisconnected.kOid;
    
    /**
    *******************************\n<b>
    * Battery disconnected should return 0 for this data object */   
   private static final Float kDisconnectedBatteryDefault = new Float(0.0);   
   
   // public methods

    /**
     *******************************\n<b>
     * Constructor for the class.
     *
     * @param aDeviceTranslator Instance of the IDeviceTranslator.
     * It will be used to query the device for the battery voltage
     * 
     * @param aPowerSource it is used to get the battery disconnected state
     *
     **************************************************************************************/
    public BatteryVoltage(IDeviceTranslator aDeviceTranslator,
                    IPowerSourceDataSource aPowerSource){
    	thePowerSource = aPowerSource;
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
     * <p>In this method, if cached data exists is returned, othewise an
     * Exception is thrown
     *
     ****************************************************************************/
    public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException,
                                                                        NotInitializedException{
        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }

        GetResult result = new GetResult();
        switch(aGetType){
            case 0: // value
            	// A value request before the first successful update throws
            	// NotInitializedException rather than returning null.
            	if (null == theCachedValue) throw new NotInitializedException();                
                result.setValue(theCachedValue);
                break;
            case 1: // availability
                result.setValue(null == theCachedValue?kNotAvailable:kAvailable);
                break;
            case 3: // formatter
                result.setValue(new NumberFormatter(this));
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
     * <p>In this method, it is calculated the Battery Voltage value through
     * the Device Translator.
     *
     ***********************************************************************************************/
   public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException {
        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        // If the lookup throws or reports an error, the battery counts as connected and the device
        // is queried.
        Boolean batteryDisconnected = Boolean.FALSE;
        try{
        	GetResult batteryDiscResult = thePowerSource.get(kBatteryDisconnectOid);
        	if(!batteryDiscResult.hasError()){
        		batteryDisconnected = (Boolean) batteryDiscResult.getValue();
        	}
        }
        catch(Exception e){
        	//default value
        }

        GetResult result = new GetResult();
        Object newValue = null;
        //When the battery is disconnected no device traslator is query and  battery voltage will be 0.            
        if(!batteryDisconnected.booleanValue()){
	        try {
	            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
	        }
	        catch (Exception any){
	            // Any translator failure is rewrapped into one of the three declared exception
	            // types; unknown exceptions become CommunicationException.
	            if (any instanceof InvalidValueException) throw new InvalidValueException(any);
	            else if (any instanceof InvalidObjectIdException) throw new InvalidObjectIdException(any);
	            else throw new CommunicationException(any);
	        }
        }
        else{
        	newValue = kDisconnectedBatteryDefault;
        }
        
        // A null or non-Float reply becomes InvalidValueException, so the cache never receives a
        // non-Float.
        if (newValue instanceof Float){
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
     * <p>In this method, it is stored into the cache and a
     * DataChange is returned (into a vector), if new value exists. Othewise nulls are returned.
     *
     ********************************************************************************************/
    public Vector updateData() throws InvalidValueException, CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try{
            result = getNonCachedData(kObjectId);
            // An error result throws before the cache is compared or changed.
            if (result.hasError()) throw new InvalidValueException();
        }
        catch (InvalidObjectIdException wontHappen){}

        Float newValue = (Float)result.getValue();
        // Equal readings return null, not an empty Vector. Float.equals treats 0.0 and -0.0 as
        // different, so the sign alone counts as a change.
        if (null == theCachedValue || !theCachedValue.equals(newValue)){
            theCachedValue = newValue;
            changes = new Vector( );
            changes.addElement(new DataChange(kObjectId,theCachedValue));
        }
        return changes;
    }
}
