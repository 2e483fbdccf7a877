/*
 * Mirrors a single Boolean device reading, the in-bypass-by-command flag, in a cache. updateData
 * queries the device through getNonCachedData and stores the Boolean in theCachedValue. getData
 * serves only from that cache, so reads of type 0 fail with NotInitializedException until one
 * update has succeeded.
 */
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
import com.meldevo.m11.components.USBPowerSource.Interfaces.IReadableDataObject;
import com.meldevo.m11.components.USBPowerSource.Interfaces.IUpdatableDataObject;
import com.meldevo.m11.components.USBPowerSource.NotInitializedException;
import com.meldevo.m11.ds.powersource.bypass.InBypassByCommand;

import java.util.Vector;

//Data Object for InBypassByCommand from USB Device 
public class BypassByCommand extends BaseDataObject implements IReadableDataObject, IUpdatableDataObject 
{

	private IDeviceTranslator theDeviceTranslator;
	/**
	 * Null until the first successful updateData; the change check in updateData relies on null
	 * meaning no reading yet.
	 */
	private Boolean theCachedValue;
	private static final String kDataObjectName = "BypassByCommand";
	private static final ObjectId kObjectId = InBypassByCommand.kOid;
	
	

	public BypassByCommand(IDeviceTranslator aDeviceTranslator)
	{
		// Initialize all class properties
		theDeviceTranslator = aDeviceTranslator;
		setDataObjectName(kDataObjectName);
		setDynamic(true);
		addSupportedOid(kObjectId);
	}

	public GetResult getData(ObjectId anObjectId, int aGetType) throws InvalidObjectIdException, NotInitializedException 
	{
		GetResult result = null;

		// check if we support the Oid
		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("BypassByCommand invalid oid exception");
			throw new InvalidObjectIdException();
		}

		result = new GetResult();
		// Type 0 returns the cached Boolean, 1 an availability marker chosen by whether the cache
		// is filled, 3 a formatter over this object; other types return an error result instead of
		// throwing.
		switch (aGetType)
		{
			case 0:
				
				// we don't have the initial value, yet
				if (null == theCachedValue)
				{
					throw new NotInitializedException();
				}
				else
				{
					result.setValue(theCachedValue);
				}
			break;

			case 1:
				result.setValue(null == theCachedValue ? kNotAvailable : kAvailable);
			break;

			case 3:
				result.setValue(new NumberFormatter(this));
			break;

			default:
				result.setError();
			break;
		}
		return result;
	}

	public GetResult getNonCachedData(ObjectId anObjectId) throws InvalidObjectIdException, CommunicationException,
	                                                              InvalidValueException 
    {
		GetResult result = null;
		Object newValue = null;

		// check if we support the Oid
		if (supportsOid(anObjectId) == false)
		{
			com.meldevo.m11.debug.DEBUG.Trace("BypassByCommand invalid oid exception");
			throw new InvalidObjectIdException();
		}

		result = new GetResult();

		try
		{
			newValue = theDeviceTranslator.queryDevice(kObjectId.toString());
		}
		catch (Exception any) 
		{
			// Translator failures are rewrapped: the two known exception types keep their type,
			// and any other exception, including runtime ones, becomes a CommunicationException.
			if (any instanceof InvalidValueException) 
			{
				throw new InvalidValueException(any);
			}
			else if (any instanceof InvalidObjectIdException) 
			{
				throw new InvalidObjectIdException(any);
			} 
			else 
			{
				throw new CommunicationException(any);
			}
		}

		
		// instanceof is false for null, so a null reply is rejected here as an invalid value along
		// with any non-Boolean one.
		if (newValue instanceof Boolean) 
		{
			result.setValue(newValue);
		}
		else
		{
			com.meldevo.m11.debug.DEBUG.Trace("BypassByCommand invalid type " + newValue);
			throw new InvalidValueException();
		}

		return result;
	}

	/**
	 * Returns a one-element Vector with the new value when the reading differs from the cache or
	 * the cache was empty, and null otherwise; for example cache TRUE and reading FALSE gives one
	 * change, and a repeated FALSE gives null.
	 */
	public Vector updateData() throws InvalidValueException, CommunicationException 
	{
		// initialize objects
		GetResult result = null;
		Vector changes = null;
		Boolean newValue = null;

		// get current (non-cached) data from the device
		try 
		{
			result = getNonCachedData(kObjectId);
			// An error flag on the result is turned into InvalidValueException so the cache is not
			// overwritten.
			if (result.hasError()) { throw new InvalidValueException(); }
		} 
		catch(InvalidObjectIdException wontHappen) 
		{
			// kObjectId is always supported
		}
		newValue = (Boolean) result.getValue();

		// now update the internal object and signal that we have a change
		if ((null == theCachedValue) ||  (! theCachedValue.equals(newValue)))
		{
			theCachedValue = newValue;
			changes = new Vector();
			changes.addElement(new DataChange(kObjectId, theCachedValue));
		}
		return changes;
	}

}
