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
 * CommunicationsLost - HID implementation of state.CommunicationsLost
 */
public class CommunicationsLost extends BaseDataObject implements IReadableDataObject,
		IUpdatableDataObject
{

	private Boolean theCachedValue;
	private IDeviceTranslator theDeviceTranslator;
    
	private static final String kDataObjectName = "CommunicationsLost";
    private static final ObjectId kObjectId = 
    							com.meldevo.m11.ds.powersource.state.CommunicationsLost.kOid;

	/**
	 * constructor
	 */
    public CommunicationsLost(IDeviceTranslator aDeviceTranslator) {
    	// Starting at FALSE rather than null makes cached reads return false and availability
    	// report available before the first update. A first update that reads false reports no
    	// change.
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
			DEBUGTrace("CommunicationsLost invalid oid exception");
			throw new InvalidObjectIdException();
		}
		
		GetResult result = new GetResult();

		switch (aGetType)
		{
			
			// Types 0, 1 and 3 are handled here. Type 2 (allowed values) falls into the default
			// branch and yields an error result, not an exception.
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
			DEBUGTrace("CommunicationsLost invalid oid exception");
			throw new InvalidObjectIdException();
		}

        GetResult result = new GetResult();
		Object newValue = null;

		try {
        	// Any failure from the translator is rewrapped. Invalid-value and invalid-oid failures
        	// keep their kind, and all others, runtime ones included, become a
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
			DEBUGTrace("CommunicationsLost null return value ");
			throw new InvalidValueException();
		}
		// Null and non-Boolean replies are both rejected, which is what makes the unchecked cast
		// in updateData hold.
		if( newValue instanceof Boolean) {
			result.setValue(newValue);
			return result;
		} 

        DEBUGTrace("CommunicationsLost invalid type " + newValue);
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

		// Null is returned when the value is unchanged; an empty Vector is never returned.
		return valueChanges;
	}
}
