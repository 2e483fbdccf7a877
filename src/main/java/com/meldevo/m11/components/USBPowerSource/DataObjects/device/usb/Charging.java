package com.meldevo.m11.components.USBPowerSource.DataObjects.device.usb;

import com.meldevo.m11.arch.CommunicationException;
import com.meldevo.m11.arch.InvalidObjectIdException;
import com.meldevo.m11.arch.InvalidValueException;
import com.meldevo.m11.arch.ObjectId;
import com.meldevo.m11.arch.datasource.GetResult;
import com.meldevo.m11.components.USBPowerSource.BaseDataObject;
import com.meldevo.m11.components.USBPowerSource.DataChange;
import com.meldevo.m11.components.USBPowerSource.Formatters.TranslatingFormatter;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IDeviceTranslator;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;

import java.util.Vector;

/**
 * Charging - HID implementation of state.Charging
 */
public class Charging extends BaseDataObject implements IReadableDataObject,
		IUpdatableDataObject
{

	private Boolean theCachedValue;
	private IDeviceTranslator theDeviceTranslator;
    
	private static final String kDataObjectName = "Charging";
    private static final ObjectId kObjectId = 
    							com.meldevo.m11.ds.powersource.state.Charging.kOid;

	/**
	 * constructor
	 */
    public Charging(IDeviceTranslator aDeviceTranslator) {
    	// The cache starts at FALSE, not null, so before any device read a cached get returns
    	// false and availability reports available. It also means a first update that reads false
    	// produces no data change.
    	theCachedValue = Boolean.FALSE;
    	theDeviceTranslator = aDeviceTranslator;
    	setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
	}
    
    /**
	 * @param anObjectId
	 * @return GetResult
	 * @throws InvalidObjectIdException
	 */
	public GetResult getData(ObjectId anObjectId, int aGetType)
					throws InvalidObjectIdException, NotInitializedException {

		if (!supportsOid(anObjectId)) {
			DEBUGTrace("Charging invalid oid exception");
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch (aGetType)
		{
			
			// Only types 0, 1 and 3 are served. Type 2 (allowed values) and anything else get an
			// error result rather than an exception.
			case 0: //cached value
			{
				if (null == theCachedValue)
				{
					throw new NotInitializedException();
				}
				result.setValue(theCachedValue);
				break;
			}
			
			case 1: //availability
			{
				result.setValue(null == theCachedValue ? kNotAvailable:kAvailable);
				break;
			}
						
            case 3: //formatter
            {
            	result.setValue(new TranslatingFormatter(this));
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
	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException, InvalidValueException {
		if (!supportsOid(anObjectId)) {
			DEBUGTrace("Charging invalid oid exception");
			throw new InvalidObjectIdException();
		}

        GetResult result = new GetResult();
		Object newValue = null;

		try {
        	// The device is queried by the oid's string form. InvalidValue and InvalidObjectId
        	// failures keep their kind when rewrapped, and every other failure becomes a
        	// CommunicationException.
        	newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
        } catch (Exception any) {
			if (any instanceof InvalidValueException) 
				throw new InvalidValueException(any);

			if (any instanceof InvalidObjectIdException)
				throw new InvalidObjectIdException(any);

			throw new CommunicationException(any);
        }
		
		if( newValue == null)
		{
			DEBUGTrace("Charging null return value ");
			throw new InvalidValueException();
		}
		// Only a Boolean is accepted, and null or any other type is an InvalidValueException, so
		// the cast in updateData always sees a Boolean.
		if( newValue instanceof Boolean) {
			result.setValue(newValue);
			return result;
		} 

        DEBUGTrace("Charging invalid type " + newValue);
	    throw new InvalidValueException();
	}

	/**
	 * get new values from the data source and update the internal cache
	 * @return value changes which correspond to the current data source values
	 * @throws InvalidValueException
	 * @throws CommunicationException
	 */
	public Vector updateData()
		throws InvalidValueException,
			CommunicationException
	{
		GetResult aResult = null;
		Vector valueChanges = null;
		
		try
		{
			aResult = getNonCachedData(kObjectId);
			if (aResult.hasError())
			{
				throw new InvalidValueException();
			}
		}
		catch (InvalidObjectIdException willNeverBeThrown) {}
		
		Boolean newValue = (Boolean)aResult.getValue();

		//if the current cached value and the newly obtained value are different,
		//update the cache and add a data change:
		if ((null == theCachedValue) || !theCachedValue.equals(newValue)) {
			theCachedValue = newValue;
			valueChanges = new Vector();
			valueChanges.addElement(new DataChange(kObjectId, theCachedValue));
		}

		// This is null, not an empty Vector, when nothing changed, so callers must check for null.
		return valueChanges;
	}
}
