package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.arch.datasource.SetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.CompositeAudibleAlarmFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IWritableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.debug.DEBUG;
import com.meldevo.m11.ds.powersource.configuration.AlarmDelay;
import com.meldevo.m11.ds.powersource.configuration.LowBatteryRuntime;
import com.meldevo.util.OEMDebug.OEMDebug;

import java.util.Vector;

/**
 * CompositeAudibleAlarm - combines the alarm delay and low battery runtime
 * settings into a single audible alarm value.
 */
public class CompositeAudibleAlarm extends BaseDataObject implements IReadableDataObject, 
	IWritableDataObject,	IUpdatableDataObject {
	/**
	 * Three oids are served: alarm delay, low battery runtime, and a composite derived from them.
	 * When the alarm delay equals kUseLowBattery the composite is the low battery runtime,
	 * otherwise it is the alarm delay itself.
	 */
	private IDeviceTranslator theDeviceTranslator;
	private String theCachedAlarmValue;
	private String theCachedBatteryValue;
    
	private static final String kDataObjectName = "CompositeAudibleAlarm";
    private static final ObjectId kObjectId = com.meldevo.m11.ds.powersource.configuration.CompositeAudibleAlarm.kOid;
    private static final ObjectId kAlarmDelayId = AlarmDelay.kOid;
    private static final ObjectId kLowBatteryId = LowBatteryRuntime.kOid;
    /**
     * This is the alarm delay value that makes the composite take the low battery runtime instead.
     */
    private static final String kUseLowBattery = "L";
    private static final String kLowBatteryTemplate = "LowBatteryTemplate";

	/**
	 * constructor
	 */
    public CompositeAudibleAlarm(IDeviceTranslator aDeviceTranslator) {
		//initialize the internal attributes:
		theCachedAlarmValue = null;
    	theCachedBatteryValue = null;
    	theDeviceTranslator = aDeviceTranslator;
    	setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
		addSupportedOid(kAlarmDelayId);
		addSupportedOid(kLowBatteryId);
		}

    /**
	 * @param anObjectId
	 * @return GetResult
	 * @throws InvalidObjectIdException
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException
	{
		//if the ObjectId is not supported by the data object, throw exception
		if (!supportsOid(anObjectId))
		{
			DEBUG.Trace("CompositeAudibleAlarm invalid oid exception for ");
			throw new InvalidObjectIdException();
		}

		//create the receptacle for the data:
		GetResult result = new GetResult();

		switch (aGetType)
		{
			
			case 0: //cached value
			{
				Object req_val;
				synchronized (this) {
					req_val = getCachedValue(anObjectId);
				}
                
				if (req_val == null) {
					throw new NotInitializedException();
				}
				result.setValue(req_val);
				break;
			}
			
			case 1: //availability
			{
				Object req_avail;
				req_avail = getCachedValue(anObjectId);
				result.setValue(req_avail == null ? kNotAvailable:kAvailable);
				break;
			}
			
			case 2: //allowed values
			{
				result.setValue(getAllowedValues(anObjectId));
				break;
			} 
            
            case 3: //formatter
            {
            	// Every supported oid gets the same formatter, bound to the low battery template
            	// key.
            	result.setValue(new CompositeAudibleAlarmFormatter(this, kLowBatteryTemplate));
            	break;
            }
			
			default:
			{
				result.setError();
				break;
			}
		
		}

		return result;
	}
    
    /** 
 	 * gets the specified value from the target device
 	 * throws Exception if the specified value cannot be obtained
 	 * @param anObjectId
 	 * @return value
 	 * @throws InvalidObjectIdException
 	 * @throws CommunicationException
 	 */
	public GetResult getNonCachedData(ObjectId anObjectId) 
		throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUG.Trace("CompositeAudibleAlarm invalid oid exception");
			throw new InvalidObjectIdException();
		}

        GetResult result = new GetResult();
		Object new_value = null;

		try {
			 //if the supplied objectId is the delay object, or if it is the lowbattery object
			//return that object's query-get value:
			if (anObjectId.equals(kAlarmDelayId) || anObjectId.equals(kLowBatteryId))
			{
	        	new_value = theDeviceTranslator.queryDevice(anObjectId.toString());
			}
			else //return the combined value:
			{
				// The composite costs one query, or two when the delay is kUseLowBattery. A
				// non-String delay is rejected before it is compared.
				Object alarm_value = theDeviceTranslator.queryDevice(kAlarmDelayId.toString());
				if (!(alarm_value instanceof String))
				{
					throw new InvalidValueException();
				}
				if (((String)alarm_value).equals(kUseLowBattery)) //get the lowbattery value
				{
					new_value = theDeviceTranslator.queryDevice(kLowBatteryId.toString());
				}
				else
				{
					new_value = alarm_value;
				}
				
			}
        } catch (Exception any) {
			// Unlike the single-value objects, these exceptions are rethrown as they are, not
			// wrapped; only other failures are wrapped.
			if (any instanceof InvalidValueException) 
				throw (InvalidValueException)any;

			if (any instanceof InvalidObjectIdException)
				throw (InvalidObjectIdException)any;

			throw new CommunicationException(any);
        }

		// A null reply fails this instanceof test too, so null ends in InvalidValueException.
		if( new_value instanceof String) {
			result.setValue(new_value);
			return result;
		} 

	    throw new InvalidValueException();
	}

	/**
	 * write a value to the target device 
	 * @param anObjectId
	 * @param aValue
	 * @return DataChange holding the cached value after the write
	 * @throws InvalidObjectIdException
	 * @throws CommunicationException
	 */
	public DataChange setData(ObjectId anObjectId, Object aValue, SetResult aResult) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		//tie the data change to the data update:
		DataChange data_change = null;

		//if the specified ObjectId is not supported, throw an exception
		if (!supportsOid(anObjectId))
		{
			DEBUG.Trace("CompositeAudibleAlarm invalid oid exception");
			throw new InvalidObjectIdException();
		}
		// The oid is checked before the value, so a bad oid wins over a bad value. A null result
		// holder, a null value or a non-String value all end in InvalidValueException.
		if ((aResult != null) && (aValue != null) && (aValue instanceof String)) {
			//write the value to the target device:
			try {
				if (anObjectId.equals(kAlarmDelayId)) {
					//just write the new value:
					theDeviceTranslator.writeToDevice(kAlarmDelayId.toString(), aValue);
				} else if (anObjectId.equals(kLowBatteryId)) {
					theDeviceTranslator.writeToDevice(kLowBatteryId.toString(), aValue);
				} else if (anObjectId.equals(kObjectId)) {
					try {
						//first try to write the supplied value as the alarm delay.
						//if the device rejects it, write it as the low battery runtime
						//and set the alarm delay to the "use low battery runtime" value.
						theDeviceTranslator.writeToDevice(kAlarmDelayId.toString(), aValue);
					} catch (InvalidValueException ivx) {
						// The runtime is written before the delay is switched to kUseLowBattery,
						// so the composite never points at a stale runtime. If the runtime write
						// fails, the delay keeps its old value.
						theDeviceTranslator.writeToDevice(kLowBatteryId.toString(), aValue);
						theDeviceTranslator.writeToDevice(kAlarmDelayId.toString(), kUseLowBattery);
					}
				} else {
                    throw new InvalidObjectIdException();
                }
            } catch (Exception any) {
				if (any instanceof InvalidValueException) 
					throw (InvalidValueException)any;
				
				if (any instanceof InvalidObjectIdException)
					throw (InvalidObjectIdException)any;
				
				throw new CommunicationException(any);
			}

			//force an update of all internal values, retrying up to three times:
			synchronized (this) {
				// A failed refresh is retried up to three times with a 50 ms pause between
				// attempts. Its exceptions are swallowed, so a write that reached the device can
				// still leave aResult unsuccessful.
				for (int i = 0; i < 3; ++i) {
					try
					{
						updateData();
						aResult.setSuccessful(true);
						break;
					}
					catch (Exception e) 
					{
						try {
							Thread.sleep(50);
						} catch (Exception ignored) {}
						aResult.setSuccessful(false);
					}
					// This is reached only after the third attempt fails, because a success breaks
					// out of the loop first.
					if ((i == 2) && OEMDebug.OEM)
					{
						OEMDebug.log("Failed to updateData()");
					}
				}
			}
			// This carries the cache after the refresh. If every attempt failed, it holds the
			// value from before the write, which may be null.
			data_change = new DataChange(anObjectId, getCachedValue(anObjectId));
		} else {
			throw new InvalidValueException();
		}

		return data_change;
	}

	/**
	 * get new values from the data source and update the internal cache
	 * @return value changes which correspond to the current data source values
	 * @throws InvalidValueException
	 * @throws CommunicationException
	 */
	public Vector updateData()
		throws InvalidValueException,	CommunicationException {
		GetResult read_result = null;
		Vector value_changes = null;
		String alarm_value = null;
		String lowbatt_value = null;
		String compos_value = null;
		// cached_compos_value receives the composite derived from the caches before either field
		// is touched, which the final comparison needs.
		String cached_compos_value = null;
		
		//get the actual device values:
		try {
			//save the current value before updating:
			cached_compos_value = (String)getCachedValue(kObjectId);
			
			//get the alarm delay value:
			read_result = getNonCachedData(kAlarmDelayId);
			alarm_value = (String)read_result.getValue();
			//get the low battery value:
			read_result = getNonCachedData(kLowBatteryId);
			lowbatt_value = (String)read_result.getValue();
		} catch (InvalidObjectIdException oidx) {
			// Here an InvalidObjectIdException is reported as a communication failure.
			throw new CommunicationException(oidx.getMessage(), oidx);
		} catch (ClassCastException ccx) {
			throw new InvalidValueException(ccx.getMessage(), ccx);
		}

		//if the updated alarm delay setting does not match the cached setting, 
		//forward theCachedAlarmValue to the updated value:
		if ((theCachedAlarmValue == null) || (!theCachedAlarmValue.equals(alarm_value))) {
			// Both device reads finish before either cache field changes, so a failed read leaves
			// both caches untouched.
			theCachedAlarmValue = alarm_value;
			if (value_changes == null) {
				value_changes = new Vector();
			}
			value_changes.addElement(new DataChange(kAlarmDelayId, theCachedAlarmValue));
		}
		
		//if the updated low battery setting does not match the cached setting,
		//forward theCachedBatteryValue to the updated value:
		if ((theCachedBatteryValue == null) || (!theCachedBatteryValue.equals(lowbatt_value))) {
			theCachedBatteryValue = lowbatt_value;
			if (value_changes == null) {
				value_changes = new Vector();
			}
			value_changes.addElement(new DataChange(kLowBatteryId, theCachedBatteryValue));
		}
		
		//gotta check out the updated value of the composite to see if a data change occurs
		//from all of these updates:
		try {
			// The composite is re-derived from the updated caches. For example, if the delay is
			// not kUseLowBattery and only the runtime changed, the result holds one runtime change
			// and no composite change.
			compos_value = (String)getCachedValue(kObjectId);
		} catch (ClassCastException ccx) {
			throw new InvalidValueException(ccx.getMessage(), ccx);
		}
		if ((cached_compos_value == null) || (!cached_compos_value.equals(compos_value))) {
			//must generate a data change:
			if (value_changes == null) {
				value_changes = new Vector();
			}
			value_changes.addElement(new DataChange(kObjectId, 
						compos_value));
		}
				
		// The result is null when nothing changed; otherwise it holds up to three entries, in the
		// order delay, runtime, composite.
		return value_changes;
	}
	
	/*
	====================================================
	Helper methods (non-public)
	====================================================
	*/
	/*
	 * GetCachedValue
	 * mechanism which tricks one into believing that there exists a
	 * single settable object which implements the composite value of
	 * everything this weird thing contains.
	 */
	private Object getCachedValue(ObjectId anObjectId) {
		Object ret_obj = null;
		
		// Any supported oid other than the two single ones is treated as the composite. A null
		// delay cache makes the composite null.
		if (anObjectId.equals(kAlarmDelayId)) {
			ret_obj = theCachedAlarmValue;
		} else if (anObjectId.equals(kLowBatteryId)) {
			ret_obj = theCachedBatteryValue;
		} else if ((theCachedAlarmValue != null) && 
				(theCachedAlarmValue.equals(kUseLowBattery))) {
			ret_obj = theCachedBatteryValue;
		} else { //pass along the cached alarm delay whatever it may be:
			ret_obj = theCachedAlarmValue;
		}
		
		return ret_obj;
	}
	
	/*
	 * GetAllowedValues
	 * for the composite, returns the allowed alarm delay values plus the
	 * allowed low battery values when the alarm delay can use low battery.
	 */
	private Vector getAllowedValues(ObjectId anObjectId) throws InvalidObjectIdException {
		Vector ret_list = null;
		
		if (anObjectId.equals(kAlarmDelayId)) {
			ret_list = theDeviceTranslator.getAllowedValues(kAlarmDelayId.toString());
		} else if (anObjectId.equals(kLowBatteryId)) {
			ret_list = theDeviceTranslator.getAllowedValues(kLowBatteryId.toString());
		} else if (anObjectId.equals(kObjectId)) {
			//get the allowed alarm delay values and check to see if one of them is the
			//use low battery value:
			Vector alarm_settings = theDeviceTranslator.getAllowedValues(kAlarmDelayId.toString());
			// If the translator returns null for the delay, the composite's allowed list is null
			// as well.
			if (alarm_settings != null) {
				boolean get_lb_settings = false;
				String cur_as = null;
				// The scan stops at the first kUseLowBattery entry.
				for (int i = 0; (!get_lb_settings) && (i < alarm_settings.size()); ++i) {
					cur_as = (String)alarm_settings.elementAt(i);
					if (cur_as.equals(kUseLowBattery)) {
						get_lb_settings = true;
					}
				}
				if (get_lb_settings) {
					//must also pull out the low battery allowed values:
					Vector lb_settings = theDeviceTranslator.getAllowedValues(kLowBatteryId.toString());
					if (lb_settings != null) {
						for (int i = 0; i < lb_settings.size(); ++i) {
							// The runtime values are appended to the Vector the translator
							// returned, after the delay values with kUseLowBattery kept in. For
							// example, delays {A, L} and runtimes {X, Y} give {A, L, X, Y}.
							alarm_settings.addElement(lb_settings.elementAt(i));
						}
					}
				}
			}
			ret_list = alarm_settings;
		} else {
			throw new InvalidObjectIdException();
		}
		
		return ret_list;
	}
}
