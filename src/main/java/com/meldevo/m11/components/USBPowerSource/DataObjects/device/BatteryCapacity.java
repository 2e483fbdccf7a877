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
 * Implementation class for BatteryCapacity
 * <P><P>
 * This class implements the {@link IReadableDataObject} and {@link IUpdatableDataObject}.
 * A client of this class should add firstly an instance of {@link IDeviceTranslator} and an intance
 * of {@link IPowerSourceDataSource}.
 * First instance will be used to query the device and the second one is needed
 * to verify if the battery is Disconnected or not.
 */
public class BatteryCapacity extends BaseDataObject
                            implements  IReadableDataObject,
                                        IUpdatableDataObject
{
    // private fields
    private IDeviceTranslator   theDeviceTranslator;
    /**
     * Used only to ask whether the battery is disconnected before querying the device.
     */
    private IPowerSourceDataSource thePowerSource;
    /**
     * Stays null until updateData succeeds; getData never queries the device itself.
     */
    private Float               theCachedValue;

    /**
     *******************************\n<b>
     * Data object name */
    private static final String kDataObjectName = "BatteryCapacity";

    /**
     *******************************\n<b>
     * Object Id value */
    private static final ObjectId kObjectId =  com.meldevo.m11.ds.powersource.battery.BatteryCapacity.kOid;
    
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
     * Constructor for the class
     *
     * @param aDeviceTranslator Instance of the IDeviceTranslator.
     * It will be used to query the device
     *
     * @param aPowerSource it is used to get the battery disconnected state
     *
     **********************************************************************************/
    public BatteryCapacity(IDeviceTranslator aDeviceTranslator,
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
            	// A value request before the first successful updateData throws instead of
            	// returning null.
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
     * <p>In this method, it is calculated the Battery Capacity value through
     * the Device Translator. 
     *
     ***********************************************************************************************/  
    public GetResult getNonCachedData(ObjectId anObjectId)
        throws InvalidObjectIdException, CommunicationException, InvalidValueException {

        if (!supportsOid(anObjectId)){
            DEBUG.Trace(kDataObjectName + " invalid oid exception");
            throw new InvalidObjectIdException();
        }
        
        // Starts as connected, so if the disconnected lookup throws or reports an error, the
        // device is queried as usual.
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
        //When the battery is disconnected no device traslator is query and the Battery Capacity will be 0.        
        if(!batteryDisconnected.booleanValue()){	
	        try {
	            newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
	        }
	        catch (Exception any){
	            // Translator failures are rewrapped so callers see only the three declared
	            // exception types; any other exception becomes a CommunicationException.
	            if (any instanceof InvalidValueException) throw new InvalidValueException(any);
	            else if (any instanceof InvalidObjectIdException) throw new InvalidObjectIdException(any);
	            else throw new CommunicationException(any);
	        }
        }
        else{
        	newValue = kDisconnectedBatteryDefault;
        }
        // Only a Float is accepted. A null or any other type from the translator ends in
        // InvalidValueException.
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
     * <p>In this method, it is stored into the cache and a DataChange is
     * returned  (into a vector), if new value exists. Othewise nulls are returned.
     *
     **************************************************************************/
    public Vector updateData() throws InvalidValueException, CommunicationException {
        GetResult result = null;
        Vector changes = null;
        try{
            result = getNonCachedData(kObjectId);
            // An error result aborts the update before the cache is touched.
            if (result.hasError()) throw new InvalidValueException();
        }
        catch (InvalidObjectIdException wontHappen){ throw new InvalidValueException(wontHappen); }

        Float newValue = (Float)result.getValue();
        // Float.equals compares bit patterns. A repeated reading, e.g. 12.5 after 12.5, leaves the
        // cache alone and returns null rather than an empty Vector.
        if (null == theCachedValue || !theCachedValue.equals(newValue)){
            theCachedValue = newValue;
            changes = new Vector( );
            changes.addElement(new DataChange(kObjectId,theCachedValue));
        }
        return changes;
    }
}
